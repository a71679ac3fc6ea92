/*
 * Lets the user add an item to the shared cart by typing its code, quantity and option, and links
 * to the cart, wishlist and product search. Saving checks the three fields, appends a cart item to
 * the static list in Utils and writes the whole list as JSON into shared preferences, so the
 * stored copy matches the in-memory list after each save. Submitting the search field opens a
 * product list for the query, and the menu items swap other fragments into the same container with
 * a back stack entry. The logout dialog deletes the local database and application data, then
 * relaunches the app.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.utils.CartItem;
import com.lorveto.utils.Utils;

import java.io.File;

/**
 * All navigation replaces R.id.content_frame and names the back stack entry after the activity
 * class, so Back returns to this screen.
 */
public class QuickOrderFragment extends Fragment {

    /**
     * Inputs read by SaveData: item code, quantity and option.
     */
    EditText dcode,dqty,doption;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Quick Order");
        container.removeAllViews();
        View rootView;
        rootView = inflater.inflate(R.layout.directorder, container,false);

        dcode=(EditText) rootView.findViewById(R.id.dcode);
        dqty= (EditText) rootView.findViewById(R.id.dqty);
        doption= (EditText) rootView.findViewById(R.id.doption);

        Button placeorder=(Button) rootView.findViewById(R.id.placeorder);
        placeorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Place order opens the cart screen without saving the current inputs; only
                // button1 adds them to the cart.
                String backStateName = getActivity().getClass().getName();
                Fragment newFragment = new MyCartFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment);
                transaction.addToBackStack(backStateName);
                transaction.commit();

            }
        });

        Button btnRegister =(Button) rootView.findViewById(R.id.button1);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveData();
            }
        });

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * On confirm, the database is removed by file path and by deleteDatabase, the activity is
     * finished, application data is cleared, and the launch intent is started with CLEAR_TOP to
     * begin again. Any exception is only printed, and the dialog stays open. The second button
     * just dismisses the dialog.
     */
    protected void logout() {
        final Dialog ad = new Dialog(getActivity());
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog2btn);
        Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
        Button btndialog2 = (Button) ad.findViewById(R.id.btnClose);
        TextView txtEr = (TextView) ad.findViewById(R.id.msg);
        TextView txtTit = (TextView) ad.findViewById(R.id.title);
        txtTit.setText("  Logout");
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        txtEr.setText("Do You Want to Logout & Exit?");
        btndialog.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    File file = new File("/data/data/"+ "com.lorveto"+ "/databases/" + "Ddb");
                    // File.delete returns false instead of throwing when the file is absent, so
                    // the deleteDatabase call after it still runs.
                    file.delete();
                    getActivity().deleteDatabase("Ddb");
                    getActivity().finish();
                    AppController.getInstance().clearApplicationData();
                    // getLaunchIntentForPackage can return null; addFlags would then throw, and
                    // the catch below only prints it.
                    Intent i = getActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();

                }
            }
        });
        btndialog2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ad.dismiss();

            }
        });
        ad.show();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    /**
     * Checks code, quantity and option in that order and stops at the first empty one; the
     * quantity must then parse as an int. Returns true only after the item has been added and
     * saved.
     */
    public boolean SaveData()
    {
        // custom dialog
        final Dialog ad = new Dialog(getActivity());
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.erdialog);
        Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
        TextView txtEr = (TextView) ad.findViewById(R.id.msg);
        TextView txtTit = (TextView) ad.findViewById(R.id.title);
        txtTit.setText("  Feedback");
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btndialog.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        boolean status=false;
        if(dcode.getText().length() == 0)
        {
            txtEr.setText("code");
            ad.show();
            dcode.requestFocus();
            status=false;
        }
        else if(dqty.getText().length() == 0)
        {
            txtEr.setText("Please Type qty");
            ad.show();
            dqty.requestFocus();
            status=false;
        }
        else if(doption.getText().length() == 0)
        {
            txtEr.setText("Please Type option");
            ad.show();
            doption.requestFocus();
            status=false;
        }
        else
        {
            int dqty1;
            // parseInt accepts a sign, so "12" gives 12 and "0" or "-2" pass through unchanged.
            // Text such as "1.5" or "12a" throws, and the prompt is shown again.
            try { dqty1=Integer.parseInt(dqty.getText().toString()); }
            catch (NumberFormatException e) {
                txtEr.setText("Please Type qty");
                ad.show();
                dqty.requestFocus();
                return false;
            }
            // The code fills both the first and second arguments and 1.00 the third. Entering the
            // same code twice adds two separate items, because the list is only appended to.
            CartItem cart=new CartItem(dcode.getText().toString(),dcode.getText().toString(),1.00,dqty1,doption.getText().toString(),"http://www.shop.example/logo1.png");
            // Utils.cartlist is static, so the item is visible to any screen that reads the list,
            // such as the cart.
            Utils.cartlist.add(cart);
            String Key = "Key";
            SharedPreferences shref = getActivity().getSharedPreferences("cartpref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = shref.edit();
            Gson gson = new Gson();
            // The whole list is serialized, so the stored value holds every item added so far, not
            // just this one.
            String json = gson.toJson(Utils.cartlist);
            SharedPreferences.Editor editor1 = shref.edit();
            // The removal is committed on its own before the new string is put and committed.
            // After both writes, "Key" holds the new JSON.
            editor1.remove(Key).commit();
            editor1.putString(Key, json);
            editor1.commit();
            // The success message is shown in the same dialog used for the prompts.
            txtEr.setText(dcode.getText().toString()+" Successfully added to order");
            ad.show();
            status = true;
        }
        return status;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);


        SearchView searchView =  (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchPlate = (EditText)searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.white));
        // Query submissions are routed to OnQuerySearchView, which opens the product list.
        searchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        // searchCheck is reset each time the menu is built; selecting the search item sets it.
        searchCheck=false;
    }
    private boolean searchCheck;
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d("Search Value",query);
            String backStateName = getActivity().getClass().getName();
            Fragment newFragment = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", query );
            bundle.putString("argCategoryName", query );
            bundle.putString("argCategoryType", "search" );
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            transaction.addToBackStack(backStateName);
            transaction.commit();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if(searchCheck){

            }
            // Returning false leaves each text change to SearchView's default handling.
            return false;
        }
    };
    /**
     * Returns true for any item, matched or not, marking the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_add:
                String backStateName = getActivity().getClass().getName();
                Fragment newFragment = new MyCartFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment);
                transaction.addToBackStack(backStateName);
                transaction.commit();
                break;
            case R.id.menu_wish:
                String backStateName1 = getActivity().getClass().getName();
                Fragment newFragment1 = new WishListProductsFragment();
                FragmentTransaction transaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                transaction1.replace(R.id.content_frame, newFragment1);
                transaction1.addToBackStack(backStateName1);
                transaction1.commit();
                break;
            case R.id.menu_search:
                // Choosing search only sets the flag; typing and submitting are handled by the
                // search view's listener.
                searchCheck = true;
                break;

            default:
                break;
        }
        return true;
    }
}
