/*
 * Shows a swipeable pager of products, built from parallel string arrays passed in the fragment
 * arguments. It opens on the product at prodPosition and updates the activity title from the name
 * array as pages change. A one-time swipe hint overlay is shown while the local database's how-to
 * record "2" reads "yes". Tapping the overlay sets that record to "no". The action bar offers
 * cart, wish-list and product-search navigation.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lorveto.R;
import com.lorveto.localDb;

public class ProductViewFragment extends Fragment {
	/**
	 * Product names indexed by page position, kept as a field so the page-change listener can read
	 * them.
	 */
	String[] name;
	ViewPager viewPager;
	/**
	 * Holds the how-to flag read in onCoachMark. It stays null when no record exists.
	 */
	String howtostatus;
	private boolean searchCheck;
	PagerAdapter adapter;

	public ProductViewFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.productviewpager, container,
				false);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		Bundle bundle = this.getArguments();
		// The arguments bundle must be set and must contain the produclist array, or the loop
		// below fails.
		String[] argProductIds = bundle.getStringArray("produclist");
		name = bundle.getStringArray("content");
		String[] icons = bundle.getStringArray("icons");
		String[] desc = bundle.getStringArray("desc");
		String[] price = bundle.getStringArray("price");
		String[] optn = bundle.getStringArray("optn");
		String[] bigphoto = bundle.getStringArray("bigphoto");
		String[] pcode = bundle.getStringArray("pcode");
		String[] pmrp = bundle.getStringArray("pmrp");
		String[] addon_images = bundle.getStringArray("addon_images");
		String argName = bundle.getString("argName");
		int argpos = bundle.getInt("prodPosition");
		getActivity().setTitle(argName);

		for (int i = 0; i < argProductIds.length; i++) {
			Log.d("argProductIds", argProductIds[i]);
		}
		adapter = new ViewProductPagerAdapter(getActivity(), argProductIds,
				name, icons, desc, price, optn, bigphoto, pcode, pmrp,
				addon_images);
		viewPager.setAdapter(adapter);
		// The page is selected before the listener is attached, so the first title comes from
		// argName rather than the listener.
		viewPager.setCurrentItem(argpos);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// Requires name to have an entry for every page the adapter can show.
				getActivity().setTitle(name[position]);
			}
		});
		onCoachMark();

		return rootView;
	}
	/**
	 * Reads column 2 of how-to record "2" and shows the swipe-hint overlay only when it equals
	 * "yes".
	 */
	public void onCoachMark() {
		final localDb db = new localDb(getActivity());
		String[] arrData1 = db.SelectHowto("2");
		if (arrData1 != null) {
			howtostatus = arrData1[2].toString();
			Log.d(howtostatus, howtostatus);
		}

		// A missing record leaves howtostatus null, so the overlay is skipped.
		if ("yes".equals(howtostatus)) {

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background leaves only the overlay layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.swipeleftright);
			// Dismissing by touching outside does not run the click handler below, so the flag
			// stays "yes" and the overlay appears on the next view.
			dialog.setCanceledOnTouchOutside(true);

			View masterView = dialog
					.findViewById(R.id.coach_mark_master_view);
			masterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
					// Writing "no" keeps the overlay from showing on later views.
					db.UpdateHowto(2, "no");
				}
			});
			dialog.show();

		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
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

		// Cleared whenever the menu is rebuilt. The search item sets it again.
		searchCheck = false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_add:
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

		// Every item is reported as consumed, including ids not matched.
		return true;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {

			Log.d("Search Value", query);
			String newTag = getActivity().getClass().getName();
			ProductsFragment fragment = new ProductsFragment();
			Bundle args = new Bundle();
			// The query fills both category id and name, and type "search" marks it as a search.
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			fragment.setArguments(args);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack(newTag);
			ft.commit();
			// Returning false lets SearchView run its default submit handling too.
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
