package com.lorveto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorveto.R;

/**
 * Shown in place of a screen whose data could not be loaded from the server.
 */
public class NointernetFragment extends Fragment {

	/**
	 * Puts this screen in content_frame; back returns to the screen that failed.
	 */
	public static void show(FragmentActivity activity) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new NointernetFragment())
				.addToBackStack(activity.getClass().getName())
				.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		container.removeAllViews();
		TextView message = new TextView(getActivity());
		message.setGravity(Gravity.CENTER);
		message.setPadding(32, 32, 32, 32);
		message.setText(R.string.nointernet);
		return message;
	}
}
