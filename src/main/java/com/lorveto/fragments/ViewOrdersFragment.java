/*
 * Shows one order's details. The header fields come from the fragment arguments, and the product
 * lines are fetched from the server as a JSON array and listed. onCreateView binds the text views,
 * and onActivityCreated reads the arguments, fills the header and starts the load. inProgess must
 * create the progress dialog before downloadAreas shows it. The Volley response fills MyArrList,
 * which the adapter reads directly, so the list is bound only after parsing completes. The options
 * menu offers search, cart and wish-list navigation, and each replaces the content frame and adds
 * a back-stack entry.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOrdersFragment extends Fragment {

	private ListView photoGrid;
	/**
	 * Holds one map per order line, keyed by the JSON field names. It is null until the first
	 * successful response.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	private ProgressDialog pDialog;
	String TAG = "ORDER FRAG";
	private TextView valfinal,valtotal, valdisc, valqty,textqty, txttotal, txtdisc, txtfinal,textStatus;
	/**
	 * These strings are copied from the arguments and displayed as received, without parsing.
	 */
	private String DATE,ID;
	private String TOTAL;
	private String SUBTOTAL;
	private String DICOUNT;
	private String DICOUNTRATE;
	private String QUANTITY;
	private String ITEMS;
	private String STATUS,shipName,shipMobile,shipAddress;
	private TextView txtshipname,txtshipmob,txtshipaddr;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.getActivity().setTitle("My Orders");
		// Removes any views left in the container so this layout is the only content.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.orderviewitems, container,
				false);
		photoGrid = (ListView) rootView.findViewById(R.id.listView1);
		
		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);
		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);
		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		textqty = (TextView) rootView.findViewById(R.id.textqty1);
		valqty = (TextView) rootView.findViewById(R.id.valqty);
		textStatus = (TextView) rootView.findViewById(R.id.textStatus);
		txtshipname = (TextView) rootView.findViewById(R.id.txtshipname);
		txtshipmob = (TextView) rootView.findViewById(R.id.txtshipmob);
		txtshipaddr = (TextView) rootView.findViewById(R.id.txtshipaddr);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// getArguments must be non-null. A missing key yields null, which string concatenation
		// below renders as the text "null".
		Bundle bundle = this.getArguments();
		DATE = bundle.getString("DATE");
		ID = bundle.getString("ID");
		TOTAL = bundle.getString("TOTAL");
		SUBTOTAL = bundle.getString("SUBTOTAL");
		DICOUNT = bundle.getString("DICOUNT");
		DICOUNTRATE = bundle.getString("DICOUNTRATE");
		QUANTITY = bundle.getString("QUANTITY");
		ITEMS = bundle.getString("ITEMS");
		STATUS = bundle.getString("STATUS");
		shipName = bundle.getString("shipName");
		shipMobile = bundle.getString("shipMobile");
		shipAddress = bundle.getString("shipAddress");
		// Replaces the "My Orders" title set in onCreateView with the order ID.
		this.getActivity().setTitle("ORDER ID "+ID);
		txttotal.setText("Order #"+ ID);
		valtotal.setText("placed on "+DATE );
		
		txtdisc.setText("Final Amount : Rs."+TOTAL);
		valdisc.setText("Total Amount : Rs."+SUBTOTAL);
		txtfinal.setText("Discount Amount : Rs."+DICOUNT);
		valfinal.setText("Discount "+DICOUNTRATE+"%");
		valqty.setText("Total Qty "+QUANTITY);
		textqty.setText("No.of items "+ITEMS);
		textStatus.setText("Status: "+STATUS);
		txtshipname.setText("Name: "+shipName);
		txtshipmob.setText("Contact No.: "+shipMobile);
		txtshipaddr.setText("Address:\n"+shipAddress);
		loadwishitems();
	}

	/**
	 * The order matters: showpDialog dereferences pDialog, so inProgess has to run first.
	 */
	public void loadwishitems() {
		inProgess();
		downloadAreas();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void downloadAreas() {
		// The email is Uri.encode'd, while ID is appended as given. For example, ID 57 produces
		// "...getOrdersDetail.php?userEmail=<encoded>&orderids=57".
		String urlJsonArry = Util.srvpath
				+ "getOrdersDetail.php?userEmail="
				+ Uri.encode(Util.userEmail)+"&orderids="+ID;
		showpDialog();

		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The response can arrive after the fragment has detached. In that case
						// only the dialog is hidden and nothing touches the views.
						if (getActivity() == null) { hidepDialog(); return; }
						Log.d(TAG, response.toString());
						try {
							MyArrList = new ArrayList<HashMap<String, String>>();
							// getString throws if any listed field is missing. The catch then
							// shows NointernetFragment, and because createCategoryTabs comes after
							// the loop, a partial list is never bound.
							for (int i = 0; i < response.length(); i++) {
								JSONObject areas = (JSONObject) response.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("productName", areas.getString("productName"));
								map.put("order_productId", areas.getString("order_productId"));
								map.put("order_productOption", areas.getString("order_productOption"));
								map.put("order_productQty", areas.getString("order_productQty"));
								map.put("order_productPrice", areas.getString("order_productPrice"));
								map.put("order_productTotal", areas.getString("order_productTotal"));
								map.put("order_productStatus", areas.getString("order_productStatus"));
								map.put("productthumb", areas.getString("productthumb"));
								MyArrList.add(map);
							}
							createCategoryTabs();
						} catch (Exception e) {
							e.printStackTrace();
							NointernetFragment.show(getActivity());
						
						}

						// Runs after both a successful parse and a failed one, so the dialog does
						// not stay up after a bad payload.
						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// The error is logged before the detach check, so it is recorded even when
						// the screen is gone.
						if (getActivity() == null) { hidepDialog(); return; }

						NointernetFragment.show(getActivity());
					
						hidepDialog();
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * An empty array hides the list entirely. The item-click handler is set but performs no
	 * action.
	 */
	protected void createCategoryTabs() {
		if (MyArrList.size() > 0) {
			photoGrid.setAdapter(new CountryAdapter(getActivity()));
			photoGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View v,
						final int position, long id) {

				}
			});
		} else {
			photoGrid.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while the request is running. showpDialog and
	 * hidepDialog reuse this one instance.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	/**
	 * The isShowing checks make repeated show or hide calls harmless.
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
	 * Groups one order's summary values as public strings. The full constructor assigns each
	 * parameter to the field of the same name.
	 */
	public class CountryList {
		public String CreateDate, orderStatus, ID,
				orderNeAmount, orderDiscount, orderDiscountRate,
				orderTotalItems, orderQty, orderTotal,shipName,shipMobile,shipAddress;

		public CountryList() {

		}

		public CountryList(String ID, String orderStatus, String orderTotal,
				String orderNeAmount, String orderDiscount,
				String orderDiscountRate, String orderTotalItems,
				String orderQty, String shipName,String shipMobile,String shipAddress,String CreateDate) {
			this.ID = ID;
			this.orderStatus = orderStatus;
			this.orderTotal = orderTotal;
			this.orderNeAmount = orderNeAmount;
			this.orderDiscount = orderDiscount;
			this.orderDiscountRate = orderDiscountRate;
			this.orderTotalItems = orderTotalItems;
			this.orderQty = orderQty;
			this.shipName = shipName;
			this.shipMobile = shipMobile;
			this.shipAddress = shipAddress;
			this.CreateDate = CreateDate;

		}

	}

	/**
	 * Reads MyArrList by position for every call. getItem returns the position itself, not the
	 * row's map.
	 */
	public class CountryAdapter extends BaseAdapter {
		private Context context;

		public CountryAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return MyArrList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CountryHolder holder;
			// Inflates cartlistrow only when no recycled view is offered, and caches its child
			// views in a holder stored as the tag so later binds skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.cartlistrow, null);
				holder = new CountryHolder();
				holder.price = (TextView) convertView
						.findViewById(R.id.textprice);
				holder.texttotal = (TextView) convertView
						.findViewById(R.id.txttotal);
				holder.textqty = (TextView) convertView
						.findViewById(R.id.textqty);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.artist = (TextView) convertView
						.findViewById(R.id.artist);
				holder.thumb_image = (ImageView) convertView
						.findViewById(R.id.list_image);
				holder.remove = (Button) convertView.findViewById(R.id.btnrm);
				convertView.setTag(holder);
			} else {
				holder = (CountryHolder) convertView.getTag();
			}

			// Picasso loads the thumbnail URL asynchronously, showing the loading drawable
			// meanwhile and the launcher icon if the load fails.
			Picasso.with(getActivity()).load(MyArrList.get(position).get("productthumb"))
					.placeholder(R.drawable.loading)// optional
					.error(R.drawable.ic_launcher) // optional
					.into(holder.thumb_image);
			
			// The shared cartlistrow layout has a remove button, and every row here hides it.
			holder.remove.setVisibility(View.GONE);
			holder.price.setText(MyArrList.get(position).get("order_productPrice"));
			holder.texttotal.setText(MyArrList.get(position).get("order_productTotal"));
			holder.textqty.setText(MyArrList.get(position).get("order_productQty"));
			holder.title.setText(MyArrList.get(position).get("productName"));
			holder.artist.setText(MyArrList.get(position).get("order_productOption"));
			// The listener is reassigned on each bind, so a recycled row opens the image for its
			// current position, not its earlier one.
			holder.thumb_image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showImage(MyArrList.get(position).get("productthumb"));
						}

					});

			return convertView;
		}

	}

	/**
	 * Opens the image in an untitled dialog with a white background. Picasso fills an ImageView
	 * that matches the dialog's size, and the dismiss listener does nothing.
	 */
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
				.placeholder(R.drawable.loading).error(R.drawable.ic_launcher)
				.into(imageView);

		builder.addContentView(imageView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		builder.show();
	}

	/**
	 * Caches one row's child views so getView binds text and images without repeated lookups.
	 */
	public class CountryHolder {
		TextView price, title, texttotal, artist, textqty;
		ImageView thumb_image;
		Button remove;
	}

	/**
	 * Returning false from onQueryTextChange leaves the SearchView's default handling in place.
	 * onQueryTextSubmit opens ProductsFragment in search mode.
	 */
	private OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		public boolean onQueryTextChange(String newText) {
			if (searchCheck) {

			}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Do work for submit button.
			Log.d("Search Value", query);

			String backStateName = getActivity().getClass().getName();
			Fragment newFragment = new ProductsFragment();
			Bundle args = new Bundle();
			// The raw query serves as both category id and category name, and argCategoryType
			// "search" marks it as a search.
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			newFragment.setArguments(args);

			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame, newFragment);
			// The back-stack entry is named after the activity class, so Back returns to this
			// order screen.
			transaction.addToBackStack(backStateName);
			transaction.commit();

			return false;
		}
	};

	/**
	 * Reset to false whenever the menu is built, and set to true when the search item is selected.
	 */
	private boolean searchCheck;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the shared menu, sets the search hint text to white and makes the add and
		// search items visible.
		inflater.inflate(R.menu.menu, menu);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources()
				.getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		searchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menu_add opens MyCartFragment and menu_wish opens WishListProductsFragment, each
		// replacing content_frame with a back-stack entry. Returning true consumes every item,
		// including ones not matched here.
		switch (item.getItemId()) {

		case R.id.menu_add:
			String backStateName = getActivity().getClass().getName();
			Fragment newFragment = new MyCartFragment();
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(backStateName);
			transaction.commit();

			break;

		case R.id.menu_wish:
			String backStateName2 = getActivity().getClass().getName();
			Fragment newFragment2 = new WishListProductsFragment();
			FragmentTransaction transaction2 = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction2.replace(R.id.content_frame, newFragment2);
			transaction2.addToBackStack(backStateName2);
			transaction2.commit();

			break;

		case R.id.menu_search:
			searchCheck = true;
			break;

		}
		return true;
	}

}
