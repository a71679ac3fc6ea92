/*
 * Shows and edits the logged-in customer's name, contact number and address, and keeps the server
 * and a local database in step. When the activity is created, the fragment reads the login email
 * from the local database, posts it to the customer-info endpoint and fills the three fields from
 * the reply. The save button checks connectivity and the fields before it posts the edits. An
 * update reply with status "1" also updates the local record. Each update reply that reaches the
 * success listener ends with a result dialog and a fresh info request. Replies pass between steps
 * through instance fields rather than parameters.
 */
package com.lorveto.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;
import com.lorveto.localDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Volley listener stores its reply in fields and then calls a follow-up method that reads
 * them, so each group of fields belongs to one kind of request.
 */
public class ProfileUpdateFragment extends Fragment {
    private TextView txtUsername;
    EditText txtName,txtContact,txtAddress;
    /**
     * mememail is set by getInternalDataUser and sent as userEmail on update and as strUser on
     * lookup, so getInternalDataUser must run before either request is built.
     */
    private String memname,mememail,memtTone,memAddress,memContact,memtype;
    Button notifCount;
    private ProgressDialog pDialog;
    private Spinner spinNotif;
    AlertDialog.Builder alertDialogBuilder;
    public AlertDialog.Builder ad;
    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    ProgressDialog mProgressDialog;
    long id;
    /**
     * Status and message of the last update reply, written by the update listener and read by
     * showResult; only status "1" counts as success.
     */
    String strStatusID,strError;
    /**
     * Results of the last info lookup, written by GetCustomerInfoAsync's listener and read by
     * getServerDataUser.
     */
    public String strStatusIDInfoAsync,strErrorInfoAsync,customerEmail=null, customerName=null, customerContact=null,customerAddress=null, customerVAT;
    EditText txtUser,txtVAT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Profile");
        // The container is emptied before inflating; inflate with attachToRoot false leaves adding
        // the returned view to the fragment manager.
        container.removeAllViews();
        View rootView = inflater.inflate(R.layout.profileupdate, container, false);

        txtUsername = (TextView) rootView.findViewById(R.id.txtUsername);
        txtName = (EditText) rootView.findViewById(R.id.txtName);
        txtContact= (EditText) rootView.findViewById(R.id.txtContact);
        txtAddress= (EditText) rootView.findViewById(R.id.txtAddress);

