/*
 * Collects a product code, a quantity and an option and turns them into a CartItem. A tap on the
 * button runs SaveData, which checks the three fields in order and reports the first empty one in
 * a dialog. Only after that does it parse the quantity and build the item. changeFonts can apply a
 * bundled font across a view tree by walking it recursively.
 */
package com.lorveto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorveto.utils.CartItem;

import java.util.ArrayList;
import java.util.List;

public class DirectOrderActivity extends AppCompatActivity {

    EditText dcode;
    EditText dqty;
    EditText doption;
    public String customerName;
    public String customerEmail;
    public String customerPassword;
    public String customerContact;
    public String customerAddress;
    String strStatusID;
    String strError;
    private String mememail;
    private ProgressDialog pDialog;
    private Spinner spinner;
    public String selectedItem;
    List<String> list = new ArrayList<>();
    Context context=this;
    long id;
    public AlertDialog.Builder ad;
    AlertDialog.Builder alertDialogBuilder;
    Util u=new Util();
    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    ProgressDialog mProgressDialog;
    double lat1;
    double long1;
    LocationManager locationManager;
    LocationListener locationListener ;

    String networkCountryISO;
    String SIMCountryISO;
    String SIMSerialNumber;
    String softwareVersion;
    String voiceMailNumber;
    String strphoneType;
    String IMEINumber;
    String subscriberID;
    boolean isRoaming;
    String regId;
    String possibleEmail;
    protected static final String TAG = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.directorder);


        // On API 10 and above, every thread-policy check is lifted, so disk or network work on the
        // main thread is not flagged.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        dcode=(EditText)findViewById(R.id.dcode);
        dqty=(EditText)findViewById(R.id.dqty);
        doption=(EditText)findViewById(R.id.doption);
        Button btnRegister=(Button)findViewById(R.id.button1);




            btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SaveData();

                }
            });
        }



    /**
     * Reuses one dialog both for each error and for the success message. It returns true only when
     * the quantity parsed and an item was built.
     */
    public boolean SaveData(){
        final Dialog ad = new Dialog(context);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ad.setContentView(R.layout.erdialog);
        final Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
        final TextView txtEr = (TextView) ad.findViewById(R.id.msg);
        final TextView txtTit = (TextView) ad.findViewById(R.id.title);
        txtTit.setText("  Feedback");
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btndialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        // Only emptiness is tested, so a field holding just spaces passes this check and the ones
        // below.
        if(dcode.getText().length()==0){
            txtEr.setText("code");
            ad.show();
            dcode.requestFocus();
        }
        else if(dqty.getText().length()==0){
            txtEr.setText("Please Type qty");
            ad.show();

            dqty.requestFocus();
        }
        else if(doption.getText().length()==0){
            txtEr.setText("Please Type option");
            ad.show();
            doption.requestFocus();
        }

        else {
            // A qty that is not a whole number in int range, such as "2.5" or "3000000000", is
            // asked for again.
            int dqty1;
            // Negative or zero quantities such as "-3" or "0" parse without error and pass through
            // unchanged.
            try { dqty1= Integer.parseInt(dqty.getText().toString()); }
            catch (NumberFormatException e) {
                txtEr.setText("Please Type qty");
                ad.show();
                dqty.requestFocus();
                return false;
            }
            // The code text is passed as both of the first two arguments, with 0.0 as the third,
            // the parsed quantity, the option text and an empty string last.
            new CartItem(dcode.getText().toString(),dcode.getText().toString(),0.0,dqty1, doption.getText().toString(),"");
            txtEr.setText("Success fully added to order");
            ad.show();
            return true;

        }

        // Reached after any of the three empty-field branches, each of which has already shown its
        // dialog and focused its field.
        return false;
        }






    /**
     * Loads the font asset again on each call, including each recursive call. Because Button and
     * EditText extend TextView, the first instanceof test matches them too, so recursion descends
     * only into ViewGroups that are not TextViews.
     */
    public void changeFonts(ViewGroup root) {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTypeface(tf);
            }
            else if(v instanceof Button){
                Button b=(Button)v;
                b.setTypeface(tf);
            }
            else if(v instanceof EditText){
                EditText eb=(EditText) v;
                eb.setTypeface(tf);
            }
            else if (v instanceof ViewGroup)
                changeFonts((ViewGroup)v);
        }
    }

}
