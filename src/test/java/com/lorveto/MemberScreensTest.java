/*
 * Robolectric tests for the member screens beyond the cart: push notifications, the Notifications
 * list, Profile and Settings. Pushes are sent as broadcasts to the app's receiver, which stores
 * them locally and posts a system notification. The helpers read that notification's alert bits
 * back from both the notification and its channel. Settings writes the chosen tone into the local
 * member row, which decides how later pushes alert, and its logout clears that row and the saved
 * cart before returning to the login screen.
 */
package com.lorveto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberScreensTest extends ShopTestBase {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main-thread tasks that a broadcast, a selection or a menu click has queued, so
	 * their effects are visible to the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}


	/**
	 * Returns the window's decor view, so ids inside the latest dialog can be found with the usual
	 * helpers.
	 */
	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Returns the local member row, with name, contact and address at 3 to 5 and the tone at 6; it
	 * is null after logout.
	 */
	private static String[] member() {
		return new localDb(app()).SelectData("3");
	}

	private static void push(String text, String description, String weblink) {
		// A push arrives as a broadcast with the push service's RECEIVE action and the app's
		// package as category, carrying text, description, type and weblink extras.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lorveto")
				.putExtra("text", text).putExtra("description", description).putExtra("type", "offer")
				.putExtra("weblink", weblink));
		idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification latest() {
		// Row 0 is the newest stored notification, and its id column doubles as the id the
		// notification was posted under.
		String id = new localDb(app()).SelectAllNotificationData()[0][0];
		return shadowOf(notifications()).getNotification(Integer.parseInt(id));
	}

	/** The Notification.DEFAULT_* alerts of n, from its own defaults and its channel's. */
	private static int alerts(Notification n) {
		NotificationChannel c = notifications().getNotificationChannel(n.getChannelId());
		// The channel's sound and vibration are mapped onto the same DEFAULT_SOUND and
		// DEFAULT_VIBRATE bits, so one int describes both places an alert can be set.
		return n.defaults | (c.getSound() != null ? Notification.DEFAULT_SOUND : 0)
				| (c.shouldVibrate() ? Notification.DEFAULT_VIBRATE : 0);
	}

	/**
	 * Settings is drawer position 7; picking a spinner position stores that tone once the looper
	 * has run the selection listener.
	 */
	private static void chooseTone(HomeActivity home, int tone) {
		((Spinner) open(home, 7).getView().findViewById(R.id.spinner1)).setSelection(tone);
		idle();
	}

	private static void deleteRow(ListView list, int row) {
		// A long press is simulated by opening the list's context menu for the row's child view.
		list.showContextMenuForChild(list.getChildAt(row));
		idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The position of Delete is looked up in the menu's string array rather than fixed.
		int i = Arrays.asList(app().getResources().getStringArray(R.array.CmdMenu)).indexOf("Delete");
		menu.performItemClick(menu.getChildAt(i), i, i);
		idle();
	}

	@Test
	public void pushedMessageIsNotifiedListedShownAndDeleted() throws Exception {
		// the push service sends holding its SEND permission; the receiver must ask for that one
		assertEquals("com.google.android.c2dm.permission.SEND",
				app().getPackageManager().getReceiverInfo(new ComponentName(app(), PushReceiver.class), 0).permission);
		HomeActivity home = signIn();
		// Tone 1 alerts by vibration only, which the last assertion checks.
		chooseTone(home, 1);
		push("Diwali sale", "20% off all silk", "");
		String[][] stored = new localDb(app()).SelectAllNotificationData();
		assertEquals(1, stored.length);
		assertEquals(Arrays.asList("Diwali sale", "20% off all silk", "offer", ""),
				Arrays.asList(stored[0]).subList(1, 5));
		Notification n = latest();
		assertEquals("Diwali sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification opens the login screen, not the home screen.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Notifications is drawer position 5, and its list shows each stored message by its
		// description.
		ViewGroup screen = (ViewGroup) open(home, 5).getView();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(1, list.getChildCount());
		assertEquals("20% off all silk", text(list.getChildAt(0), R.id.title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("20% off all silk", dialogMessage());
		assertEquals("Diwali sale", text(dialog(), R.id.title));
		// An empty weblink hides the dialog's web view.
		assertEquals(View.GONE, dialog().findViewById(R.id.webView1).getVisibility());

		deleteRow(list, 0);
		assertEquals("Delete Data Successfully", ShadowToast.getTextOfLatestToast());
		assertNull(new localDb(app()).SelectAllNotificationData());
		// The screen's second child is the label that shows when no notifications are left.
		TextView empty = (TextView) screen.getChildAt(1);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No Notification Found", empty.getText().toString());
		assertEquals(0, list.getChildCount());
		// The notification was captured before the delete, and its channel still reports vibration
		// only for tone 1.
		assertEquals(Notification.DEFAULT_VIBRATE, alerts(n));
	}

	@Test
	public void toneChosenInSettingsDecidesHowNotificationsAlert() {
		push("Welcome", "Sign in for offers", "");
		// Pushed before any member signs in, so no tone is stored and the alert is sound only.
		assertEquals(Notification.DEFAULT_SOUND, alerts(latest()));
		HomeActivity home = signIn();
		// Indexed by tone: 0 sound, 1 vibration, 2 both, 3 neither.
		int[] defaults = { Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE,
				Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, 0 };
		// Counting down from 3 makes each selection differ from the one before it, so the spinner
		// reports every change.
		for (int tone = 3; tone >= 0; tone--) {
			chooseTone(home, tone);
			push("Tone " + tone, "Sale", "");
			assertEquals(defaults[tone], alerts(latest()));
		}
	}

	@Test
	public void listIsNewestFirstShowsLinkedPictureAndReloadsAfterDelete() {
		HomeActivity home = signIn();
		push("Old", "Cotton week", "");
		// The weblink points at a picture on the stub server, so the dialog for this message shows
		// its web view.
		push("New", "Linen arrivals", server.url() + "images/BL301.png");
		ListView list = (ListView) open(home, 5).getView().findViewById(R.id.listView1);
		assertEquals("Linen arrivals", text(list.getChildAt(0), R.id.title));
		assertEquals("Cotton week", text(list.getChildAt(1), R.id.title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Linen arrivals", dialogMessage());
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.webView1).getVisibility());
		// Deleting the newest row reloads the list from storage, leaving only the older message.
		deleteRow(list, 0);
		assertEquals(1, list.getChildCount());
		assertEquals("Cotton week", text(list.getChildAt(0), R.id.title));
		assertEquals("Old", new localDb(app()).SelectAllNotificationData()[0][1]);
	}

	@Test
	public void profileIsFilledFromShopAndUpdated() {
		HomeActivity home = signIn();
		View form = open(home, 6).getView();
		// Profile is drawer position 6, and its fields fill only once the shop's reply arrives.
		waitFor(() -> "Asha Rao".equals(text(form, R.id.txtName)));
		assertEquals("9800000001", text(form, R.id.txtContact));
		assertEquals("12 Park Road, Pune", text(form, R.id.txtAddress));
		type(form, R.id.txtName, "Asha Menon");
		type(form, R.id.txtContact, "9800000002");
		type(form, R.id.txtAddress, "4 Lake View, Kochi");
		click(form, R.id.btnRegister);
		assertEquals("Profile updated", dialogMessage());
		// A successful update is also written to columns 3 to 5 of the local member row.
		assertEquals(Arrays.asList("Asha Menon", "9800000002", "4 Lake View, Kochi"),
				Arrays.asList(member()).subList(3, 6));
		// Reopening shows the new values, so the stub server kept the update.
		View again = open(home, 6).getView();
		waitFor(() -> "Asha Menon".equals(text(again, R.id.txtName)));
		assertEquals("9800000002", text(again, R.id.txtContact));
		assertEquals("4 Lake View, Kochi", text(again, R.id.txtAddress));
	}

	@Test
	public void profileUpdateChecksEveryFieldAndTheNetwork() {
		HomeActivity home = signIn();
		View form = open(home, 6).getView();
		waitFor(() -> "Asha Rao".equals(text(form, R.id.txtName)));
		// Each case blanks exactly one field, and the expected message names that field.
		String[][] cases = { { "", "1", "a", "Please Type Name" }, { "A", "", "a", "Please Type Contact Number" },
				{ "A", "1", "", "Please Type Contact Address" } };
		for (String[] c : cases) {
			type(form, R.id.txtName, c[0]);
			type(form, R.id.txtContact, c[1]);
			type(form, R.id.txtAddress, c[2]);
			click(form, R.id.btnRegister);
			assertEquals(c[3], dialogMessage());
		}
		// With no active network the update is refused before any request is sent, and the local
		// row keeps the old name.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(form, R.id.txtAddress, "a");
		click(form, R.id.btnRegister);
		assertEquals("Device Does Not Have Working Internet, Please Check the Internet Setting", dialogMessage());
		assertEquals("Asha Rao", member()[3]);
	}

	@Test
	public void profileUpdateIgnoresALateReplyAndSaysWhenTheShopFails() {
		HomeActivity home = signIn();
		View form = open(home, 6).getView();
		waitFor(() -> "Asha Rao".equals(text(form, R.id.txtName)));
		type(form, R.id.txtName, "Asha Menon");
		form.findViewById(R.id.btnRegister).performClick();
		// The screen is popped right after the press, so the reply arrives with no form left to
		// update.
		home.getSupportFragmentManager().popBackStackImmediate();
		waitForReplies(1);
		View again = open(home, 6).getView();
		// The stub took that update, yet the local row is not written, as the check after the
		// broken reply shows.
		waitFor(() -> "Asha Menon".equals(text(again, R.id.txtName)));

		// A picture is not JSON, so the reply cannot be read; an error dialog shows and the local
		// name stays unchanged.
		serverRepliesWith("images/broken.png");
		click(again, R.id.btnRegister);
		assertEquals("Error,Please Try Again", dialogMessage());
		assertEquals("Asha Rao", member()[3]);
		// All open dialogs are closed, so the next message read comes from the next press.
		ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
		server.stop();
		// Unlike the cart, a refused connection here shows the same error dialog rather than a
		// toast.
		click(again, R.id.btnRegister);
		assertEquals("Error,Please Try Again", dialogMessage());
	}

	@Test
	public void settingsStoresToneAndLogoutClearsEverything() {
		HomeActivity home = signIn();
		View order = open(home, 1).getView();
		type(order, R.id.dcode, "RS101");
		type(order, R.id.dqty, "1");
		type(order, R.id.doption, "6 m");
		click(order, R.id.button1);
		// Adding one item through Quick Order puts something into the saved cart, which logout
		// must then clear.
		assertFalse(app().getSharedPreferences("cartpref", 0).getAll().isEmpty());
		chooseTone(home, 3);
		assertEquals("3", member()[6]);
		click(shown(home).getView(), R.id.btnLogout);
		assertEquals("Do You Want to Logout & Exit?", dialogMessage());
		// Confirming logout deletes the member row, empties the cart preferences, finishes the
		// home screen and starts the login screen.
		click(dialog(), R.id.btnProceed);
		assertNull(member());
		assertTrue(app().getSharedPreferences("cartpref", 0).getAll().isEmpty());
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutCanBeCancelledAndReopenedSettingsShowStoredTone() {
		HomeActivity home = signIn();
		chooseTone(home, 2);
		click(shown(home).getView(), R.id.btnLogout);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Close only dismisses the question and leaves the home screen running.
		click(dialog(), R.id.btnClose);
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());
		Spinner spinner = (Spinner) open(home, 7).getView().findViewById(R.id.spinner1);
		assertEquals("2", member()[6]);
		// Reopened Settings reads the stored tone, so the spinner starts at 2.
		assertEquals(2, spinner.getSelectedItemPosition());
		spinner.setSelection(0);
		idle();
		assertEquals("0", member()[6]);
	}
}
