/*
 * Requests the category list from getCategories.php for the current Util.userEmail and turns each
 * JSON element into a map of catId, catName and catImage. showCategories then binds those maps to
 * the grid. A tap opens ProductsFragment with the tapped category's id and name and the type
 * "cat". A network error or an unparsable reply both replace this screen with NointernetFragment.
 */
package com.lorveto.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first screen: the shop's categories; a tap lists the category's products.
 */
public class CategoriesFragment extends Fragment {
	ArrayList<HashMap<String, String>> categories;
	GridView photoGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("Categories");
		// Clears any views still left in the container before this layout is added.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.products_fragment, container, false);
		photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ProductsFragment newFragment = new ProductsFragment();
				Bundle args = new Bundle();
				// categories is only assigned when the reply arrives, and the grid has no items
				// before then, so a tap always indexes a filled list in the same order the adapter
				// shows.
				args.putString("argCategoryId", categories.get(position).get("catId"));
				args.putString("argCategoryName", categories.get(position).get("catName"));
				args.putString("argCategoryType", "cat");
				newFragment.setArguments(args);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, newFragment)
						.addToBackStack(getActivity().getClass().getName())
						.commit();
			}
		});
		// Uri.encode escapes the email, so characters such as @ and + survive as one query value.
		String url = Util.srvpath + "getCategories.php?userEmail=" + Uri.encode(Util.userEmail);
		AppController.getInstance().addToRequestQueue(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				try {
					// A fresh list for each reply, filled completely before showCategories sets
					// the adapter.
					categories = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject category = response.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// getString throws when a field is absent, so one incomplete element
						// abandons the whole list and shows NointernetFragment.
						map.put("catId", category.getString("catId"));
						map.put("catName", category.getString("catName"));
						map.put("catImage", category.getString("catImage"));
						categories.add(map);
					}
					showCategories();
				} catch (JSONException e) {
					e.printStackTrace();
					NointernetFragment.show(getActivity());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NointernetFragment.show(getActivity());
			}
		}));
		return rootView;
	}

	void showCategories() {
		// The keys bind in order: catImage to R.id.cover and catName to R.id.title.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), categories, R.layout.photo_item,
				new String[] { "catImage", "catName" }, new int[] { R.id.cover, R.id.title });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Only the image view is handled here: its URL text is loaded by Picasso.
				// Returning false for the title lets SimpleAdapter set its text the usual way.
				if (view instanceof ImageView) {
					Picasso.with(getActivity()).load(text).placeholder(R.drawable.loading).into((ImageView) view);
					return true;
				}
				return false;
			}
		});
		photoGrid.setAdapter(adapter);
	}
}
