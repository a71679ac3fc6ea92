/*
 * Handles sign-in: it checks that the mobile and password fields are filled, posts them with
 * Volley to the server's authLogin.php, and parses the JSON reply. The response handler fills
 * strStatusID, strError and, on success, the customer fields. showResult reads those fields, so it
 * must run only after the handler has set them. A status of "1" leads to save(), which writes the
 * customer to localDb and opens HomeActivity. Any other status, or a reply that cannot be parsed,
 * shows strError in the shared erdialog layout.
 */
package com.lorveto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	Context context = this;
	EditText txtUser, txtPass;
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;

	/**
	 * These stay null until a reply with StatusID "1" fills them, and save() then passes them to
	 * InsertMember in this order.
	 */
	public String customerEmail;
	public String customerPassword;
	public String customerName;
	public String customerContact;
	public String customerAddress;

	/**
	 * The response handler sets these before showResult reads them; a parse failure forces "0" and
	 * a generic message.
	 */
	String strStatusID,strError;
	/**
	 * Row id returned by InsertMember; save() treats zero or below as a failed insert.
	 */
	long id;
	ProgressDialog mProgressDialog;

	//latitude, longitude
	double lat1, long1;
	public AlertDialog.Builder ad;

	LocationManager locationManager;
	LocationListener locationListener;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Supplies the server base path that DownloadSearchFileAsync prefixes to authLogin.php.
	 */
	Util u=new Util();
	String possibleEmail;
	String regId;


	String strphoneType,subscriberID,SIMSerialNumber,voiceMailNumber,IMEINumber,networkCountryISO,SIMCountryISO,softwareVersion;
	boolean isRoaming;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.login);



		// On API levels above 9 the thread policy is replaced with one that permits everything, so
		// StrictMode does not flag main-thread work.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}



        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.r1);

		txtUser = (EditText) findViewById(R.id.txtUsername);
		txtPass = (EditText) findViewById(R.id.txtPassword);


		final Button btnLogin = (Button) findViewById(R.id.btnLogin);
		// The click handler ignores SaveData's boolean; the only feedback comes from dialogs.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				SaveData();
			}
		});



	}

	/**
	 * Builds the error dialog before validating so either failed check can show it. The result is
	 * false when a field is empty and true once the request is queued, not when the login
	 * succeeds.
	 */
	public boolean SaveData() {
		Dialog ad = new Dialog(context);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		LinearLayout lineardialog = (LinearLayout) ad.findViewById(R.id.layout_root);

		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText("  Login");
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// slide-in animation for the dialog layout
		Animation an_in = AnimationUtils.loadAnimation(context,
				R.anim.page_down);
		// The 500 ms set here replaces whatever duration the page_down resource defines.
		an_in.setDuration(500);
		lineardialog.startAnimation(an_in);
		btndialog.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				ad.dismiss();

			}
		});
		// The mobile field is checked first, so with both fields empty only "Please input
		// [Mobile]" appears and focus moves to that field.
		if (txtUser.getText().length() == 0) {
			txtEr.setText("Please input [Mobile] ");
			ad.show();
			txtUser.requestFocus();
			return false;
		} else if (txtPass.getText().length() == 0) {

			txtEr.setText("Please Type Password");
			ad.show();
			txtPass.requestFocus();
			return false;
		}

		DownloadSearchFileAsync();

		return true;
	}

	/**
	 * Only DIALOG_DOWNLOAD_JSON_PROGRESS builds a dialog, a non-cancelable spinner that is already
	 * shown when returned; any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_DOWNLOAD_JSON_PROGRESS: // we set this to 0
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Logging...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return null;
		}
	}


	/**
	 * Queues a POST on the shared AppController queue and returns at once; Volley later calls
	 * exactly one of the two listeners.
	 */
	public void DownloadSearchFileAsync() {

        // The two false arguments make the spinner non-indeterminate and non-cancelable, so only
        // the listeners can close it.
        final ProgressDialog loading = ProgressDialog.show(this,"Registering", "Please wait...",false,false);
        String url = u.getSrvpath() + "authLogin.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        loading.dismiss();
						try {
							JSONObject json = new JSONObject(response);

							// getString throws JSONException when a key is missing, which sends
							// control to the catch block.
							strStatusID = json.getString("StatusID");
							Log.d("LOG USER", strStatusID);

							strError = json.getString("Error");
							Log.d("LOG strError", strError);

							// Only status "1" reads the customer fields; any other value leaves
							// them as they were.
							if(strStatusID.equals("1")) {

                                customerEmail = json.getString("customerEmail");
                                Log.d("CustomerEmail", customerEmail);
                                customerPassword = json.getString("customerPassword");
                                customerName = json.getString("customerName");
                                Log.d("customerName", customerName);
                                customerContact = json.getString("customerContact");
                                Log.d("customerContact", customerContact);
                                customerAddress = json.getString("customerAddress");
                                Log.d("customerAddress", customerAddress);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
							strStatusID = "0";
							strError = "Error,Please Try Again";
						}
						// This runs for both a parsed and an unparsable reply, so strStatusID is
						// never null when showResult reads it.
						showResult();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(LoginActivity.this,error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                //key and value
                params.put("strUser",txtUser.getText().toString());
                params.put("strPass",txtPass.getText().toString());
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * Any status other than "1" shows the server's Error text with a single dismiss button; "1"
	 * goes on to save().
	 */
	public void showResult()
	{

		if(!strStatusID.equals("1"))
		{
			final Dialog ad = new Dialog(context);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);
			txtTit.setText("  Login");

			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			btndialog.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					ad.dismiss();

				}

			});
			txtEr.setText(strError);
			ad.show();
		}
		else
		{
			save();
		}


	}

	/**
	 * Stores the logged-in customer locally. A non-positive row id shows "Failed to Save Data" and
	 * keeps the user on this screen.
	 */
	public void save()
	{

		localDb db = new localDb(this);

		id = db.InsertMember(customerEmail,customerPassword,customerName,customerContact,customerAddress);
		if (id <= 0) {
			Log.d("LOG","Failed to store data");

			final Dialog ad = new Dialog(context);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);
			txtTit.setText("  Login");

			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			btndialog.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					ad.dismiss();

				}

			});
			txtEr.setText("Failed to Save Data");
			ad.show();


		} else {


			// Rows 1 and 2 are written only after the member insert succeeds.
			db.InsertHowto(1,"front","yes");

			db.InsertHowto(2,"product","yes");

			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP together with finish() keeps Back from returning to this login screen
			// after HomeActivity opens.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Recursively walks a view tree. Every TextView subclass, including buttons and edit texts,
	 * gets the typeface, and nested ViewGroups are descended into.
	 */
	public void changeFonts(ViewGroup root) {
		Typeface tf = Typeface.createFromAsset(
				getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(tf);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v);
			}
		}

	}


	/**
	 * True only when an active network exists and reports itself both available and connected; no
	 * active network gives false.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The negative flag controls whether Back or a touch outside can dismiss the dialog. The
	 * Proceed button dismisses it and also finishes this activity.
	 */
	public void showErrorDialogBase(final String title,final String message,final Context context,final boolean negative) {

		final Dialog ad = new Dialog(context);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);

		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText(title);


		ad.getWindow().setGravity(Gravity.CENTER);

		ad.setCancelable(negative);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		btndialog.setVisibility(View.VISIBLE);
		btndialog.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ad.dismiss();
				finish();

			}
		});

		txtEr.setText(message);
		ad.show();

	}

    /**
     * Opens RegisterActivity using page_up as the enter animation and page_down as the exit
     * animation; login stays on the back stack because finish() is not called.
     */
    public void registerIntent(View v)
    {
        Intent i =new Intent(this,RegisterActivity.class);
        startActivity(i);
		overridePendingTransition(R.anim.page_up,R.anim.page_down);
    }
	/**
	 * Same pattern as registerIntent, but it opens PasswordForgotActivity.
	 */
	public void forgotpassintent(View v)
	{
		Intent i =new Intent(this,PasswordForgotActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.page_up,R.anim.page_down);
	}



}
