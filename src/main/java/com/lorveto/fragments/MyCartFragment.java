/*
 * Shows the shopping cart: it loads saved cart items from shared preferences into the shared
 * Utils.cartlist, lists them with per-row price, quantity and remove controls, and totals them.
 * After the cart loads or changes, displayTotal fills the amount fields and generateDiscount asks
 * the server for a discount rate, which sets the discount and final amount views. Quantity changes
 * and removals write Utils.cartlist back to preferences through unSetcartlist. Checkout builds an
 * order string and totals and hands them to CheckoutFragment, and the options menu opens search,
 * the wish list or a fresh cart.
 */
package com.lorveto.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;
import com.lorveto.utils.CartItem;
import com.lorveto.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the cart screen; its adapter and dialogs edit the CartItem objects held in the
 * static Utils.cartlist directly, so changes made here are visible wherever that list is read.
 */
@SuppressLint("NewApi")
public class MyCartFragment extends Fragment {

	ListView listView;

	public Dialog listDialog;

	private CharSequence mTitle;
	/**
	 * Holds the list parsed by setcartlist; when parsing succeeds it is the same object as
	 * Utils.cartlist, which createProductTabs relies on.
	 */
	public static ArrayList<CartItem> lstArrayList;
	static String[] CONTENT = new String[] {};
	static String[] ICONS = new String[] {};

	private TextView txtFragmentDownload;
	private GridView photoGrid;
	private int mPhotoSize, mPhotoSpacing;
	private String argCategoryId = null;

	private String argCategoryName = null;
	private String totalweightopt = null;

	TextView valopt;
	private Button btncheckout;

	private TextView valtotal;
	private TextView valdisc;
	private TextView valfinal;

	private TextView txtdisc;
	private TextView txttotal;
	private TextView txtfinal;
	TextView textFound;
	Util u = new Util();
	String urlJsonArry = null;
	String jsonResponse;
	protected String TAG = "Product";

	String discountAmount;
	/**
	 * Starts at "0" so the discount works out to zero until a discount response has replaced it.
	 */
	String discountRate = "0";
	String discountName;
	MyCustomAdapter dataAdapter = null;

	/**
	 * Discount and payable amount in the base currency; they are converted with
	 * Util.getCurrencyValue only for display.
	 */
	double finaldiscount = 0.0;
	double finalamount = 0.0;

	private ProgressDialog pDialog;
	String totalAmnt;
	String[] Producttab;
	int discrate;
	String getdiscrate;
	double total;
	String totalQty;
	String totalDisc;
	private boolean searchCheck;
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 250.0 formats as "250" and 2 as "2".
	 */
	DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Rebuilds the cart from the JSON string stored under "Key" in the "cartpref" preferences,
	 * parsed by Gson as a list of CartItem.
	 */
	public static void setcartlist(Context cs) {
		lstArrayList = new ArrayList<CartItem>();
		Gson gson = new Gson();
		String Key = "Key";// creating Key for preference

		SharedPreferences sharedPreferencesget = cs.getSharedPreferences(
				"cartpref", Context.MODE_PRIVATE);
		String response = sharedPreferencesget.getString(Key, "");
		lstArrayList = gson.fromJson(response,
				new TypeToken<List<CartItem>>() {
		        }.getType());

		// When parsing yields null, an empty list is installed, so Utils.cartlist is never null
		// after this call.
		if (lstArrayList == null) {
			Utils.cartlist = new ArrayList<CartItem>();
		} else {
			Utils.cartlist = lstArrayList;
		}
	}

	/**
	 * Writes the current Utils.cartlist back to preferences as JSON, the reverse of setcartlist.
	 */
	public static void unSetcartlist(Context cs) {
		String Key = "Key";// creating Key for preference
		SharedPreferences shref = cs.getSharedPreferences("cartpref",
				Context.MODE_PRIVATE);
		shref.edit();
		Gson gson = new Gson();

		String json = gson.toJson(Utils.cartlist);
		SharedPreferences.Editor editor1 = shref.edit();
		// The old value is removed and committed first, then the new JSON is put and committed in
		// a second step.
		editor1.remove(Key).commit();
		editor1.putString(Key, json);
		editor1.commit();

	}

