/*
 * Shows a settings screen with a logout button, a change-password button and a spinner of four
 * notification tone choices. onCreateView inflates the layout and wires the two buttons.
 * onActivityCreated then fills the spinner, reading a saved choice from localDb record "3" and
 * selecting that index. The field i is shared with the spinner listener so that the first
 * selection event, which fires when the spinner is populated, does not write to the database.
 * Later picks are saved through UpdateTone. Logout asks for confirmation in a custom dialog before
 * deleting local data and relaunching the app.
 */
package com.lorveto.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorveto.AppController;
import com.lorveto.ChangePass;
import com.lorveto.R;
import com.lorveto.localDb;
import com.lorveto.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {
	private Button btnLogout;
	private Button btnChangePass;
	Spinner spinner;
	/**
	 * Starts at 0 and becomes 1 after the listener's first callback, so it marks whether the user
	 * could have made the selection.
	 */
	int i=0;
	Button notifCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.getActivity().setTitle("Settings");
		// Clears any views the container already holds, so this screen replaces whatever was shown
		// before it.
		container.removeAllViews();

		View rootView = inflater.inflate(R.layout.settingslayout, container,
				false);
		spinner = (Spinner) rootView.findViewById(R.id.spinner1);
		btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
		btnChangePass = (Button) rootView.findViewById(R.id.btnChangePass);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logout();
			}
		});
		btnChangePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ChangePass.class);
				startActivity(intent);
			}
		});
		rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		return rootView;
	}

	/**
	 * Builds a two-button dialog from erdialog2btn. Proceed runs the logout sequence and Close
	 * only dismisses the dialog. Nothing appears until show() is called at the end.
	 */
	protected void logout() {
		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog2btn);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		final Button btndialog2 = (Button) ad.findViewById(R.id.btnClose);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);

		TextView title = (TextView) ad.findViewById(R.id.title);
		title.setText("  Logout");
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		txtEr.setText("Do You Want to Logout & Exit?");
		btndialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the file at a fixed path and the database named Ddb, finishes the
				// activity, clears app data through AppController, then starts the package's
				// launch intent. An exception at any step is only printed, and the later steps are
				// skipped.
				try {
					File file = new File(
							"/data/data/com.menjewell/databases/Ddb");
					file.delete();
					getActivity().deleteDatabase("Ddb");
					getActivity().finish();
					AppController.getInstance().clearApplicationData();
					// restart the app from its launcher activity
					Intent i = getActivity().getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getActivity().getBaseContext()
											.getPackageName());
					// CLEAR_TOP removes any activities above an existing instance of the launcher
					// activity in the task.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		btndialog2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		ad.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		createSpinnerDropDown();
	}

	/**
	 * Spinner positions 0 to 3 follow the list order below. Column 6 of record "3" holds the saved
	 * position as a string, so "2" selects "Ringtone with vibrate". A null record leaves the
	 * selection at position 0.
	 */
	private void createSpinnerDropDown() {
		localDb db = new localDb(getActivity());
		String[] arrData = db.SelectData("3");
		if (arrData!=null) {
			arrData[6].toString();
		}
		List<String> list = new ArrayList<String>();
		list.add("Default Ringtone");
		list.add("Vibrate");
		list.add("Ringtone with vibrate");
		list.add("Silent");
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(dataAdapter);
		if (arrData != null) {
			spinner.setSelection(Integer.parseInt(arrData[6]));
		}
		
		// The spinner still reports its current item once after layout, even though the listener
		// is attached after setSelection. The i guard absorbs that call.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			parent.getItemAtPosition(pos).toString();
			Log.d("Selected", String.valueOf(pos));
			localDb db= new localDb(getActivity());
			// skip the selection fired when the spinner is first populated
			if(i>0){
			// The position is stored as a string, which matches what createSpinnerDropDown parses
			// back. For example, picking "Silent" stores "3".
			Log.d("LOG",String.valueOf(db.UpdateTone(String.valueOf(pos))));
		}
			// Set after the check, so only the first callback is skipped. Because i is a fragment
			// field, a recreated fragment starts at 0 again.
			i=1;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * notifCount must already be assigned. Sets its text to the cart size and asks the activity to
	 * rebuild the options menu.
	 */
	private void setNotifCount() {
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		getActivity().supportInvalidateOptionsMenu();
	}
	
}
