/*
 * Downloads the user's orders from getOrders.php and lists each one by its date and a summary
 * line. ORDER_KEYS drives both directions. Parsing reads each key[1] field and stores it under
 * key[0], and a tap copies every key[0] value into the arguments of ViewOrdersFragment. Orders are
 * listed in the order the reply gives them. A network error or a bad reply shows
 * NointernetFragment.
 */
package com.lorveto.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lorveto.AppController;
import com.lorveto.R;
import com.lorveto.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders, newest first; a tap shows the order in ViewOrdersFragment.
 */
public class MyOrdersFragment extends Fragment {
	/** ViewOrdersFragment's keys and the fields of getOrders.php that fill them. */
	private static final String[][] ORDER_KEYS = { { "DATE", "orderDate" }, { "ID", "orderId" },
			{ "TOTAL", "orderNetAmount" }, { "SUBTOTAL", "orderTotal" }, { "DICOUNT", "orderDiscount" },
			{ "DICOUNTRATE", "orderDiscountRate" }, { "QUANTITY", "orderQty" }, { "ITEMS", "orderTotalItems" },
			{ "STATUS", "orderStatus" }, { "shipName", "shipName" }, { "shipMobile", "shipMobile" },
			{ "shipAddress", "shipAddress" } };
	/**
	 * Set when the reply is parsed; the click handler reads it by list position.
	 */
	ArrayList<HashMap<String, String>> orders;
	ListView listView1;
	TextView txtMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("My Orders");
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.listnotification, container, false);
		listView1 = (ListView) rootView.findViewById(R.id.listView1);
		txtMsg = (TextView) rootView.findViewById(R.id.textView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle args = new Bundle();
				for (String[] key : ORDER_KEYS) {
					// Only the ORDER_KEYS entries are passed on; the derived "line" entry stays
					// here.
					args.putString(key[0], orders.get(position).get(key[0]));
				}
				ViewOrdersFragment newFragment = new ViewOrdersFragment();
				newFragment.setArguments(args);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, newFragment)
						.addToBackStack(getActivity().getClass().getName())
						.commit();
			}
		});
		// Encoded the same way as the other email-based requests, so @ and + reach the server
		// intact.
		String url = Util.srvpath + "getOrders.php?userEmail=" + Uri.encode(Util.userEmail);
		AppController.getInstance().addToRequestQueue(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				try {
					orders = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < response.length(); i++) {
						JSONObject order = response.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						for (String[] key : ORDER_KEYS) {
							// The stored key differs from the field name; for example,
							// orderNetAmount is stored as TOTAL. A missing field throws, which
							// abandons every order.
							map.put(key[0], order.getString(key[1]));
						}
						// A summary built from three stored values: ID 42, TOTAL 1250 and STATUS
						// Pending give "Order #42   Rs.1250   Pending".
						map.put("line", "Order #" + map.get("ID") + "   Rs." + map.get("TOTAL") + "   " + map.get("STATUS"));
						orders.add(map);
					}
					showOrders();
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

	void showOrders() {
		// An empty reply shows the message and still sets an empty adapter. This method only ever
		// makes the message visible and never hides it again.
		if (orders.isEmpty()) {
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText("No Orders Found");
		}
		// DATE goes to textView1 and the summary line to title in each notific_row.
		listView1.setAdapter(new SimpleAdapter(getActivity(), orders, R.layout.notific_row,
				new String[] { "DATE", "line" }, new int[] { R.id.textView1, R.id.title }));
	}
}