	/**
	 * Loads the cart before wiring views, because the item count decides between building the list
	 * and showing the empty-cart message and dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.cartlist, container, false);
		setcartlist(getActivity());
		listView = (ListView) rootView.findViewById(R.id.list);
		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);
		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);
		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		valopt = (TextView) rootView.findViewById(R.id.valopt);

		btncheckout = (Button) rootView.findViewById(R.id.btncheckout);
		textFound = (TextView) rootView.findViewById(R.id.textFound);
		getActivity().setTitle("My Cart");

		urlJsonArry = u.getSrvpath() + "getProductItems.php?userEmail="
				+ Util.userEmail + "&catid=" + argCategoryId;
		// An empty cart shows "0 products in cart" with a slide animation and a dialog whose
		// button pops the back stack.
		if (Utils.cartlist.size() > 0) {
			createProductTabs();
		} else {

			textFound.setVisibility(TextView.VISIBLE);
			textFound.setText("0 products in cart");

			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slideintop);
			animation.setDuration(500);
			textFound.startAnimation(animation);
			diplayMessageDialog("My Cart",
					"0 products in cart\nPlease Add Some Products into Cart.");
		}

		// Checkout recomputes totals, queues a discount request and builds the order. The discount
		// computed below uses whatever discountRate the last finished response set, because the
		// request queued here answers asynchronously.
		btncheckout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (Utils.cartlist.size() > 0) {
					displayTotal();
					generateDiscount();
					String str = "";

					// Each item adds "('email','code','option','qty','price','total','pending'),"
					// to str. Two items give two such groups with a trailing comma after the last.
					for (int i = 0; i < Utils.cartlist.size(); i++) {
						CartItem ct = Utils.cartlist.get(i);
						str += "('" + Util.userEmail + "','" + ct.getCode()
								+ "','" + ct.getOption() + "','"
								+ ct.getQuantity() + "','" + ct.getPrice()
								+ "','" + ct.getTotal() + "','pending'),";
					}

					// With discountRate "10" and totalAmnt "250.0": finaldiscount = 10 * 250 / 100
					// = 25.0 and finalamount = 225.0.
					finaldiscount = ((Double.parseDouble(discountRate) * Double
							.parseDouble(totalAmnt)) / 100);
					finalamount = Double.parseDouble(totalAmnt) - finaldiscount;

					String backStateName = getActivity().getClass()
							.getName();
					CheckoutFragment newFragment = new CheckoutFragment();
					Bundle args = new Bundle();
					args.putString("orderProducts", str);
					args.putString("argtotal", df.format(total));
					args.putString("argdisc", df.format(finaldiscount));
					args.putString("argdiscrate", discountRate);
					// argtotal uses df, so 250.0 becomes "250", while argsubtotal uses "%.2f", so
					// 225.0 becomes "225.00".
					args.putString("argsubtotal", String.format("%.2f", finalamount));
					args.putString("argqty", totalQty);
					args.putString("argTotalItems",
							String.valueOf(Utils.cartlist.size()));
					args.putString("argTotalWeightopt", totalweightopt);

					newFragment.setArguments(args);
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame, newFragment);
					transaction.addToBackStack(backStateName);
					transaction.commit();
				} else {

					textFound.setVisibility(TextView.VISIBLE);
					textFound.setText("0 products in cart");

					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.wavescale);
					animation.setDuration(500);
					textFound.startAnimation(animation);
					diplayMessageDialog("My Cart",
							"0 products in cart\nPlease Add Some Products into Cart.");
				}
			}
		});

		return rootView;
	}

	public void downloadAreas() {

		showpDialog();

		generateDiscount();
		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());
						try {
							jsonResponse = "";
							for (int i = 0; i < response.length(); i++) {

								JSONObject areas = (JSONObject) response.get(i);
								areas.getString("ItemCode");
								areas.getString("ItemName");
								areas.getString("MRP");
								Log.d("ItemName", areas.getString("ItemName"));
							}

							createProductTabs();
						} catch (Exception e) {
							e.printStackTrace();
							NointernetFragment.show(getActivity());
						}

						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						NointernetFragment.show(getActivity());
						hidepDialog();
					}
				});
		AppController.getInstance().addToRequestQueue(req);

	}

	/**
	 * Binds the adapter and then fills the totals. It needs a non-empty cart loaded by
	 * setcartlist, so lstArrayList and Utils.cartlist are the same list.
	 */
	protected void createProductTabs() {

		dataAdapter = new MyCustomAdapter(getActivity(), R.layout.cartlistrow,
				lstArrayList);
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				int itemPosition = position;
				String itemValue = String.valueOf(listView
						.getItemAtPosition(position));

				// Show Alert
				Toast.makeText(getActivity(),
						"Position :" + itemPosition + "  ListItem : "
								+ itemValue, Toast.LENGTH_LONG).show();
				CartItem country = (CartItem) parent
						.getItemAtPosition(position);
				Toast.makeText(getActivity(), country.getCode(),
						Toast.LENGTH_SHORT).show();
			}
		});

		// displayTotal must run first because generateDiscount puts totalAmnt, totalQty and
		// totalweightopt into its URL. inProgess must run before generateDiscount, which calls
		// showpDialog on pDialog.
		displayTotal();
		inProgess();
		generateDiscount();

	}

	/**
	 * Creates a new, non-cancellable progress dialog. It has to run before showpDialog or
	 * hidepDialog, which dereference pDialog.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	/**
	 * Shows the dialog only if it is not already visible, so overlapping requests do not show it
	 * twice.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Sums line totals and quantities over Utils.cartlist. With items of total 100 and 150 and
	 * quantities 2 and 3, totalAmnt becomes "250.0", totalweightopt "5" and totalQty "2" (the item
	 * count).
	 */
	@SuppressLint("NewApi")
	public void displayTotal() {
		total = 0;
		int qty = 0;

		for (int i = 0; i < Utils.cartlist.size(); i++) {
			CartItem ct = Utils.cartlist.get(i);
			total += ct.getTotal();
			qty += ct.getQuantity();
		}
		// These string fields feed the discount URL and the checkout arguments.
		totalAmnt = String.valueOf(total);
		totalweightopt = String.valueOf(qty);
		totalQty = df.format(Utils.cartlist.size());
		// Amounts are stored in the base currency and multiplied by the current currency rate only
		// when shown.
		double tmp_total = Util.getCurrencyValue() * total;
		valtotal.setText(Util.getCurrencysymbol() + " "
				+ Util.decim.format(tmp_total));
		valopt.setText(df.format(Utils.cartlist.size()));
	}

	/**
	 * Queues a request to generateDisc.php with the current totals and shows the progress dialog
	 * until a response or error arrives. The answer is handled asynchronously.
	 */
	public void generateDiscount() {
		String eml = "dkjkdsf";
		String disc = Util.srvpath + "generateDisc.php?userEmail=" + eml
				+ "&totalAmnt=" + totalAmnt + "&totalQty=" + totalQty
				+ "&totalweightopt=" + totalweightopt;
		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(disc,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());
						try {
							jsonResponse = "";
							// When the array has several objects, the values of the last one win.
							// An empty array leaves the previous discount fields unchanged.
							for (int i = 0; i < response.length(); i++) {

								JSONObject areas = (JSONObject) response.get(i);
								discountName = areas.getString("discountName");
								discountAmount = areas
										.getString("discountAmount");
								discountRate = areas.getString("discountRate");

							}

							// Only reached when every object had the three keys; a missing key
							// goes to the catch and shows the exception message as a toast.
							displayDiscount();
							hidepDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}

						// Hides the dialog on both the success and exception paths.
						hidepDialog();

					}

					// Recomputes discount and final amount from discountRate and totalAmnt, then
					// shows both converted to the current currency. For example, rate 5 on 200
					// gives a discount of 10 and a final amount of 190 before conversion.
					private void displayDiscount() {
						// discountRate is a percentage of the cart total
						finaldiscount = ((Double.parseDouble(discountRate) * Double
								.parseDouble(totalAmnt)) / 100);
						finalamount = Double.parseDouble(totalAmnt)
								- finaldiscount;
						txtdisc.setText("Discount " + discountRate + "%");
						double tmp_finaldiscount = Util.getCurrencyValue()
								* finaldiscount;
						valdisc.setText(Util.getCurrencysymbol() + " "
								+ Util.decim.format(tmp_finaldiscount));

						double tmp_finalamount = Util.getCurrencyValue()
								* finalamount;
						valfinal.setText(Util.getCurrencysymbol() + " "
								+ Util.decim.format(tmp_finalamount));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error shows its message and hides the progress
						// dialog; the discount fields keep their earlier values.
						VolleyLog.d(TAG, "Error: " + error.getMessage());

						Toast.makeText(getActivity(), error.getMessage(),
								Toast.LENGTH_SHORT).show();
						hidepDialog();
					}
				});
		AppController.getInstance().addToRequestQueue(req);

	}

	/**
	 * Shows a custom untitled, centred dialog with a transparent background, sliding in with the
	 * given title and message.
	 */
	public void diplayMessageDialog(String title, String msg) {

		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		LinearLayout lineardialog = (LinearLayout) ad
				.findViewById(R.id.layout_root);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText(title);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slideintop);
		animation.setDuration(500);

		lineardialog.startAnimation(animation);
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		btndialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Proceeding also leaves the cart screen by popping the fragment back stack.
				getActivity().getSupportFragmentManager().popBackStack();
				ad.dismiss();
			}
		});

		txtEr.setText(msg);
		ad.show();

	}

	/**
	 * Row adapter for the cart. productList is what is displayed and counted, and originalList is
	 * the unfiltered source used by ProductFilter.
	 */
	private class MyCustomAdapter extends ArrayAdapter<CartItem> {

		private ArrayList<CartItem> productList;
		private ArrayList<CartItem> originalList;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<CartItem> fsProductsList) {
			super(context, textViewResourceId, fsProductsList);
			// Both lists are new ArrayLists that hold the same CartItem references as the passed
			// list, so editing an item here edits it in Utils.cartlist.
			this.productList = new ArrayList<CartItem>();
			this.productList.addAll(fsProductsList);
			originalList = new ArrayList<CartItem>();
			originalList.addAll(fsProductsList);

		}

		private ProductFilter filter;

		/**
		 * Returns the lazily created ProductFilter instance
		 * 
		 * @return ProductFilter instance
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new ProductFilter();
			}

			return filter;
		}

		/**
		 * Counts productList rather than the ArrayAdapter's own storage, so rows follow the
		 * filtered list.
		 */
		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. It binds the item at
		 * position in productList and attaches the quantity, image and remove handlers.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Log.v("ConvertView", String.valueOf(position));

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.cartlistrow, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.r1);
			TextView price = (TextView) view.findViewById(R.id.textprice);
			TextView texttotal = (TextView) view.findViewById(R.id.txttotal);
			TextView textqty = (TextView) view.findViewById(R.id.textqty);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView artist = (TextView) view.findViewById(R.id.artist);
			ImageView thumb_image = (ImageView) view
					.findViewById(R.id.list_image);
			Button remove = (Button) view.findViewById(R.id.btnrm);
			if (view != null) {
				final CartItem cartItem = productList.get(position);
				Log.d("btncart", cartItem.getCode());

				// textqty shows the converted unit price and texttotal the converted line total,
				// while the price view shows the quantity.
				double cprice = Util.getCurrencyValue() * cartItem.getPrice();
				textqty.setText(Util.getCurrencysymbol() + " "
						+ Util.decim.format(cprice));

				double tprice = Util.getCurrencyValue() * cartItem.getTotal();
				texttotal.setText(Util.getCurrencysymbol() + " "
						+ Util.decim.format(tprice));

				// Tapping the quantity opens the number picker for this position.
				price.setText(String.valueOf(cartItem.getQuantity()) + " qty");
				price.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showNumber(position);

					}
				});
				title.setText("No. " + cartItem.getOption());
				artist.setText("Catalog: " + cartItem.getName());
				Log.d("thumb:", cartItem.getthumb());
				Picasso.with(getActivity()).load(cartItem.getthumb())
						.placeholder(R.drawable.loading).into(thumb_image);
				// will show large image
				thumb_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showImage(cartItem.getthumb());
					}
				});

				// Finds the tapped item in Utils.cartlist, removes it, then persists and rebuilds
				// the list through removeCart before recomputing totals.
				remove.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						CartItem c1 = productList.get(position);
						for (int i = 0; i < Utils.cartlist.size(); i++) {
							CartItem ct = Utils.cartlist.get(i);
							// Compares by reference, which works because productList holds the
							// same objects as Utils.cartlist.
							if (ct == c1) {
								Log.d("ct", ct.getCode());
								Utils.cartlist.remove(i);
								removeCart();
							}
						}

						displayTotal();
					}
				});
			}

			return view;
		}

		public void showImage(String imgUrl) {
			final Dialog builder = new Dialog(getActivity());
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.WHITE));

			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// nothing;
				}
			});

			ImageView imageView = new ImageView(getActivity());
			Picasso.with(getActivity()).load(imgUrl)
					.placeholder(R.drawable.loading)
					.error(R.drawable.ic_launcher).into(imageView);
			builder.addContentView(imageView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			builder.show();

		}

		/**
		 * Saves the reduced cart, replaces the adapter with one built on Utils.cartlist, and
		 * repeats the total and discount steps in the order createProductTabs needs.
		 */
		public void removeCart() {
			unSetcartlist(getActivity());
			dataAdapter = new MyCustomAdapter(getActivity(),
					R.layout.cartlistrow, Utils.cartlist);
			listView.setAdapter(dataAdapter);
			displayTotal();
			inProgess();
			generateDiscount();

		}

		/**
		 * Opens a picker to edit the quantity of the item at pos in Utils.cartlist, which must
		 * have the same order as productList for the right item to change.
		 */
		public void showNumber(int pos) {
			Log.d("log", String.valueOf(pos));

			final Dialog d2 = new Dialog(getActivity());
			d2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d2.setContentView(R.layout.numberpickdialog);
			d2.getWindow().setGravity(Gravity.CENTER);
			d2.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			final Button b1 = (Button) d2.findViewById(R.id.btnProceed);
			final NumberPicker np = (NumberPicker) d2
					.findViewById(R.id.numberPicker1);
			final TextView title = (TextView) d2.findViewById(R.id.title);
			// The range is 1 to 100 and wraps, so a quantity can't be set to zero here; removal
			// uses the remove button.
			np.setMaxValue(100);
			np.setMinValue(1);
			np.setWrapSelectorWheel(true);
			final CartItem c1 = Utils.cartlist.get(pos);
			np.setValue(c1.getQuantity());
			title.setText(c1.getName());
			// Each scroll of the picker updates the item's quantity and totals immediately, but
			// does not save them or request a discount.
			np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					c1.setQuantity(newVal);
					notifyDataSetChanged();
					Log.d("LOG", String.valueOf(c1.getQuantity()));
					Log.d("LOG", String.valueOf(c1.getName()));
					displayTotal();

				}

			});
			// Proceed saves the chosen quantity, persists the cart, refreshes totals and queues a
			// new discount request before closing the dialog.
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("LOG", String.valueOf(np.getValue()));
					c1.setQuantity(np.getValue());
					unSetcartlist(getActivity());
					notifyDataSetChanged();
					Log.d("LOG", String.valueOf(c1.getQuantity()));
					Log.d("LOG", String.valueOf(c1.getName()));
					displayTotal();
					inProgess();
					generateDiscount();
					d2.dismiss();

				}
			});

			d2.show();

		}

		/**
		 * Filters items by a case-insensitive substring match on the name, for example "sil"
		 * matches "Silver Ring". An empty query restores originalList.
		 */
		private class ProductFilter extends Filter {
			@SuppressLint("DefaultLocale")
			@Override
			protected Filter.FilterResults performFiltering(CharSequence prefix) {
				// Lower-case the search string for case-insensitive matching
				CharSequence name = prefix.toString().toLowerCase();
				// Initiate our results object
				FilterResults results = new FilterResults();
				// If the constraint (search string/pattern) is null
				// or its length is 0, i.e., its empty then
				// we just set the `values` property to the
				// original list which contains all of them
				if (name != null && name.toString().length() > 0) {
					// Some search constraint has been passed
					// so let's filter accordingly
					ArrayList<CartItem> filteredItems = new ArrayList<CartItem>();
					// We'll go through all the items and see
					// if they contain the supplied string
					int l = originalList.size();
					for (int i = 0; i < l; i++) {
						CartItem product = originalList.get(i);
						if (product.getName().toString().toLowerCase()
								.contains(name)) {
							// if `contains` == true then add it
							// to our filtered list
							filteredItems.add(product);
						}
					}
					// Finally set the filtered values and size/count
					results.count = filteredItems.size();
					results.values = filteredItems;
				} else {
					// Let's just set the `returned` data to our original list
					synchronized (this) {
						// The unfiltered list is handed over as-is rather than copied.
						results.values = originalList;
						results.count = originalList.size();
					}
				}
				return results;
			}

			/**
			 * Replaces productList with the filtered list and refreshes the ArrayAdapter's own
			 * storage by clearing it and re-adding each filtered item.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Now we have to inform the adapter about the new list filtered
				productList = (ArrayList<CartItem>) results.values;
				notifyDataSetChanged();
				clear();
				int l = productList.size();
				for (int i = 0; i < l; i++)
					add(productList.get(i));
			}

		}
	}
	 /**
	  * Submitting a search opens ProductsFragment with the query as both category id and name and
	  * the type "search", adding this screen to the back stack.
	  */
	 private SearchView.OnQueryTextListener OnQuerySearchView = new        
	 SearchView.OnQueryTextListener() {
		 
		    @Override
		    public boolean onQueryTextSubmit(String arg0) {
		    	Log.d("Search Value", arg0);
		    	String backStateName = getActivity().getClass().getName();
				 
				  ProductsFragment newFragment = new ProductsFragment();
				   Bundle args = new Bundle();
				   args.putString("argCategoryId", arg0);
				   args.putString("argCategoryName", arg0);
				   args.putString("argCategoryType", "search");
				  
				  newFragment.setArguments(args);
				  FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				  transaction.replace(R.id.content_frame, newFragment);
				  transaction.addToBackStack(backStateName);
				  transaction.commit();
		        return false;
		    }
		    @Override
		    public boolean onQueryTextChange(String arg0) {
		    	// Typing in the search box does nothing here; returning false leaves default
		    	// handling in place.
		    	if(searchCheck){
		    	}
		        return false;
		    }
		 
	 };
 
	/**
	 * Enables the options menu so onCreateOptionsMenu is called for this fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    setHasOptionsMenu(true);
	}


	/**
	 * Inflates the shared menu, styles the search hint in white, and shows both the cart and the
	 * search items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu, menu);
	    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)); 
	    searchView.setQueryHint(getString(R.string.search));
	    EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
	    et.setHintTextColor(getResources().getColor(R.color.white));
	    
	    searchView.setOnQueryTextListener(OnQuerySearchView);
		MenuItem menuMyCart = menu.findItem(R.id.menu_add);
	    menuMyCart.setVisible(true);
	    menu.findItem(R.id.menu_search).setVisible(true);
	    // Reset each time the menu is built; only selecting the search item sets it to true.
	    searchCheck = false;
	   
	}
	
	/**
	 * Cart and wish-list items replace the content frame with a new fragment and add the current
	 * activity class name as the back-stack entry. The method returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentTransaction transaction;
	   switch (item.getItemId()) {
	   case R.id.menu_add:
			   String backStateName = getActivity().getClass().getName();
				MyCartFragment newFragment = new MyCartFragment();
				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, newFragment);
				transaction.addToBackStack(backStateName);
				transaction.commit();
		   break;
	   
	   case R.id.menu_wish:
			   String backStateName2 = getActivity().getClass().getName();
				WishListProductsFragment newFragment2 = new WishListProductsFragment();
				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, newFragment2);
				transaction.addToBackStack(backStateName2);
				transaction.commit();
		   break;
	   // Records that search was opened, then falls through to default with no other action.
	   case R.id.menu_search:
		   searchCheck = true;
	   default:
	       break;
	   }
	   return true;
	   }

}
