/*
 * Shows the notifications stored in the local database as a list of dates and descriptions.
 * showNotifications reads every row into MyArrList, and that list backs the list adapter, the
 * item-click dialog, the swipe toasts and the long-press delete menu. Each of these looks entries
 * up by their adapter position. A successful delete calls showNotifications again, which rebuilds
 * the list and its adapter. The action bar offers cart and wish-list screens, and a search that
 * opens a product listing for the submitted query.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorveto.R;
import com.lorveto.localDb;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationList extends Fragment {
	TextView txtMsg;
	/**
	 * One map per notification row, keyed notId, notText, notDesc, notType, notDate and notWeb. It
	 * is replaced, not cleared, on each reload.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	ListView listView1;
	/**
	 * Swipe limits in pixels (distance and off-path drift) and pixels per second (velocity),
	 * checked in onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private boolean searchCheck;

	public NotificationList() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		getActivity().setTitle("Notifications");
		// Empties the container before the new layout is inflated into it. Inflating with
		// attachToRoot false leaves adding the returned view to the fragment manager.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.listnotification, container,
				false);
		listView1 = (ListView) rootView.findViewById(R.id.listView1);
		txtMsg = (TextView) rootView.findViewById(R.id.textView1);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loads the rows before the click listener is attached, so MyArrList is filled by the time
		// a click can read it.
		showNotifications();

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {

				// The item's notText becomes the dialog title, its notDesc the body and its notWeb
				// the image address.
				showErrorDialogBase(MyArrList.get(position).get("notText")
								.toString(),
						MyArrList.get(position).get("notDesc").toString(),
						getActivity(), MyArrList.get(position).get("notWeb")
								.toString(), true);

			}
		});
		setHasOptionsMenu(true);
	}

	public void showNotifications() {
		localDb db = new localDb(getActivity());

		MyArrList = new ArrayList<HashMap<String, String>>();
		String[][] arrData = db.SelectAllNotificationData();
		// A null result is treated as no rows. The empty adapter is still set, but the swipe
		// listener and context menu are only wired up in the else branch.
		if (arrData == null) {
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText("No Notification Found");
			listView1.setAdapter(new ImageAdapter(getActivity()));
		} else {
			txtMsg.setVisibility(View.GONE);
			// Columns 4 and 5 are stored crosswise: column 5 becomes notDate and column 4 becomes
			// notWeb.
			for (int i = 0; i <= arrData.length - 1; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("notId", arrData[i][0]);
				map.put("notText", arrData[i][1]);
				map.put("notDesc", arrData[i][2]);
				map.put("notType", arrData[i][3]);
				map.put("notDate", arrData[i][5]);
				map.put("notWeb", arrData[i][4]);

				MyArrList.add(map);
			}
			listView1.setAdapter(new ImageAdapter(getActivity()));
			// The detector only receives events through the touch listener below, so swipes are
			// recognised only while the list holds rows.
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			listView1.setOnTouchListener(gestureListener);
			registerForContextMenu(listView1);

		}
	}

	/**
	 * Classifies a fling as a horizontal swipe and hands the row under its starting point to one
	 * of the two slide handlers.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			try {
				// A fling drifting more than 250 px vertically, for example from y=100 to y=400,
				// counts as a scroll and is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// A start x of 400 and an end x of 250 give a 150 px leftward move. Past the 120
				// px limit with more than 100 px/s, this counts as right-to-left.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					int xpos = (int) e1.getX();
					int ypos = (int) e1.getY();
					// Uses the fling's start point so the swipe acts on the row it began on.
					int position = listView1.pointToPosition(xpos, ypos);
					YourSlideRightToLeft(position);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int xpos = (int) e1.getX();
					int ypos = (int) e1.getY();
					int position = listView1.pointToPosition(xpos, ypos);
					YourSlideLeftToRight(position);
				}

			} catch (Exception e) {
				// nothing
			}
			// Any exception thrown above, for example when the start point lies outside every row,
			// is caught, and the fling is still reported as handled.
			return true;
		}
	}

	/**
	 * Reads MyArrList directly rather than a copy, so every new data list needs a new adapter, as
	 * showNotifications creates.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return MyArrList.size();
		}

		/**
		 * Returns the position itself rather than the row map. Callers read MyArrList for the
		 * data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Reuses the recycled row view when one is offered and inflates notific_row only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notific_row, null);
			}

			TextView txtPosition = (TextView) convertView.findViewById(R.id.textView1);
			txtPosition.setText(MyArrList.get(position).get("notDate"));

			TextView txtPicName = (TextView) convertView.findViewById(R.id.title);
			txtPicName.setText(MyArrList.get(position).get("notDesc"));

			return convertView;
		}
	}

	public void YourSlideRightToLeft(int position) {
		Toast.makeText(
				getActivity(),
				"<-- Your Slide Right to Left ImgID = "
						+ MyArrList.get(position).get("notId"),
				Toast.LENGTH_SHORT).show();
	}

	public void YourSlideLeftToRight(int position) {
		Toast.makeText(
				getActivity(),
				"---> Your Slide Left to Right ImgID = "
						+ MyArrList.get(position).get("notId"),
				Toast.LENGTH_SHORT).show();
	}

	// ----------------------------------------------------------------------
	// Your Menu for Long Click Item From CmdMenu in the Value Arrays xml file.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item's id and order equal its index in CmdMenu, which lets onContextItemSelected
		// map the id back to the command name.
		String[] menuItems = getResources().getStringArray(R.array.CmdMenu);
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String[] menuItems = getResources().getStringArray(R.array.CmdMenu);

		// Relies on the ids given in onCreateContextMenu matching this array's indexes.
		String CmdName = menuItems[menuItemIndex];
		String notId = (MyArrList.get(info.position).get("notId").toString());
		String notText = (MyArrList.get(info.position).get("notText")
				.toString());
		String notDesc = (MyArrList.get(info.position).get("notDesc")
				.toString());
		String notWeb = (MyArrList.get(info.position).get("notWeb")
				.toString());

		if ("Edit".equals(CmdName)) {
		} else if ("Delete".equals(CmdName)) {
			localDb myDb = new localDb(getActivity());
			// A result above zero counts as success. Only then is the list reloaded from the
			// database.
			long delID = myDb.DeleteData(notId);
			if (delID > 0) {
				Toast.makeText(getActivity(), "Delete Data Successfully",
						Toast.LENGTH_LONG).show();
				showNotifications();
			} else
				Toast.makeText(getActivity(), "Delete Data Failed.",
						Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * Builds a title-less, centred dialog with a transparent background, showing the title,
	 * message and an optional image loaded from webdoc. Any exception while building it is printed
	 * and no dialog appears.
	 */
	public void showErrorDialogBase(String title, String message,
									Context context, String webdoc, boolean cancelable) {
		try {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.notifdialog);
			Button btndialog = (Button) dialog.findViewById(R.id.btnProceed);
			TextView txtEr = (TextView) dialog.findViewById(R.id.msg);
			TextView txtTit = (TextView) dialog.findViewById(R.id.title);
			ImageView webImage = (ImageView) dialog.findViewById(R.id.webView1);
			txtTit.setText(title);
			Log.d("webimage",webdoc);

				// An empty address hides the image view. Any other value is loaded by Picasso into
				// the view.
				if(!"".equals(webdoc)){
					Picasso.with(context).load(webdoc).into(webImage);

			} else {
					webImage.setVisibility(ImageView.GONE);
				}
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(cancelable);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			btndialog.setVisibility(View.VISIBLE);

			btndialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			txtEr.setText(message);

			dialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));

		EditText searchPlate = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);

		// Resets the flag each time the menu is built. Tapping the search item sets it again.
		searchCheck = false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_add:
			// The activity's class name is used as the back-stack entry name, so Back returns to
			// this screen.
			String newTag2 = getActivity().getClass().getName();

			MyCartFragment fragment2 = new MyCartFragment();
			FragmentTransaction ft2 = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft2.replace(R.id.content_frame, fragment2);
			ft2.addToBackStack(newTag2);

			ft2.commit();
			break;

		case R.id.menu_wish:
			String newTag3 = getActivity().getClass().getName();

			WishListProductsFragment fragment3 = new WishListProductsFragment();
			FragmentTransaction ft3 = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft3.replace(R.id.content_frame, fragment3);
			ft3.addToBackStack(newTag3);
			ft3.commit();
			break;

		case R.id.menu_search:
			searchCheck = true;
			break;

		default:
			break;
		}

		// Every item is reported as consumed, including ids not matched above.
		return true;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {

			Log.d("Search Value", query);
			String newTag = getActivity().getClass().getName();
			ProductsFragment fragment = new ProductsFragment();
			Bundle args = new Bundle();
			// The query fills both the category id and name, and the type "search" tells
			// ProductsFragment these arguments carry a search.
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			fragment.setArguments(args);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack(newTag);
			ft.commit();
			// Returning false leaves SearchView to carry on with its default submit handling after
			// the fragment switch.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (searchCheck) {

			}
			return false;
		}
	};
}
