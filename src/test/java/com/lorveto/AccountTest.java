/*
 * Exercises the account screens through their views. Each test types into fields by id and clicks
 * a button. It then checks either the dialog text the screen showed or the next activity it
 * started. For a successful sign-in or registration it also reads the member row back from
 * localDb. Tests that expect a server answer rely on the replies set up by ShopTestBase.
 */
package com.lorveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lorveto.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ShopTestBase {

	/**
	 * Fills every registration field with valid values except the three passed in and ticks the
	 * terms box, so each caller changes only what it tests. It returns the root view for further
	 * typing and clicks.
	 */
	private static View fillRegistration(RegisterActivity register, String email, String password, String again) {
		View root = register.getWindow().getDecorView();
		type(root, R.id.txtUsername, email);
		type(root, R.id.txtPassword, password);
		type(root, R.id.txtRePassword, again);
		type(root, R.id.txtName, "Ravi Kumar");
		type(root, R.id.txtContact, "9811111111");
		type(root, R.id.txtAddress, "4 Lake View, Goa");
		((CheckBox) root.findViewById(R.id.checkBox1)).setChecked(true);
		return root;
	}

	@Test
	public void signInChecksTheFormThenOpensHomeWithTheMemberStored() {
		// Empty fields are refused before anything is sent: a dialog appears and no activity
		// starts.
		LoginActivity empty = login("", "");
		assertEquals("Please input [Mobile] ", dialogMessage());
		assertNull(shadowOf(empty).getNextStartedActivity());

		login("asha@example.com", "wrong");
		assertEquals("Invalid login or password", dialogMessage());

		LoginActivity login = login("asha@example.com", "secret1");
		// The reply arrives asynchronously, so the test polls with peek, which leaves the intent
		// queued, and only then consumes it with get.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The indexes follow the members table's column order: 1 email, 3 name, 4 contact.
		String[] member = new localDb(login).SelectData("3");
		assertEquals("asha@example.com", member[1]);
		assertEquals("Asha Rao", member[3]);
		assertEquals("9800000001", member[4]);
	}

	@Test
	public void registrationOpensTheTermsThenHomeAndRefusesATakenEmail() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// textView4 must start WebviewsActivity; the test builds that activity from the captured
		// intent and checks the URL it loaded.
		click(register.getWindow().getDecorView(), R.id.textView4);
		Intent terms = shadowOf(register).getNextStartedActivity();
		WebviewsActivity page = Robolectric.buildActivity(WebviewsActivity.class, terms).setup().get();
		// WebviewsActivity sets the WebView itself as its content view, so the WebView is the
		// first child of android.R.id.content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.textile-shop.example/terms.php", shadowOf(web).getLastLoadedUrl());

		click(fillRegistration(register, "ravi@example.com", "secret9", "secret9"), R.id.btnRegister);
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ravi@example.com", new localDb(register).SelectData("3")[1]);

		RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
		// This email differs from the first one only in letter case, so the expected refusal means
		// registered emails are matched without regard to case.
		click(fillRegistration(again, "RAVI@example.com", "other99", "other99"), R.id.btnRegister);
		assertEquals("This email is already registered", dialogMessage());
	}

	@Test
	public void registrationChecksEachFieldBeforeSending() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		View root = fillRegistration(register, "ravi@example", "secret9", "secret9");
		click(root, R.id.btnRegister);
		assertEquals("Please Enter Valid Email Id ", dialogMessage());
		type(root, R.id.txtUsername, "ravi@example.com");
		// The password "short" has five characters and the confirmation still differs, so getting
		// the length message shows that length is checked before the match.
		type(root, R.id.txtPassword, "short");
		click(root, R.id.btnRegister);
		assertEquals("Password must be more than 6 character", dialogMessage());
		type(root, R.id.txtPassword, "secret9");
		type(root, R.id.txtRePassword, "secret8");
		click(root, R.id.btnRegister);
		assertEquals("Password and Confirm Password Not Match! ", dialogMessage());
		type(root, R.id.txtRePassword, "secret9");
		((CheckBox) root.findViewById(R.id.checkBox1)).setChecked(false);
		click(root, R.id.btnRegister);
		assertEquals("The Terms and Conditions field is required", dialogMessage());
		// The terms box is still unticked, so getting the name message shows that the name is
		// checked before the terms.
		type(root, R.id.txtName, "");
		click(root, R.id.btnRegister);
		assertEquals("Please Type Name", dialogMessage());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void unreadableRepliesShowAnErrorAndOpenNothing() {
		// From here on each reply is the file images/broken.png, which cannot be read as an
		// answer. Both sign-in and registration must show the error and open nothing.
		serverRepliesWith("images/broken.png");
		LoginActivity login = login("asha@example.com", "secret1");
		assertEquals("Error,Please Try Again", dialogMessage());
		assertNull(shadowOf(login).getNextStartedActivity());

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		click(fillRegistration(register, "ravi@example.com", "secret9", "secret9"), R.id.btnRegister);
		assertEquals("Error,Please Try Again", dialogMessage());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordChecksTheEmailThenShowsTheReply() {
		PasswordForgotActivity forgot = Robolectric.setupActivity(PasswordForgotActivity.class);
		View root = forgot.getWindow().getDecorView();
		// The address has no @, and it gets the same message as registration's email check.
		type(root, R.id.txtEmail, "asha.example.com");
		click(root, R.id.button1);
		assertEquals("Please Enter Valid Email Id ", dialogMessage());
		type(root, R.id.txtEmail, "asha@example.com");
		click(root, R.id.button1);
		assertEquals("Password reset instructions have been sent to asha@example.com", dialogMessage());
	}

	@Test
	public void passwordChangeFromSettingsThenTheNewPasswordSignsIn() {
		HomeActivity home = signIn();
		// Index 7 is SettingsFragment in HomeActivity.screen, which is why the cast holds.
		SettingsFragment settings = (SettingsFragment) open(home, 7);
		click(settings.getView(), R.id.btnChangePass);
		// The settings button must start ChangePass; the test builds it from the captured intent.
		ChangePass change = Robolectric.buildActivity(ChangePass.class, shadowOf(home).getNextStartedActivity()).setup().get();
		View root = change.getWindow().getDecorView();
		type(root, R.id.crntps, "secret1");
		type(root, R.id.newps, "newpass1");
		type(root, R.id.cnfnewps, "newpass2");
		click(root, R.id.button1);
		assertEquals("Password and Confirm Password Not Match! ", dialogMessage());

		type(root, R.id.cnfnewps, "newpass1");
		click(root, R.id.button1);
		assertEquals("Password changed", dialogMessage());

		// After the change, the old password must fail and the new one must reach HomeActivity.
		login("asha@example.com", "secret1");
		assertEquals("Invalid login or password", dialogMessage());
		LoginActivity login = login("asha@example.com", "newpass1");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@Test
	public void passwordChangeChecksLengthFirstAndShowsTheServersRefusal() {
		signIn();
		// Started directly, not from settings, so every field is empty at first.
		ChangePass change = Robolectric.setupActivity(ChangePass.class);
		View root = change.getWindow().getDecorView();
		// The current password and the confirmation are still blank, so getting the length message
		// shows that length is checked before the empty-field check.
		type(root, R.id.newps, "five5");
		click(root, R.id.button1);
		assertEquals("Password must be more than 6 character", dialogMessage());
		type(root, R.id.newps, "newpass1");
		click(root, R.id.button1);
		assertEquals("Please type all Passwords", dialogMessage());
		type(root, R.id.crntps, "wrong1");
		type(root, R.id.cnfnewps, "newpass1");
		click(root, R.id.button1);
		assertEquals("Current password is wrong", dialogMessage());
		// With no active network, the same form gets the internet message instead of the server's
		// answer.
		shadowOf(change.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(root, R.id.button1);
		assertEquals("Device Does Not Have Working Internet, Please Check the Internet Setting", dialogMessage());
	}
}
