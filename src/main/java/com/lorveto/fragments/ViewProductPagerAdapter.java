/*
 * Builds one product page per entry in a set of parallel string arrays, reading each array at
 * position modulo its own length. Each page shows the product's title, description, code, options
 * and currency-converted price, plus an auto-scrolling slider of the big photo and its add-on
 * images. The page's buttons add the item to the static Utils.cartlist and save it as JSON in
 * SharedPreferences, send a wishlist request through Volley, or share the downloaded photo. The
 * view fields are reassigned each time a page is inflated, so the helper methods that use them act
 * on the last page built. addWish needs inProgess to create pDialog before showpDialog and
 * hidepDialog run.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.TouchImageView;
import com.lorveto.Util;
import com.lorveto.adapter.ImageSlideAdapter;
import com.lorveto.sliding.AutoScrollViewPager;
import com.lorveto.utils.CartItem;
import com.lorveto.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewProductPagerAdapter extends PagerAdapter {
	/**
	 * Used for inflation, toasts and preferences, and cast to FragmentActivity when a wishlist
	 * call fails, so it must be such an activity whenever that path runs.
	 */
	Context context;
	/**
	 * Per-product arrays. getCount uses productid's length, and the other arrays are read modulo
	 * their own length, so a shorter array repeats its entries instead of running out.
	 */
	String productid[];
	String name[];
	String icons[];
	String desc[];
	String price[];
	String optn[];
	String bigphoto[];
	String pcode[];
	String pmrp[];
	/**
	 * Each entry may hold several comma-separated URLs, which are shown in the slider after the
	 * big photo.
	 */
	String addon_images[];
	LayoutInflater inflater;
	/**
	 * These view fields are overwritten by every instantiateItem call, so they refer to the last
	 * page inflated and not necessarily to the page on screen.
	 */
	TextView txtTitle,txtPrice,txtDesc,txtoptn;
	ImageButton btnwish;
	TextView code;
	ProgressBar p1;
	LinearLayout l1,l2;
	ImageView imgflag;
	Button btncart,buttonshare;
	Dialog listDialog;
	/**
	 * Holds the "Error" text of the last object in a wishlist reply, which is then shown as a
	 * toast.
	 */
	protected String br;
	private TextView stock;
	protected String jsonResponse;
	/**
	 * Created only by inProgess; showpDialog and hidepDialog dereference it.
	 */
	private ProgressDialog pDialog;
	Util u= new Util();
    String TAG = "ViewProductPagerAdapter";
    private EditText editDesign;
    private AutoScrollViewPager viewPager;


	/**
	 * Stores the caller's arrays by reference, so changes to their contents appear after
	 * notifyDataSetChanged rebuilds the pages.
	 */
	public ViewProductPagerAdapter(Context context, String[] productid, String[] name, String[] icons, String[] desc, String[] price, String[] optn, String[] bigphoto, String[] pcode, String[] pmrp, String addon_images[])
	{
	this.context = context;
	this.productid=productid;
	this.name = name;
	this.icons=icons;
	this.desc=desc;
	this.price=price;
	this.optn=optn;
	this.bigphoto=bigphoto;
	this.pcode=pcode;
	this.pmrp=pmrp;
	this.addon_images=addon_images;
	}
	
	
	
	@Override
	public int getCount() {
	 // An empty productid array gives a pager with no pages.
	 return productid.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	 // instantiateItem returns the inflated root itself as the page key, so identity comparison is
	 // enough; the cast assumes that root is a RelativeLayout.
	 return view == ((RelativeLayout) object);
	}

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces the ViewPager to recreate every page on data change
            return POSITION_NONE;
        }

	@Override
	public CharSequence getPageTitle(int position) {
	// Wraps around the names, so position 5 with three names gives name[2].
	return  name[position%name.length];
	}

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.imagepageview, container, false);
        txtTitle = (TextView) itemView.findViewById(R.id.textView1);
        txtDesc = (TextView) itemView.findViewById(R.id.textView2);
        txtPrice = (TextView) itemView.findViewById(R.id.textView3);
        txtoptn = (TextView) itemView.findViewById(R.id.textView4);
        final EditText editqty = (EditText) itemView.findViewById(R.id.editqty);
        code = (TextView) itemView.findViewById(R.id.textView5);
        btncart = (Button)itemView.findViewById(R.id.button1);
        btnwish = (ImageButton)itemView.findViewById(R.id.button2);
        buttonshare= (Button)itemView.findViewById(R.id.buttonshare);
        stock= (TextView) itemView.findViewById(R.id.textStock);
        final EditText editDesign=(EditText) itemView.findViewById(R.id.editDesign);
        // Slider for this page's photos; the viewPager field is replaced by the slider of each
        // newly built page.
        viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);

		// The registered listener has empty callbacks, so page changes in the slider trigger no
		// extra work.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setInterval(4000);
		viewPager.startAutoScroll();

		// For example, bigphoto "a.jpg" and add-on "b.jpg,c.jpg" give the three URLs a.jpg, b.jpg,
		// c.jpg. An empty add-on entry leaves only the big photo, because split drops trailing
		// empty strings.
		String str_img = bigphoto[position%bigphoto.length] + "," + addon_images[position%addon_images.length];
		String url_img[] = str_img.split(",");
		ImageSlideAdapter vadapter = new ImageSlideAdapter(context, url_img);
		viewPager.setAdapter(vadapter);

		stock.setText("Quantity (meter):");
        code.setText("PRODUCT CODE: " + pcode[position%pcode.length]);
        // Puts each comma-separated option on its own line, so "S,M" shows as "S\nM\n".
        String[] optionList = (optn[position%optn.length]).split(",");
        String opt = "";
        for (String po : optionList) {
            opt = opt + po + "\n";
        }

        txtoptn.setText(opt);
        // Capture position and set results to the TextViews
        txtTitle.setText(name[position%name.length]);
        txtDesc.setText(desc[position%desc.length]);
        // The stored price is multiplied by the current currency rate before display. For example,
        // a rate of 2.0 and a price of "150" show 300 with the currency symbol. A price of "null"
        // shows 0, and is added to the cart as 0; another non-numeric price throws
        // NumberFormatException here.
        final double itemPrice= price[position%price.length].equals("null") ? 0 : Double.parseDouble(price[position%price.length]);
        double cprice= Util.getCurrencyValue()* itemPrice;
        txtPrice.setText(Util.getCurrencysymbol()+" "+ Util.decim.format(cprice));

		btncart.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

			   // Reads the final local design field captured for this page, not the field of the
			   // last page built.
			   String desno=editDesign.getText().toString();

			   Toast.makeText(context,desno,Toast.LENGTH_LONG).show();


			   // Nothing is added to the cart while the design number is empty, or while the quantity
			   // is not a whole number.
			   if(desno.length()>0) {
				   int qty;
				   // "12" gives 12; an empty or decimal entry such as "1.5" fails to parse, so the
				   // handler shows a toast and returns.
				   try { qty = Integer.parseInt(editqty.getText().toString()); }
				   catch (NumberFormatException e) {
					   Toast.makeText(context, "please type qty", Toast.LENGTH_LONG).show();
					   return;
				   }
				   // The cart stores the raw product price, not the currency-converted value shown
				   // on the page.
				   CartItem cart = new CartItem(productid[position % productid.length], name[position % name.length],
						   itemPrice, qty, desno, icons[position % icons.length]);
				   // Appends without looking for an existing entry, so adding the same product
				   // twice yields two entries in the shared list.
				   Utils.cartlist.add(cart);


				   String Key = "Key";
				   // The whole list is serialized to JSON and saved under "Key" in the private
				   // "cartpref" file, replacing the previous copy.
				   SharedPreferences shref = context.getSharedPreferences("cartpref", Context.MODE_PRIVATE);
				   shref.edit();
				   Gson gson = new Gson();
				   String json = gson.toJson(Utils.cartlist);
				   SharedPreferences.Editor editor = shref.edit();
				   // The removal is committed first and the new JSON in a second commit, so the
				   // file ends up holding the current list.
				   editor.remove(Key).commit();
				   editor.putString(Key, json);
				   editor.commit();
				   Toast.makeText(context, name[position % name.length] + " Successfully added to cart", Toast.LENGTH_SHORT).show();
			   }else{
				   Toast.makeText(context, "please type design no", Toast.LENGTH_LONG).show();
			   }
           }
       });

        btnwish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends this page's product id, captured through the final position.
               addWish(productid[position%productid.length]);
            }
        });

		buttonshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download runs off the main thread because Android does not allow network
				// access on the UI thread.
				new Thread(new Runnable() {
				@Override
				public void run() {
				try {

					// On a worker thread, downloads the full-size photo and copies it into a mutable
					// ARGB_8888 bitmap. It then inserts the copy into the MediaStore and offers it,
					// with the product name as text, through a share chooser. Any failure is only
					// printed, so the user sees no message.
					URL url = new URL(bigphoto[position%bigphoto.length]);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					Bitmap immutableBpm = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					// decodeStream returns null for data it cannot decode; copy then throws, the
					// catch below handles it, and nothing is shared.
					Bitmap mutableBitmap = immutableBpm.copy(Bitmap.Config.ARGB_8888, true);

					View view = new View(context);
					view.draw(new Canvas(mutableBitmap));

					// Saves the bitmap into the device's image gallery and returns the new entry's
					// content URI as a string.
					String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), mutableBitmap, "Nur", null);
					Uri uri = Uri.parse(path);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,name[position%name.length]);

					emailIntent.setType("image/png");
					context.startActivity(Intent.createChooser(emailIntent, "Send " + name[position%name.length] + " Via..."));
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				}).start();
			}
		});
        // Add the page view to the ViewPager
        ((ViewPager) container).addView(itemView);

        // The same view is returned as the page key that isViewFromObject and destroyItem expect.
        return itemView;
    }

	/**
	 * Shows the image full-screen in a zoomable view inside a dialog. Picasso shows a loading
	 * placeholder and falls back to the launcher icon if the load fails.
	 */
	public  void showImage(String imgUrl){
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		final Dialog dialog   = new Dialog(context,R.style.MyDialog); //Theme declared in style file
		LayoutInflater inflater   = LayoutInflater.from(context);
		// Custom dialog layout
		View  v = inflater.inflate(R.layout.photo_dialog_touch, null);
		WindowManager.LayoutParams wmd = dialog.getWindow().getAttributes();
		wmd.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmd.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.setContentView(v);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				dialog.dismiss();
			}
		});

		TouchImageView ivPreview=(TouchImageView) v.findViewById(R.id.imageView1);

		Picasso.with(context).load(imgUrl).placeholder(R.drawable.loading).error(R.drawable.ic_launcher).into(ivPreview);

		dialog.show();
		Toast.makeText(context, "Touch on Image to Zoom", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Returns null when the view does not hold a BitmapDrawable. Otherwise it writes the bitmap as
	 * a PNG with a timestamped name to the public Downloads folder and returns its file URI, or
	 * null if writing fails. PNG compression ignores the quality value.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		// Extract Bitmap from ImageView drawable
		Drawable drawable = imageView.getDrawable();
		Bitmap bmp = null;
		if (drawable instanceof BitmapDrawable){
			bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return null;
		}
		// Store image in the public Downloads directory
		Uri bmpUri = null;
		try {
			File file =  new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			bmpUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmpUri;
	}

	/**
	 * Changes only the in-memory cart; the JSON saved under "cartpref" keeps its earlier contents.
	 */
	private void removeCart(String r){

		for(int i = 0; i<Utils.cartlist.size(); i++){
			CartItem ct=Utils.cartlist.get(i);
			if(ct.getCode().toString().equals(r)){
				Utils.cartlist.remove(i);
				Log.d("cartRemove:", r);
			}
		}
	}
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
     /**
      * The product id is appended unencoded, while the email is URL-encoded. The progress dialog
      * is created and shown before the request is queued, and it is hidden in both the success and
      * the error listener.
      */
     public void addWish(String w){
		inProgess();
         String wishurl = Util.srvpath+"/addtowishlist.php?userEmail="+Uri.encode(Util.userEmail)+"&pid="+w;
		 showpDialog();
         JsonArrayRequest req = new JsonArrayRequest(wishurl,
                 new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {
                         Log.d(TAG, response.toString());

                         try{

                             jsonResponse = "";
                             // The loop keeps only the last object's "Error" value. With an empty
                             // array, br keeps its previous value.
                             for(int i=0;i<response.length();i++){
                                 JSONObject areas = (JSONObject) response.get(i);
                                 // getString throws when a key is missing, which sends the reply
                                 // to the catch block and the no-internet screen.
                                 String id = areas.getString("StatusID");
                                 // use getString() to retrieve String data
                                 br=areas.getString("Error");
                                Log.d("StatusID",areas.getString("Error"));

                             }
                             Toast.makeText(context, br , Toast.LENGTH_SHORT).show();
                         }catch(Exception e){
                             e.printStackTrace();
                             NointernetFragment.show((FragmentActivity) context);

                         }
                         // Runs after both the success and the failure path of the parse, so the
                         // dialog does not stay up.
                         hidepDialog();
                     }
                 }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 VolleyLog.d(TAG, "Error: " + error.getMessage());
                 NointernetFragment.show((FragmentActivity) context);
                 hidepDialog();


             }
         });
         // Volley delivers both listeners on the main thread, so they can touch views and dialogs
         // directly.
         AppController.getInstance().addToRequestQueue(req);
     }

	/**
	 * If any cart entry's code equals c, relabels the last-built page's cart button as a red
	 * "Remove From Cart"; no branch here restores the original label.
	 */
	public void setcartbtn(String c){
        Log.d("sccart", c);

		for(int i = 0; i<Utils.cartlist.size(); i++){
			CartItem ct=Utils.cartlist.get(i);
            Log.d("cartitem",ct.getCode());
			if(ct.getCode().toString().equals(c)){
				btncart.setText("Remove From Cart");
                btncart.setBackgroundResource(R.drawable.redbutton);
                Log.d("ifsccart", c);
			}


		}
	}

	/**
	 * Linear scan of the shared cart that returns true on the first matching code; an empty cart
	 * gives false.
	 */
	public boolean checkCart(String c){
		for(int i = 0; i<Utils.cartlist.size(); i++){
			CartItem ct=Utils.cartlist.get(i);
			Log.d("cartitem",ct.getCode());
			if(ct.getCode().toString().equals(c)){
                return true;
            }

		}
        return false;
	}
    /**
     * o lists comma-separated size-price pairs. "S-100,L-150" offers two rows, and picking "L-150"
     * adds an item with size "L", price 150.0 and quantity parsed from q. Unlike the page button,
     * this does not save the cart to preferences, and p is only logged.
     */
    public void addCart(String r, final String n, String p,String q,String o,String j){
        Log.d("cart:", r);
        String val=null;
        Log.d("val", p);

        String string = o;
        String[] strArray = string.split(",");
        System.out.println("String converted to String array" + val);
        final String[] options = new String[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            System.out.println(strArray[i]);
            options[i]=strArray[i];
        }
        final String pr=r;
        final String pn=n;
        final String pq=q;
        final String pj=j;
        // The field is replaced on each call, and the click handler cancels whichever dialog the
        // field holds at click time.
        listDialog = new Dialog(context);
        listDialog.setTitle("Select Size-Price:");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.listoptiondialog, null, false);
        listDialog.setContentView(v);
       listDialog.setCancelable(true);
        ListView list1 = (ListView)listDialog.findViewById(R.id.listview);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>adapter, View viewClicked, int position, long id) {
                String sl=options[position];
                if (sl.contains("-")) {
                    String[] parts = sl.split("-");
                    String size = parts[0];
                    double sizePrice = Double.parseDouble(parts[1]);

                    CartItem cart=new CartItem(pr,pn,sizePrice,Integer.parseInt(pq),size,pj);
                    Utils.cartlist.add(cart);

                    Toast.makeText(context, pn+" Successfully added to cart" , Toast.LENGTH_SHORT).show();
                    listDialog.cancel();
                } else {
                    // A row without "-" throws from the click handler. A non-numeric price or
                    // quantity also throws, through the parse calls above.
                    throw new IllegalArgumentException("String " + sl +
                            " does not contain -");
                }
            }
        });
        list1.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, options));
       listDialog.show();

    }
	
	/**
	 * Fetches one product's details, showing l1 and hiding l2 until a reply or an error arrives.
	 * The values come from the last object in the array, and the price is shown as received,
	 * without the currency conversion used in instantiateItem.
	 */
	public void downloadAreas(String s) {
			
		
		 String urlJsonArry = u.getSrvpath()+"getProductInfo.php?userEmail="+Uri.encode(Util.userEmail)+"&prid="+s;
		    
		    l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.GONE);
			JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							Log.d(TAG, response.toString());
							
							String productImage="";
							String productName="";
							String productDescription="";
							String productPrice="";
							try {
								for(int i=0;i<response.length();i++){
									JSONObject areas = (JSONObject) response.get(i);
									// use getString() to retrieve String data
									productImage=areas.getString("productimage");
									productName=areas.getString("productName");
									productDescription=areas.getString("productDescription");
									productPrice=areas.getString("productPrice");
									
								}
								txtTitle.setText(productName);
								txtDesc.setText(productDescription);
								txtPrice.setText(productPrice);
								Picasso.with(context).load(productImage).into(imgflag);
								
							} catch (Exception e) {
								e.printStackTrace();
								
							}
							// Runs after the parse whether or not it failed, so the content layout
							// returns even on malformed data.
							l1.setVisibility(View.GONE);
							l2.setVisibility(View.VISIBLE);
							

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("Pager", "Error: " + error.getMessage());
							l1.setVisibility(View.GONE);
							l2.setVisibility(View.VISIBLE);

						}
					});
			AppController.getInstance().addToRequestQueue(req);
		}

	/**
	 * Each call makes a new dialog without showing it; showpDialog is what displays it.
	 */
	public void inProgess(){
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}
	private void showpDialog() {
		// The isShowing check keeps a repeated call from showing the same dialog twice.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Attached to every page's slider; all three callbacks do nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}
}
