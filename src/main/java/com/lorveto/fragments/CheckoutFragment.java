/*
 * Shows an order summary built from the fragment's arguments, prefills the buyer's contact fields
 * from a local database row, and posts the whole order to the server when the checkout button is
 * pressed. onCreate must run before onCreateView, because onCreateView parses the argument strings
 * that onCreate stores in fields; getParams later sends those same fields. The Volley response
 * handler writes strStatusID and strError, and showResult then reads them to choose between an
 * error dialog and a success dialog. Only the success dialog's button clears the cart and leaves
 * the screen.
 */
package com.lorveto.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;
import com.lorveto.localDb;
import com.lorveto.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment {
	/**
	 * Label and value views for the summary; the values are filled once in onCreateView and not
	 * refreshed later.
	 */
	private TextView txttotal, valtotal, txtdisc, valdisc, txtfinal, valfinal,
			txtFragmentRoute, valopt, textqty, valqty;
	private Button btncheckout;
	TextView terms;

	EditText txtTaxno;
	private EditText txtUsername, txtName, txtContact, txtAddress, txtNote;
	private ProgressDialog pDialog;
	/**
	 * Member details taken from the local database row; mememail is also sent to the server as
	 * strUser.
	 */
	private String  mememail, memname,
			memaddress, memphone;

	/**
	 * Holds the server's StatusID string, or "0" when the response cannot be parsed; showResult
	 * treats only "1" as success.
	 */
	private Object strStatusID;
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	ProgressDialog mProgressDialog;
	String argTotalItems;
	/**
	 * Raw argument strings: the totals are shown converted to the display currency but are sent to
	 * the server unconverted.
	 */
	private String   orderProducts, argtotal, argdiscrate, argdisc,
			argsubtotal, argqty, argTotalWeightopt;
	private boolean searchCheck;

	private CharSequence strError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever the container already shows before this layout is inflated into it.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.checkout, container, false);
		getActivity().setTitle("Checkout");
		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);
		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);
		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		valopt = (TextView) rootView.findViewById(R.id.valopt);
		textqty = (TextView) rootView.findViewById(R.id.textqty1);
		valqty = (TextView) rootView.findViewById(R.id.valqty);
		terms = (TextView) rootView.findViewById(R.id.terms);
		txtName = (EditText) rootView.findViewById(R.id.txtName);
		txtContact = (EditText) rootView.findViewById(R.id.txtContact);
		txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);
		txtUsername = (EditText) rootView.findViewById(R.id.txtUsername);
		txtNote = (EditText) rootView.findViewById(R.id.designcode);
		txtTaxno = (EditText) rootView.findViewById(R.id.txtTaxno);
		btncheckout = (Button) rootView.findViewById(R.id.btncheckout);

		// Each amount is scaled by the currency rate before display; for example, a rate of 2.0
		// and argdisc "5" give 10.0, shown as the symbol, a space, then the decim-formatted
		// number. Double.parseDouble throws on a null or non-numeric string, so every amount
		// argument must be present.
		double tmp_argdisc = Util.getCurrencyValue()
				* Double.parseDouble(argdisc);

		valdisc.setText(Util.getCurrencysymbol() + " "
				+ Util.decim.format(tmp_argdisc));

		double tmp_argtotal = Util.getCurrencyValue()
				* Double.parseDouble(argtotal);

		valtotal.setText(Util.getCurrencysymbol() + " "
				+ Util.decim.format(tmp_argtotal));

		double tmp_argsubtotal = Util.getCurrencyValue()
				* Double.parseDouble(argsubtotal);

		valfinal.setText(Util.getCurrencysymbol() + " "
				+ Util.decim.format(tmp_argsubtotal));

		// The rate is shown exactly as passed, with a percent sign appended, so "10" reads
		// "Discount 10%.".
		txtdisc.setText("Discount " + argdiscrate + "%.");
		valqty.setText(argqty);
		valopt.setText(argTotalWeightopt);
		terms.performClick();
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a dialog that shows the terms page inside an embedded WebView, with a
				// single OK button that only dismisses it.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setTitle("Terms and Condition");
				WebView wv = new WebView(getActivity());

				wv.loadUrl("http://www.shop.example/terms.php");

				// Returning true after loading the URL in the same view keeps followed links
				// inside the dialog instead of handing them to another app.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);

						return true;
					}
				});

				alert.setView(wv);
				alert.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				alert.show();
			}

		});
		// Simulates a tap once the listener is attached, so the terms dialog opens as soon as the
		// view is created.
		terms.performClick();
		btncheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DownloadSearchFileAsync();
			}
		});

		localDb dbCart = new localDb(getActivity());

		// Reads local record "3"; indexes 1, 3, 5 and 4 hold email, name, address and phone. If no
		// row is found, the fields keep their previous values, which are null the first time.
		String[] arrData = dbCart.SelectData("3");
		if (arrData != null) {
			mememail = arrData[1].toString();
			memname = arrData[3].toString();
			memaddress = arrData[5].toString();
			memphone = arrData[4].toString();
		}
		// Publishes the email globally, even when it is null.
		Util.userEmail=mememail;
		txtUsername.setText(mememail);
		txtName.setText(memname);
		txtAddress.setText(memaddress);
		txtContact.setText(memphone);

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments bundle must be set before the fragment is created, otherwise getString is
		// called on null.
		Bundle bundle = this.getArguments();
		orderProducts = bundle.getString("orderProducts");
		argtotal = bundle.getString("argtotal");
		argdisc = bundle.getString("argdisc");
		argdiscrate = bundle.getString("argdiscrate");
		argsubtotal = bundle.getString("argsubtotal");
		argqty = bundle.getString("argqty");
		argTotalItems = bundle.getString("argTotalItems");
		argTotalWeightopt = bundle.getString("argTotalWeightopt");
	}

	/**
	 * Must run before showpDialog or hidepDialog, both of which dereference pDialog.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Shows a non-cancelable progress dialog, then queues a POST carrying the order and form
	 * fields; both the success and the error callbacks dismiss it.
	 */
	public void DownloadSearchFileAsync() {
		// Progress dialog
		final ProgressDialog loading = ProgressDialog.show(getActivity(),
				"Registering", "Please wait...", false, false);

		String url = Util.srvpath + "chektransaction.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("RESPLOGIN", response);
						loading.dismiss();
						// The response may arrive after the fragment is detached, so nothing that
						// needs an activity runs once getActivity() returns null.
						if (getActivity() == null) return;
						JSONObject json;
						Log.d("RSCNFM", response);
						// A body that is not JSON, or that lacks either key, falls back to status
						// "0" and a generic message, so the user still sees an error dialog.
						try {
							json = new JSONObject(response);

							strStatusID = json.getString("StatusID");

							
							strError = json.getString("Error");
							
						} catch (JSONException e) {
							e.printStackTrace();
							strStatusID = "0";
							strError = "Error,Please Try Again";
						}
						showResult();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures skip showResult and only show Volley's error
						// message as a toast.
						loading.dismiss();
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), error.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// Adding parameters
				params.put("shipMobile", txtContact.getText().toString());
				params.put("shipName", txtName.getText().toString());
				params.put("strUser",mememail );
				params.put("shipContact", txtAddress.getText().toString());
				params.put("argTotalItems", argTotalItems);
				params.put("strOrder", orderProducts);
				params.put("strtotal", argtotal);
				params.put("argTotalWeightopt", argTotalWeightopt);
				params.put("strdisc", argdisc);
				params.put("strdiscrate", argdiscrate);
				params.put("strsubtotal", argsubtotal);
				params.put("strqty", argqty);
				// The tax number has no field of its own and is appended to the note after a
				// newline.
				params.put("strNote", txtNote.getText().toString()+"\n tax no is:"+txtTaxno.getText().toString());
				params.put("strDate", "");

				return params;
			}
		};
		// Sends the request through the app-wide Volley queue.
		AppController.getInstance().addToRequestQueue(stringRequest);
	}

	public void showResult() {
		// Any status other than "1" shows the error dialog, which the user can close without side
		// effects.
		if (!strStatusID.equals("1")) {
			final Dialog ad = new Dialog(getActivity());
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txt = (TextView) ad.findViewById(R.id.title);
			/*
			 * Have title and msg variables with appropriate values
			 */
			txt.setText("  Error!");
			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			txtEr.setText(strError);
			btndialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ad.dismiss();

				}
			});
			ad.show();
		} else {
			// The success dialog cannot be cancelled, so the user must press its button, which
			// clears the cart.
			final Dialog ad = new Dialog(getActivity());
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			ad.setCancelable(false);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txt = (TextView) ad.findViewById(R.id.title);
			/*
			 * Have title and msg variables with appropriate values
			 */
			txt.setText("  Success!");
			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			txtEr.setText(strError);
			btndialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empties the in-memory cart and the stored cart, then pops this screen off
					// the back stack before dismissing the dialog.
					Utils.cartlist.clear();
					MyCartFragment.unSetcartlist(getActivity());
					getActivity().getSupportFragmentManager().popBackStack();
					ad.dismiss();

				}
			});
			ad.show();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		// Shows the cart and search actions; the search field's hint text is made white.
		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);
		searchCheck = false;
	}

	/**
	 * Both callbacks return false, so the SearchView keeps its default handling; a text change
	 * does nothing even when searchCheck is set.
	 */
	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String strQuery) {

			return false;
		}

		@Override
		public boolean onQueryTextChange(String strText) {
			if (searchCheck) {
			}

			return false;
		}
	};

	/**
	 * The cart and wish-list actions replace content_frame and add the transaction to the back
	 * stack, named after the activity class, so Back returns here. Search only sets searchCheck.
	 * Every item, including unknown ones, is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FragmentTransaction fragmentTransaction;
		String backStateName;
		switch (item.getItemId()) {
		case R.id.menu_add: {
			backStateName = getActivity().getClass().getName();
			MyCartFragment newFragment = new MyCartFragment();

			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, newFragment);
			fragmentTransaction.addToBackStack(backStateName);
			fragmentTransaction.commit();
			break;
		}
		case R.id.menu_wish:

			backStateName = getActivity().getClass().getName();
			WishListProductsFragment newFragment = new WishListProductsFragment();
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, newFragment);
			fragmentTransaction.addToBackStack(backStateName);
			fragmentTransaction.commit();
			break;
		case R.id.menu_search:
			searchCheck = true;
			break;
		default:
			break;
		}
		return true;
	}
}
