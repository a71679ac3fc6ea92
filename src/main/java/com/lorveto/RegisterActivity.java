/*
 * Handles sign-up for a new account. It collects name, contact, address, email, password, password
 * confirmation and a terms checkbox, checks them in SaveData, posts them with Volley to the
 * server's registration script, and when the reply carries StatusID "1" stores the same values in
 * a local database and opens the home screen. Control runs from the register button to SaveData,
 * then DownloadSearchFileAsync, the response listener, showResult and save. The listener passes
 * its result to showResult only through the strStatusID and strError fields. Errors at each stage
 * reuse the erdialog layout.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
	/**
	 * Bound in onCreate and read later by SaveData, getParams and save, so they must be assigned
	 * before any of those run.
	 */
	EditText txtUser, txtPass, txtName, txtContact, txtAddress, txtRePassword;
	CheckBox chkBox1;
	/**
	 * Set by the response listener from the "Error" key, or to a generic message on parse failure,
	 * and shown by showResult.
	 */
	String strError;
	/**
	 * Dialog id that onCreateDialog maps to the registration spinner.
	 */
	public  static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    public  String customerEmail, customerPassword, customerName, customerContact, customerAddress;
	/**
	 * Row id returned by InsertMember; save treats zero or less as a failed insert.
	 */
	long id;
	/**
	 * Kept as a field so the anonymous listeners can build dialogs with it.
	 */
	Context context = this;
	/**
	 * Used here only to read the server base path.
	 */
	Util u = new Util();
	 String regId, strphoneType, IMEINumber, SIMSerialNumber, SIMCountryISO, softwareVersion, voiceMailNumber, subscriberID, networkCountryISO;
	 String strStatusID;
	 boolean isRoaming;
	 double lat1,long1;
	 LocationListener locationListener;
	 LocationManager locationManager;
	 AlertDialog.Builder alertDialogBuilder;
	ProgressDialog mProgressDialog;
	public AlertDialog.Builder ad;
	String possibleEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.register);
		
		//Permission StrictMode
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.r1);
		
	
		txtUser = (EditText) findViewById(R.id.txtUsername);
		txtPass = (EditText) findViewById(R.id.txtPassword);
		
		txtName = (EditText) findViewById(R.id.txtName);
		txtContact = (EditText) findViewById(R.id.txtContact);
		
		txtAddress = (EditText) findViewById(R.id.txtAddress);
		txtRePassword = (EditText) findViewById(R.id.txtRePassword);
		chkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		TextView tnc = (TextView) findViewById(R.id.textView4);
		// The terms link opens WebviewsActivity, passing the page address in the "strUrl" extra.
		tnc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                Intent i = new Intent(RegisterActivity.this, WebviewsActivity.class);
				i.putExtra("strUrl", "http://www.textile-shop.example/terms.php");
				startActivity(i);
			}
		});
		
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SaveData();

			}
		});
	}
	
	/**
	 * Builds one error dialog up front, then checks in order: connectivity, name, contact,
	 * address, password present, password length, email pattern, password match and terms box. The
	 * first failing check sets the message, shows the dialog, focuses the field and returns false.
	 * True means only that the request was queued, not that registration succeeded.
	 */
	public boolean SaveData() {
		final  Dialog ad = new Dialog(context);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		LinearLayout lineardialog = (LinearLayout)ad.findViewById(R.id.layout_root);
		txtTit.setText("  Registration");
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Animation animation= AnimationUtils.loadAnimation(context, R.anim.slideintop);
		animation.setDuration(500);
		lineardialog.startAnimation(animation);
		btndialog.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	ad.dismiss();
	            }
	        });
		
		// This path uses showErrorDialogBase, whose button also finishes the activity, and then
		// falls through to return false.
		if(!checkInternetConnection()){
			String neter = "Network Error";
			String message = "Device Does Not Have Working Internet, Please Check the Internet Setting";
			showErrorDialogBase(neter, message, context, true);
		}else{
	
		if(txtName.getText().length()==0){
			txtEr.setText("Please Type Name");
			ad.show();
			txtName.requestFocus();
			return false;
		}else if(txtContact.getText().length()==0){
			txtEr.setText("Please Type Contact Number");
			ad.show();
			txtContact.requestFocus();
			return false;
		}else if(txtAddress.getText().length()==0){
			txtEr.setText("Please Type Address");
			ad.show();
			txtAddress.requestFocus();
			return false;
		}else if(txtPass.getText().length()==0){
		txtEr.setText("Please Type Password");
		ad.show();
		txtPass.requestFocus();
		return false;
	
		}else if(txtPass.getText().length()<=5){
			txtEr.setText("Password must be more than 6 character");
		ad.show();
		txtPass.requestFocus();
		return false;
	
		}else{
			//Email
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		CharSequence inputStr = txtUser.getText().toString();
		Pattern pattern = Pattern
				.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (!matcher.matches()) {
			txtEr.setText("Please Enter Valid Email Id ");
			ad.show();
			txtUser.requestFocus();
			return false;
		}else if(txtUser.getText().length()==0){
			txtEr.setText("Please input [Email] ");
			ad.show();
			txtUser.requestFocus();
			return false;
		}else if(!txtPass.getText().toString().equals(txtRePassword.getText().toString())){
			txtEr.setText("Password and Confirm Password Not Match! ");
			ad.show();
			txtRePassword.requestFocus();
			return false;
		}
		else if(!chkBox1.isChecked()){
			txtEr.setText("The Terms and Conditions field is required");
			ad.show();
			return false;
		}
            else{
				DownloadSearchFileAsync();
             return true;
		
		}

	 }
	}
	   return false;
	   }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_JSON_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Registering...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	/**
	 * Shows a non-cancelable progress dialog and posts the form to the registration script under
	 * the server base path. The request goes on the AppController queue, so this returns at once;
	 * both listeners dismiss the dialog when the reply or error arrives.
	 */
	public void DownloadSearchFileAsync(){
		final ProgressDialog loading = ProgressDialog.show(this, "Registering",
				"Please wait...", false, false);
        String url = u.getSrvpath() + "userRegisteration.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
          new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
			  Log.d("RESPLOGIN", response);
                     loading.dismiss();
					  Log.d("RSCNFM", response);
				         // A body that is not JSON, or lacks either key, throws JSONException. The
				         // catch sets StatusID "0" and a generic message, so showResult always
				         // runs with both fields set.
				         try {
							JSONObject json = new JSONObject(response);

							strStatusID = json.getString("StatusID");
							Log.d("LOG USER", strStatusID);
							strError = json.getString("Error");
							Log.d("LOG strError", strError);


							} catch (JSONException e) {
								    e.printStackTrace();
								    strStatusID = "0";
								    strError = "Error,Please Try Again";
								}
							    showResult();

					  }
         },
          new Response.ErrorListener() {
                 @Override
                    public void onErrorResponse(VolleyError error) {
					                      loading.dismiss();
										    Toast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
										 }
				 }) {
						                            @Override
						                            protected Map<String, String> getParams() throws AuthFailureError {
							                               //Creating parameters
						   				                    Map<String, String> params = new HashMap<String, String>();
							                                //Adding parameters
															  params.put("strUser", txtUser.getText().toString());
														      params.put("strPass", txtPass.getText().toString());
															  params.put("strName", txtName.getText().toString());
															  params.put("strContact", txtContact.getText().toString());
															 params.put("strAddress", txtAddress.getText().toString());
															  TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
															  //returning parameters
											                  return params;
								                            }
        };
        //Adding request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * Any status other than exactly "1" shows the server's Error text in a dialog; "1" goes on to
	 * save.
	 */
	public void showResult(){
	
		if(!strStatusID.equals("1")){
			final  Dialog ad = new Dialog(context);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);
			txtTit.setText("  Login");
			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	
		btndialog.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                        ad.dismiss();
                   }
                });
			txtEr.setText(strError);
	    	ad.show();
		
	}else{
		
		save();
		
	      }
	
    }
	
	/**
	 * Copies the fields into the public customer* fields and inserts them with localDb. On failure
	 * it shows a dialog; on success it adds two InsertHowto rows and opens HomeActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void save(){
		
		                customerEmail = txtUser.getText().toString();
		                customerPassword = txtPass.getText().toString();
		                customerName = txtName.getText().toString();
		                customerContact = txtContact.getText().toString();
		                customerAddress = txtAddress.getText().toString();
		
		//save data to sqlite database
		
		localDb db = new localDb(this);
		id = db.InsertMember(customerEmail, customerPassword,customerName, customerContact, customerAddress);
		
		
		if (id <= 0) {
			String errMsg = "Failed to store data";
			Log.d("LOG", errMsg);
			final  Dialog ad = new Dialog(context);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);
			txtTit.setText("  Login");
			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	
		btndialog.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                        ad.dismiss();
                   }
                });
			txtEr.setText("Failed to Save Data");
	    	ad.show();
			
		} else {
			
			// Adds two rows marked "yes": 1 with "front" and 2 with "product".
			db.InsertHowto(1, "front", "yes");
			db.InsertHowto(2, "product", "yes");
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		}
		// Reached on both branches, so the activity finishes after starting the home screen or
		// after showing the failure dialog.
		finish();
		
	}
	
	/**
	 * Walks the view tree recursively, loading the typeface again at each level. Button and
	 * EditText extend TextView, so the first branch already catches them.
	 */
	public void changeFonts(ViewGroup root) {
		Typeface tf =  Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(tf);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(tf);
			} else if (v instanceof ViewGroup)
				changeFonts((ViewGroup) v);
		}
	}
	
	/**
	 * Returns true only when the active network info is non-null, available and connected; a null
	 * network gives false.
	 */
	public boolean checkInternetConnection() {
        // Get Connectivity Manager
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 
        // Check for network connections
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
	
	}
	
	/**
	 * flag sets whether back or an outside touch can dismiss the dialog; its button both dismisses
	 * it and finishes this activity.
	 */
	public void showErrorDialogBase(String title,String message, Context context,boolean flag) {

		final Dialog ad = new Dialog(context);
		 ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
	
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText(title);
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.setCancelable(flag);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		btndialog.setVisibility(View.VISIBLE);
	       btndialog.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	    
	        	   ad.dismiss();
	        	   RegisterActivity.this.finish();
	            }
	           });
	   
			txtEr.setText(message);
            ad.show();

		}

}
