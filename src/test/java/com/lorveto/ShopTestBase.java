package com.lorveto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorveto.stub.ShopServer;
import com.lorveto.utils.Utils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test against a fresh stub of the shop's server, with the app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(0);
		server.start();
		new Util().setSrvpath(server.url());
		Util.userEmail = null;
		Utils.cartlist.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at one page of the stub, so that every service gets that page's reply, as from a broken server:
	 * a picture ("images/broken.png") is no JSON, and another service's list lacks the fields asked for. */
	protected void serverRepliesWith(String page) {
		new Util().setSrvpath(server.url() + page + "?");
	}

	/** Runs the main looper until the given number of Volley requests, from now on, have delivered their replies. */
	protected static void waitForReplies(int count) {
		AtomicInteger done = new AtomicInteger();
		AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> done.incrementAndGet());
		waitFor(() -> done.get() >= count);
	}

	/** Runs the main looper until the condition holds, as Volley replies arrive; fails after 15 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog once it shows one (R.id.msg), after checking that its title and message show whole. */
	protected static String dialogMessage() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.msg) != null;
		});
		showsWhole(ShadowDialog.getLatestDialog(), R.id.title, R.id.msg);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString();
	}

	/** Checks that each text of the dialog shows whole, not cut to a narrower or shorter view; needs @GraphicsMode(NATIVE). */
	protected static void showsWhole(Dialog d, int... ids) {
		for (int id : ids) {
			TextView shown = (TextView) d.findViewById(id);
			assertTrue("whole text shows: " + shown.getText(), shown.getLayout().getHeight() <= shown.getHeight());
		}
	}

	/** Types the member's login and password on a new login screen and presses Login. */
	protected static LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		View root = login.getWindow().getDecorView();
		type(root, R.id.txtUsername, user);
		type(root, R.id.txtPassword, password);
		click(root, R.id.btnLogin);
		return login;
	}

	/** Signs the demo member in on the login screen and opens the screen that it starts. */
	protected HomeActivity signIn() {
		LoginActivity login = login("asha@example.com", "secret1");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	/** Opens a screen from the drawer that the action bar's home button opens: 0 Categories, 1 Quick Order, 2 My Cart, 3 Wish List,
	 * 4 My Orders, 5 Notifications, 6 Profile, 7 Settings. */
	protected static Fragment open(HomeActivity home, int position) {
		shadowOf(home).clickMenuItem(android.R.id.home);
		DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		for (int frame = 0; frame < 60 && !layout.isDrawerOpen(drawer); frame++) {
			// the frames that slide the drawer in
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
		assertTrue("drawer opened", layout.isDrawerOpen(drawer));
		drawer.performItemClick(null, position, position);
		return shown(home);
	}

	protected static Fragment shown(HomeActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