        Button btnRegister=(Button) rootView.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveData();
            }
        });



        // FILL_PARENT and MATCH_PARENT are the same constant, so the root fills its parent in both
        // directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Checks run in order and stop at the first failure: network, then name, contact and address.
     * Since only length is tested, text made of spaces counts as filled. Returns true only when
     * the update request has been queued, not when the server has accepted it.
     */
    public boolean SaveData()
    {
        // custom dialog
        final Dialog ad = new Dialog(getActivity());
        // The dialog is built on every call but shown only by a field check; the network case uses
        // showErrorDialogBase instead.
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);
        Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
        TextView txtEr=(TextView) ad.findViewById(R.id.msg);
        TextView txtTit=(TextView) ad.findViewById(R.id.title);
        txtTit.setText("  Update Profile");
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btndialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        boolean status=false;
        if (!checkInternetConnection())
        {
            String neter="Network Error";
            String message="Device Does Not Have Working Internet, Please Check the Internet Setting";
            showErrorDialogBase(neter,message,true);
            status = false;

        }
        else if(txtName.getText().length() == 0)
        {
            txtEr.setText("Please Type Name");
            ad.show();
            txtName.requestFocus();
            status=false;
        }
        else if (txtContact.getText().length() == 0)
        {
            txtEr.setText("Please Type Contact Number");
            ad.show();
            txtContact.requestFocus();
            status = false;
        }

        else if (txtAddress.getText().length() == 0)
        {
            txtEr.setText("Please Type Contact Address");
            ad.show();
            txtAddress.requestFocus();
            status = false;
        }
        else
        {
            // True here means only queued; the outcome arrives later through the listener and
            // showResult.
            UpdateUserProfileAsync();
            status = true;
        }
        return status;
    }

    /**
     * Posts the edited fields to the update endpoint. A reply that is not JSON, or lacks StatusID
     * or Error, is treated as status "0" with a generic message, and showResult runs either way.
     * Network or HTTP failures skip showResult and only show an error dialog.
     */
    public void UpdateUserProfileAsync(){

        String postUrl = Util.srvpath + "updateCustProfile.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response){
                // Volley can deliver a reply after the fragment is detached; without an activity
                // the dialogs and local database calls further on cannot be created, so the reply
                // is dropped.
                if (getActivity() == null) return;
                Log.d("RESPLOGIN",response);
                Log.d("RSCNFM", response);
                try
                {
                    JSONObject c = new JSONObject(response);
                    // org.json getString throws when a key is absent, so a reply such as
                    // {"StatusID":"1"} with no Error key lands in the catch and becomes status
                    // "0".
                    strStatusID  = c.getString("StatusID");
                    strError= c.getString("Error");
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    strStatusID = "0";
                    strError = "Error,Please Try Again";
                }
                showResult();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                showErrorDialogBase("Profile Update","Error,Please Try Again",true);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("devid", "00");
                params.put("txtName", txtName.getText().toString());
                params.put("txtContact", txtContact.getText().toString());
                params.put("txtAddress", txtAddress.getText().toString());
                // The profile being changed is identified by the email read from the local
                // database, not by any on-screen field.
                params.put("userEmail", mememail);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Copies entries 1, 3 and 6 of the stored user row into email, name and tone, so the array
     * must hold at least seven entries. If SelectData returns null, the earlier mememail is kept
     * and still written to the label and Util.userEmail. On a first call, string concatenation
     * would then show the text "null".
     */
    public void getInternalDataUser()
    {
        localDb myDb= new localDb(getActivity());
        String[] arrData = myDb.SelectData("3");
        if (arrData != null)
        {
            mememail = arrData[1].toString();
            memname = arrData[3].toString();
            memtTone = arrData[6].toString();

            Log.d("mememail",mememail);
            Log.d("memname",memname);
        }
        txtUsername.setText("Your Login Id is \n"+mememail);
        Util.userEmail=mememail;
    }

    /**
     * Creates the non-cancelable progress dialog; showpDialog and hidepDialog dereference pDialog,
     * so this must run before either of them.
     */
    public void inProgess() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }
    private void showpDialog() {
        // The isShowing test makes a repeated show or hide call do nothing extra.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Looks up the customer by mememail and hands the parsed fields to getServerDataUser. A
     * missing key makes getString throw, so the status drops to "0" while fields read before that
     * key keep their new values. getServerDataUser ignores those values because it copies them
     * only on status "1".
     */
    public void GetCustomerInfoAsync()
    {

        String postUrl = Util.srvpath + "getCustInfo.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response){
                if (getActivity() == null) return;
                Log.d("RESPLOGIN",response);
                Log.d("RSCNFM", response);
                try
                {
                    JSONObject c = new JSONObject(response);
                    strStatusIDInfoAsync  = c.getString("StatusID");
                    strErrorInfoAsync = c.getString("Error");
                    customerEmail = c.getString("userLogin");
                    customerName = c.getString("userName");
                    customerContact= c.getString("userMobile");
                    customerAddress= c.getString("userAddress");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    strStatusIDInfoAsync = "0";
                    strErrorInfoAsync = "Error,Please Try Again";
                }
                // Called after a parse failure too, so the user still sees the fallback message.
                getServerDataUser();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                showErrorDialogBase("Profile","Error,Please Try Again",true);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();

                params.put("strUser", mememail);

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * On status "1", the local record gets the same three values that were posted, and
     * getInternalDataUser then refreshes mememail and the label. The dialog shows the server's
     * Error text for success and failure alike. GetCustomerInfoAsync then reloads the form from
     * the server, so the fields show what was actually stored.
     */
    public void showResult()
    {
        if ("1".equals(strStatusID))
        {
            localDb db = new localDb(getActivity());
            db.UpdateMemberData(txtName.getText().toString(),txtContact.getText().toString(),txtAddress.getText().toString());

            getInternalDataUser();
        }
        showErrorDialogBase("Profile Update",strError,true);
        GetCustomerInfoAsync();
    }
    /**
     * On status "1", the three fields are overwritten with server values; any other status keeps
     * what the user typed and shows the server's message.
     */
    public void getServerDataUser()
    {
        if ("1".equals(strStatusIDInfoAsync))
        {
            txtName.setText(customerName);
            txtContact.setText(customerContact);
            txtAddress.setText(customerAddress);
        }
        else
        {
            showErrorDialogBase("Profile",strErrorInfoAsync,true);
        }

    }
    /**
     * Each call creates a new dialog from the erdialog layout with the given title and message,
     * and its button only dismisses it; flag is not read.
     */
    public void showErrorDialogBase(String title,String message,boolean flag)
    {
        // custom dialog
        final Dialog ad = new Dialog(getActivity());
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);
        Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
        TextView txtEr = (TextView) ad.findViewById(R.id.msg);
        TextView txtTit = (TextView) ad.findViewById(R.id.title);
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        txtTit.setText(title);

        btndialog.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                ad.dismiss();

            }
        });
        txtEr.setText(message);
        ad.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the options menu makes onCreateOptionsMenu run. The local read comes before the
        // lookup because GetCustomerInfoAsync posts mememail.
        setHasOptionsMenu(true);
        getInternalDataUser();
        GetCustomerInfoAsync();
    }



    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. With no active network, getActiveNetworkInfo returns null and the result is
     * false.
     */
    public boolean checkInternetConnection()
    {
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item1 = menu.findItem(R.id.menu_add);
        MenuItem item2 = menu.findItem(R.id.menu_search);
        // On this screen the add item stays visible and search is hidden, though the search view's
        // hint and hint colour are still set.
        item1.setVisible(true);
        item2.setVisible(false);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchPlate = (EditText)searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.white));
    }

}
