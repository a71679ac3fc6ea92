/*
 * Shows a grid of products fetched as a JSON array from a server endpoint picked by the fragment's
 * arguments: a category, a search term or the wish list. onCreate builds the request URL.
 * onCreateView prepares a progress dialog and queues a Volley request. The response fills parallel
 * string arrays where index i is the same product in every array, and createCategoryTabs then
 * binds the grid. The adapter and the item click handler read those shared arrays directly, and
 * the options menu swaps in the cart, the wish list or a new search instance of this fragment.
 */
package com.lorveto.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFragment extends Fragment {

    private GridView photoGrid;
    private CharSequence mTitle;
    private int mPhotoSize, mPhotoSpacing;
    private ImageAdapter imageAdapter;
    /**
     * Each instance keeps its own list. They start empty so getCount() is 0 until data arrives.
     */
    String[] CONTENT=new String[]{};
    /**
     * Starts empty like CONTENT and is replaced by an array of the response's length.
     */
    String[] ICONS=new String[]{};
    String[] PRODUCTID=new String[]{};
    /**
     * These arrays stay null until the first successful response, and nothing reads them before
     * createCategoryTabs runs.
     */
    protected String[] PRODUCTDESC;
    protected String[] PRODUCTPRICE;
    protected String[] PRODUCTIMAGE;
    protected String[] PRODUCTOPTIONS;
    protected String[] PRODUCTCODE;
    protected String[] PRODUCTMRP;
    protected String[] PRODUCTADD;
    String[] Categorytab;
    /**
     * Instance used only for getSrvpath, the base of every request URL.
     */
    Util u=new Util();
    protected String TAG="Category";
    String urlJsonArry;
    String argCategoryId,argCategoryName;
    TextView textFound;
    private ProgressDialog pDialog;
    /**
     * Set true when the search item is pressed and reset to false each time the menu is built.
     */
    private boolean searchCheck;
    String jsonResponse;
    private String argCategoryType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object and its arrays across configuration changes, though each new
        // view still queues a fresh request.
        setRetainInstance(true);
        // Clears whatever views the container still holds before the new layout is inflated.
        container.removeAllViews();
        View rootView = inflater.inflate(R.layout.products_fragment, container, false);
        textFound=(TextView)rootView.findViewById(R.id.textFound);
        // Must run before downloadAreas, because showpDialog dereferences pDialog.
        inProgess();
        downloadAreas();
        // Volley delivers the response on the main thread only after this method returns, so
        // photoGrid and imageAdapter are set by the time createCategoryTabs uses them.
        imageAdapter = new ImageAdapter();
        photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
        return rootView;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires "argCategoryName" and "argCategoryType", and "argCategoryId" for "cat" and
        // "search". Only the types "cat", "search" and "wish" set urlJsonArry.
        Bundle bundle = this.getArguments();
        argCategoryId = bundle.getString("argCategoryId");
        argCategoryName = bundle.getString("argCategoryName");
        argCategoryType = bundle.getString("argCategoryType");
        if(argCategoryType.equals("cat")) {
            // The category id goes into the query unencoded, while the search term below is
            // encoded, so "red shoes" becomes search=red%20shoes.
            urlJsonArry = u.getSrvpath() + "getProducts.php?userEmail=" + Uri.encode(Util.userEmail) + "&catid=" + argCategoryId;
        } else if(argCategoryType.equals("search")) {
            urlJsonArry=u.getSrvpath()+"getSearchProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
        } else if(argCategoryType.equals("wish")) {
            urlJsonArry = u.getSrvpath() + "getWishList.php?userEmail=" + Uri.encode(Util.userEmail);
        }
        Log.d("url", urlJsonArry);

    }

    /**
     * Shows the dialog, then queues a GET for urlJsonArry on the app-wide request queue. Success
     * parses the array and binds the grid. A network error shows NointernetFragment and hides the
     * dialog.
     */
    public void downloadAreas(){
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            jsonResponse = "";
                            // Every array is reallocated to the response length on each reply, so
                            // all ten keep the same length and stay aligned by index.
                            CONTENT = new String[response.length()];
                            ICONS = new String[response.length()];
                            PRODUCTID = new String[response.length()];
                            PRODUCTDESC = new String [response.length()];
                            PRODUCTPRICE = new String [response.length()];
                            PRODUCTIMAGE = new String [response.length()];
                            PRODUCTMRP = new String [response.length()];
                            PRODUCTADD= new String [response.length()];
                            PRODUCTOPTIONS = new String [response.length()];
                            PRODUCTCODE = new String [response.length()];

                            // getString throws if an element lacks any of these keys, and a
                            // non-object element fails the cast. Either way the catch runs and
                            // createCategoryTabs is skipped, so the grid is never bound.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject areas = (JSONObject) response
                                        .get(i);

                                CONTENT[i] = areas.getString("productName");
                                ICONS[i] = areas.getString("productthumb");
                                PRODUCTID[i] = areas.getString("productId");
                                PRODUCTDESC[i] = areas.getString("productDescription");
                                PRODUCTPRICE[i] = areas.getString("productPrice");
                                PRODUCTIMAGE[i] = areas.getString("productimage");
                                PRODUCTOPTIONS[i] = areas.getString("productOptions");
                                PRODUCTCODE[i] = areas.getString("productCode");
                                PRODUCTMRP[i] = areas.getString("productQty");
                                PRODUCTADD[i] = areas.getString("addon_images");
                            }
                            createCategoryTabs();
                        }catch (Exception e){
                            e.printStackTrace();
                            NointernetFragment.show(getActivity());
                            hidepDialog();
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
     * An empty result still gets the adapter. Its count is then 0 and the grid stays empty under
     * the animated "No Products Found" text.
     */
    protected void createCategoryTabs() {
        if(CONTENT.length==0){
            textFound.setVisibility(View.VISIBLE);
            textFound.setText("No Products Found For "+argCategoryName);
            Animation animaton= AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);
            animaton.setDuration(500);
            textFound.startAnimation(animaton);
        }
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Each click adds a back-stack entry named after the activity class, so Back
                // returns to this grid.
                String backStateName =  getActivity().getClass().getName();
                ProductViewFragment newFragment = new ProductViewFragment();
                Bundle args = new Bundle();
                args.putString("argName", argCategoryName);
                // The whole set of arrays goes to ProductViewFragment along with the tapped index,
                // so the detail screen receives every product, not just one.
                args.putStringArray("content", CONTENT);
                args.putStringArray("icons", ICONS);
                args.putStringArray("produclist", PRODUCTID);
                args.putStringArray("desc", PRODUCTDESC);
                args.putStringArray("price", PRODUCTPRICE);
                args.putStringArray("optn", PRODUCTOPTIONS);
                args.putStringArray("bigphoto", PRODUCTIMAGE);
                args.putStringArray("pcode", PRODUCTCODE);
                args.putStringArray("pmrp", PRODUCTMRP);
                args.putStringArray("addon_images", PRODUCTADD);
                args.putInt("prodPosition", position);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment);
                transaction.addToBackStack(backStateName);
                transaction.commit();
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog if the view goes away while a request is still pending.
        hidepDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the dialog but does not show it. Since it cannot be cancelled, the back key won't
     * close it and only hidepDialog does.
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
     * Has no data of its own and reads the outer fragment's arrays at bind time, so getCount
     * follows whatever CONTENT holds.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private RelativeLayout.LayoutParams mImageViewLayoutParams;
        public ImageAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself instead of a product, and getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View view = convertView;
            if (view == null) {
                // Passing null as the parent means the root layout params in photo_item are not
                // applied.
                view = mInflater.inflate(R.layout.photo_item, null);
            }
            ImageView cover = (ImageView) view.findViewById(R.id.cover);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView price = (TextView) view.findViewById(R.id.price);
            double cprice;
            int displaywidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            // All arrays share CONTENT's length and position is below getCount, so the modulo
            // leaves the index unchanged: with 5 products, position 3 reads index 3. getView is
            // not called when the count is 0, so the modulo never divides by zero.
            Picasso.with(getActivity()).load(ICONS[position % ICONS.length]).placeholder(R.drawable.loading).into(cover);
            title.setText(CONTENT[position % CONTENT.length]);
            // A price of "null" shows 0. Otherwise the shown price is the currency factor times the
            // stored price, so "200" with a factor of 0.5 shows 100.0 in Util.decim's format.
            if(PRODUCTPRICE[position % PRODUCTPRICE.length].toString().equals("null")){
                cprice=0;
            }else {
                // Any value other than "null" that is not numeric makes parseDouble throw here,
                // because nothing catches it.
                cprice=Util.getCurrencyValue() * Double.parseDouble(PRODUCTPRICE[position % PRODUCTPRICE.length]);
            }
            price.setText(Util.getCurrencysymbol()+" "+Util.decim.format(cprice));
            // Every bind replays the push-up animation, including recycled cells reached by
            // scrolling.
            Animation animaton= AnimationUtils.loadAnimation(getActivity(), R.anim.pushupin);
            animaton.setDuration(500);
            view.startAnimation(animaton);
            return view;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().setTitle("Products");
        // This call overwrites "Products", so the category or search name is the title that stays.
        getActivity().setTitle(argCategoryName);
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        // Makes the hint white in the SearchView's own text field, found by its internal id.
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        searchCheck=false;
    }

    /**
     * On submit, a new ProductsFragment of type "search" replaces this one, with the query as both
     * id and name. Its onCreate then encodes the name into the search URL. Returning false lets
     * the SearchView also run its default submit handling.
     */
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String arg0) {

            //For product fragment
            Log.d("Search Value",arg0);
            String backStateName =  getActivity().getClass().getName();
            ProductsFragment newFragment = new ProductsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("argCategoryId", arg0);
            bundle.putString("argCategoryName", arg0);
            bundle.putString("argCategoryType","search");
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            transaction.addToBackStack(backStateName);
            transaction.commit();

            return false;
        }
        @Override
        public boolean onQueryTextChange(String arg0) {
            if(searchCheck){

            }
            return false;
        }
    };
    /**
     * Each handled item replaces content_frame and adds a back-stack entry, so Back returns here.
     * The default branch also returns true, so every other item counts as handled too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menu_add:
                String backStateName0 =  getActivity().getClass().getName();
                MyCartFragment newFragment0 = new MyCartFragment();
                FragmentTransaction transaction0 = getActivity().getSupportFragmentManager().beginTransaction();
                transaction0.replace(R.id.content_frame, newFragment0);
                transaction0.addToBackStack(backStateName0);
                transaction0.commit();
                return true;
            case R.id.menu_wish:
                String backStateName = getActivity().getClass().getName();
                WishListProductsFragment newFragment = new WishListProductsFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, newFragment);
                transaction.addToBackStack(backStateName);
                transaction.commit();
                return true;
            case R.id.menu_search:
                // Only records that the search field was opened; the query itself is handled by
                // OnQuerySearchView.
                searchCheck=true;
                return true;
            default:
                return true;

        }

    }
}
