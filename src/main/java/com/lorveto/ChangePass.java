/*
 * Lets the user change their password on the server. A tap on the button runs passvalid, which
 * checks the three fields and connectivity. verify then fills uname from local record "3", and
 * DownloadSearchFileAsync posts the old and new passwords with Volley. The response listener
 * stores the server's Error text in strError, and showResult displays it. uname and strError are
 * shared fields, so verify must run before the request is sent, and the listener must run before
 * showResult reads the text.
 */
package com.lorveto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

public class ChangePass extends AppCompatActivity {

	EditText txtPass;
	EditText txtNewPass;
	EditText txtConNewPass;

	public String  strPassword;
	public String uname2;
	public String  pass2;
	public String  strUsername;
	long id;
	public AlertDialog.Builder ad;
	Context context = this;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Both are filled by the response listener; showResult displays only strError, whether it came
	 * from the server or from the parse-failure text.
	 */
	String strStatusID;
	String strError;
	/**
	 * Set by verify before the request is queued; getParams reads it later, when Volley sends.
	 */
	String uname;
	/**
	 * The id that onCreateDialog answers with a non-cancelable spinner; any other id yields no
	 * dialog.
	 */
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	private Dialog loading;
	ProgressDialog mProgressDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);



		// On API 10 and above, permitAll lifts every thread-policy check, so disk or network work
		// on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		RelativeLayout layout = (RelativeLayout) findViewById(R.id.r1);

		txtPass= (EditText) findViewById(R.id.crntps);

			txtNewPass= (EditText) findViewById(R.id.newps);

			txtConNewPass= (EditText) findViewById(R.id.cnfnewps);
			Button btnchange= (Button) findViewById(R.id.button1);



			btnchange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					passvalid();

				}
			});





	}

	/**
	 * Runs the checks in a fixed order and shows only the first failure in one dialog. It returns
	 * true only when every check passed and verify was started.
	 */
	public boolean passvalid() {
		final Dialog ad = new Dialog(context);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		final Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		final TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		final TextView txtTit = (TextView) ad
				.findViewById(R.id.title);
		final LinearLayout lineardialog = (LinearLayout) ad
				.findViewById(R.id.layout_root);
		txtTit.setText("  Change Password");
				ad.getWindow().setGravity(Gravity.CENTER);
ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.pushupin);
				animation.setDuration(500);
				lineardialog.startAnimation(animation);

		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ad.dismiss();


			}
		});

        // A new password of 5 characters or fewer stops here: "abcde" (5) is refused, "abcdef" (6)
        // moves on.
        if(txtNewPass.getText().length()<=5){
            txtEr.setText("Password must be more than 6 character");
            ad.show();
        }
        else if(txtPass.getText().length()==0||txtNewPass.getText().length()==0||txtConNewPass.getText().length()==0) {
            // Reached only when the new password already has 6 or more characters, so this branch
            // catches an empty current or confirm field.
            txtEr.setText("Please type all Passwords");
            ad.show();

        }
        else if(!txtNewPass.getText().toString().equals(txtConNewPass.getText().toString())){
            // The strings are compared exactly, so case and trailing spaces count as differences.
            txtEr.setText("Password and Confirm Password Not Match! ");
            ad.show();

			txtConNewPass.requestFocus();

        }
        else if(!checkInternetConnection()){String neter="Network Error";
            String message="Device Does Not Have Working Internet, Please Check the Internet Setting";
            // Uses showErrorDialogBase, whose button also finishes this activity, so a network
            // failure closes the screen once the user confirms.
            showErrorDialogBase(neter, message, context, true);}
		else{
			verify();
			// True means validation passed and verify was called; the local lookup or the request
			// may still fail afterwards.
			return true;}return false;
		}






	/**
	 * Reads record "3" from the local database and takes element 1 of that row as the username to
	 * send. A null row ends here with a toast, and no request is made.
	 */
	public void verify() {
		localDb localdb = new localDb(this);
		String[] arrData = localdb.SelectData("3");
		if(arrData==null){
			Toast.makeText(this,"Error,Please Try Again-281" ,Toast.LENGTH_LONG).show();

		}
		else {
			uname=arrData[1].toString();
			DownloadSearchFileAsync();
		}
	}
	/**
	 * Builds the spinner and shows it at once for DIALOG_DOWNLOAD_JSON_PROGRESS; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_DOWNLOAD_JSON_PROGRESS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Updating\nplease wait...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			default:
				return null;
		}

	}
	public void UpdatePass() {
	}



	/**
	 * Posts the change with Volley. The progress dialog cannot be cancelled, so both listeners must
	 * dismiss it.
	 */
	public void DownloadSearchFileAsync(){


		// The two false arguments make the dialog determinate in style and not cancelable by back
		// or an outside touch.
		final ProgressDialog loading = ProgressDialog.show(this,"Registering","Please wait...",false,false);

		// The endpoint is the shared server path held in Util, followed by the script name.
		String url=Util.srvpath+"passchange.php";
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("RESPLOGIN", response);
				loading.dismiss();
				Log.d("RSCNFM",response);

				JSONObject c;
				try {
					// Expects a JSON object with string fields "StatusID" and "Error". If parsing
					// fails, the dialog says so.
					c = new JSONObject(response);

					strStatusID = c.getString("StatusID");
					Log.d("LOG USER", strStatusID);
					// If StatusID is read but Error is missing, the catch replaces strError with
					// the generic text, while strStatusID keeps the value just read.
					strError =c.getString("Error");
					Log.d("LOG strError",strError);}
				catch (JSONException e) {
					e.printStackTrace();
					strError = "Error,Please Try Again";}

				// Called after both the parsed path and the failed-parse path, so each reply that
				// reaches this listener leads to the result dialog.
				showResult();

			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loading.dismiss();
						// A request failure only shows a toast; no result dialog appears and the
						// form keeps its text.
						Toast.makeText(ChangePass.this,volleyError.getMessage(),Toast.LENGTH_LONG).show();
					}
				})

		{@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// Volley calls getParams when it builds the POST body, so the field values are read at
			// send time rather than when the request object was created.
			Map<String, String>params=new HashMap<String, String>();
			params.put("strUser",uname);
			params.put("strPass",txtPass.getText().toString());
			params.put("strNewPass",txtNewPass.getText().toString());
			params.put("strConNewPass",txtConNewPass.getText().toString());

			return params;}};
		// Added to the app-wide request queue; Volley delivers both listeners back on the main
		// thread.
		AppController.getInstance().addToRequestQueue(stringRequest);
	}
	/**
	 * Shows whatever strError currently holds, ignoring strStatusID. Its button only dismisses the
	 * dialog, so the screen stays open for another try.
	 */
	public void showResult(){
		final Dialog ad = new Dialog(context);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		final TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		final TextView txtTit = (TextView) ad
				.findViewById(R.id.title);
		txtTit.setText("  Change Password");
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ad.dismiss();
			}
		});

		txtEr.setText(strError);
		ad.show();
	}
	/**
	 * Returns true only with an active network that is both available and connected; when there is
	 * no active network, the first test returns false.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable() && conMgr
				.getActiveNetworkInfo().isConnected();
	}
	/**
	 * Shows message under title. cancelable controls whether back or an outside
	 * touch dismisses the dialog; the button always dismisses it and finishes this activity.
	 */
	public void showErrorDialogBase(String title, final String message, final Context context,
									boolean cancelable) {
		// The dialog is built on the passed context, but the button's finish always closes this
		// activity.
		final Dialog ad = new Dialog(context);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		final TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		final TextView txtTit = (TextView) ad
				.findViewById(R.id.title);
		final LinearLayout lineardialog = (LinearLayout) ad
				.findViewById(R.id.layout_root);
		txtTit.setText(title);
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.setCancelable(cancelable);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.pushupin);
		animation.setDuration(500);
		// The push-up animation runs on the dialog's root layout, with its length forced to 500
		// ms.
		lineardialog.startAnimation(animation);


		btndialog.setVisibility(View.VISIBLE);
		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// closing the error dialog also closes this screen
				ad.dismiss();finish();
			}
		});

		txtEr.setText(message);
		ad.show();
	}}
