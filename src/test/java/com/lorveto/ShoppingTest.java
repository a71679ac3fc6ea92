/*
 * Drives the shop's browsing, product, cart, wish list and error screens against the stub server,
 * and each test starts with signIn. The helpers build on each other: category clicks a cell of the
 * home grid, loaded waits until the shown ProductsFragment's grid has an adapter, product opens a
 * cell of that grid (or of category 0) and returns the latest dialog, and page finds the pager
 * child for the current product. cells turns a grid into one "[title price, ...]" string, so a
 * whole listing is checked with one assert.
 */
package com.lorveto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorveto.fragments.NointernetFragment;
import com.lorveto.fragments.ProductViewFragment;
import com.lorveto.fragments.ProductsFragment;
import com.lorveto.fragments.ViewProductPagerAdapter;
import com.lorveto.fragments.WishListProductsFragment;
import com.lorveto.utils.CartItem;
import com.lorveto.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingTest extends ShopTestBase {

	@Test
	public void categoryListsItsProductsAndSearchFindsThemOrSaysNone() {
		HomeActivity home = signIn();
		// Cell 0 of the home grid is the Silk category, and its title becomes the activity title.
		View products = category(home, 0);
		assertEquals("Silk", home.getTitle().toString());
		assertEquals("[Red Silk Saree INR 4500.00, Green Silk Dupatta INR 1500.00, Yellow Silk Stole INR 850.50]",
				cells(products));
		// A search replaces the shown fragment with a new ProductsFragment and sets the term as
		// the title.
		search(home, "white cotton");
		assertEquals("[White Cotton Shirt INR 950.00]", cells(loaded(home)));
		assertEquals("white cotton", home.getTitle().toString());
		// The earlier category view still holds its own three cells, so the search did not reuse
		// its grid.
		assertEquals("[Red Silk Saree INR 4500.00, Green Silk Dupatta INR 1500.00, Yellow Silk Stole INR 850.50]",
				cells(products));
		search(home, "velvet");
		View none = loaded(home);
		// With no hits the grid is empty and textFound names the term.
		assertEquals("[]", cells(none));
		assertEquals("No Products Found For velvet", text(none, R.id.textFound));
	}

	@Test
	public void productPagesFollowSwipesAndAddToCart() {
		HomeActivity home = signIn();
		// The first product opened shows the swipe hint as the latest dialog.
		Dialog hint = product(home, 0);
		assertTrue(isHint(hint));
		// Tapping the hint's master view dismisses it.
		hint.findViewById(R.id.coach_mark_master_view).performClick();
		assertFalse(hint.isShowing());
		// Pages follow the grid's order, so item 1 is the second product, and its name becomes the
		// title.
		pager(home).setCurrentItem(1);
		assertEquals("Green Silk Dupatta", home.getTitle().toString());
		View page = page(home);
		type(page, R.id.editDesign, "D7");
		type(page, R.id.editqty, "3");
		click(page, R.id.button1);
		assertEquals("Green Silk Dupatta Successfully added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Utils.cartlist.size());
		CartItem item = Utils.cartlist.get(0);
		// Code, name, price as a double (1500.00 shown becomes 1500.0), quantity and the typed
		// design number, in that order.
		assertEquals("12 Green Silk Dupatta 1500.0 3 D7", item.getCode() + " " + item.getName() + " "
				+ item.getPrice() + " " + item.getQuantity() + " " + item.getOption());
		// The cart is also saved as JSON in preferences "cartpref" under "Key".
		String saved = home.getSharedPreferences("cartpref", Context.MODE_PRIVATE).getString("Key", "");
		assertTrue(saved, saved.contains("\"name\":\"Green Silk Dupatta\"") && saved.contains("\"option\":\"D7\""));

		home.onBackPressed();
		// After the hint was tapped away, a later product opens with no hint.
		assertFalse(isHint(product(home, 2)));
	}

	@Test
	public void productWithoutDesignNoOrQuantityIsNotAddedToCart() {
		HomeActivity home = signIn();
		product(home, 0);
		// With both fields empty, the design number is checked first. Once it is filled, the empty
		// quantity is what is reported.
		click(page(home), R.id.button1);
		assertEquals("please type design no", ShadowToast.getTextOfLatestToast());
		type(page(home), R.id.editDesign, "D7");
		type(page(home), R.id.editqty, "");
		click(page(home), R.id.button1);
		assertEquals("please type qty", ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.cartlist.isEmpty());
		// A rejected add touches neither the cart in memory nor the saved copy.
		assertEquals("", home.getSharedPreferences("cartpref", Context.MODE_PRIVATE).getString("Key", ""));
	}

	@Test
	public void productWithoutPriceShowsAndAddsAtZero() {
		HomeActivity home = signIn();
		// Category 3 holds one product without a price, which shows as INR 0.00.
		assertEquals("[Jute Tote Bag INR 0.00]", cells(category(home, 3)));
		product(home, 0);
		View page = page(home);
		assertEquals("INR 0.00", text(page, R.id.textView3));
		type(page, R.id.editDesign, "D1");
		type(page, R.id.editqty, "2");
		click(page, R.id.button1);
		assertEquals(0.0, Utils.cartlist.get(0).getPrice(), 0);
	}

	@Test
	public void swipeHintComesBackUntilTapped() {
		HomeActivity home = signIn();
		// Cancelling the hint, unlike tapping it, does not mark it seen.
		product(home, 0).cancel();
		home.onBackPressed();
		assertTrue(isHint(product(home, 1)));
	}

	@Test
	public void searchFromProductPageListsHits() {
		HomeActivity home = signIn();
		product(home, 0);
		search(home, "linen");
		assertEquals("[Beige Linen Trousers INR 2200.00, Grey Linen Table Cloth INR 1800.00]", cells(loaded(home)));
	}

	@Test
	public void shareOffersTheProductName() {
		HomeActivity home = signIn();
		product(home, 1);
		// Gives the next MediaStore insert a known id and a stream for that image uri, so writing
		// the shared picture has somewhere to go.
		shadowOf(home.getContentResolver()).setNextDatabaseIdForInserts(0);
		shadowOf(home.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
		click(page(home), R.id.buttonshare);
		// The chooser starts only after the picture is handled, so the test waits for it.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Green Silk Dupatta", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wishListShowsWhatWasAddedOnce() {
		HomeActivity home = signIn();
		// Drawer item 3 opens the wish list, which is empty for a fresh member.
		assertTrue(open(home, 3) instanceof WishListProductsFragment);
		assertEquals("No Products Found For Wish List", text(loaded(home), R.id.textFound));
		assertEquals("Wish List", home.getTitle().toString());
		open(home, 0);
		product(home, 2);
		View page = page(home);
		// The first tap adds the product and the second is refused as a duplicate. Each toast
		// comes from a server reply, so the test waits for it.
		click(page, R.id.button2);
		waitFor(() -> "Added to your wish list".equals(ShadowToast.getTextOfLatestToast()));
		click(page, R.id.button2);
		waitFor(() -> "Already in your wish list".equals(ShadowToast.getTextOfLatestToast()));
		open(home, 3);
		// The product is listed once, although it was tapped twice.
		assertEquals("[Yellow Silk Stole INR 850.50]", cells(loaded(home)));
	}

	@Test
	public void loadErrorsShowNoInternet() {
		HomeActivity home = signIn();
		GridView grid = (GridView) home.findViewById(R.id.albumGrid);
		waitFor(() -> grid.getAdapter() != null);
		// With the server down, the next load fails.
		server.stop();
		grid.performItemClick(null, 0, 0);
		waitFor(() -> shown(home) instanceof NointernetFragment);
		assertEquals(home.getString(R.string.nointernet), ((TextView) shown(home).getView()).getText().toString());
		Fragment failed = shown(home);
		open(home, 0);
		// Opening Categories again also fails and shows a new NointernetFragment, not the one
		// already shown.
		waitFor(() -> shown(home) instanceof NointernetFragment && shown(home) != failed);
	}

	@Test
	public void productPicturesSlideOnEveryFourSecondsAndWrap() {
		HomeActivity home = signIn();
		// Product 0 has two pictures. The slide moves at 4000 ms, not at 3900, and at 8000 ms it
		// wraps from the last picture back to 0.
		product(home, 0).dismiss();
		ViewPager slides = (ViewPager) page(home).findViewById(R.id.pager);
		assertEquals(2, slides.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(0, slides.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, slides.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, slides.getCurrentItem());
	}

	@Test
	public void fullSizePhotoZoomsByPinch() {
		HomeActivity home = signIn();
		product(home, 0).dismiss();
		((ViewProductPagerAdapter) pager(home).getAdapter()).showImage(server.url() + "images/RS101.png");
		TouchImageView photo = (TouchImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView1);
		// A 400×400 size lets applyZoom fit the picture, and its centre (200, 200) is where touch
		// places the fingers.
		photo.layout(0, 0, 400, 400);
		float[] before = new float[9];
		photo.getImageMatrix().getValues(before);
		// Each finger's offset grows from 60 to 160, so the gap between them widens about 2.7
		// times. Some of that may be lost to the detector's thresholds, so only 1.5 is required.
		pinch(photo, 60, 160);
		float[] after = new float[9];
		photo.getImageMatrix().getValues(after);
		assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
	}

	/** Two fingers around the centre of the view, moving from one span to a wider one. */
	private static void pinch(View view, int from, int to) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, from));
		// The second finger goes down with pointer index 1 packed into the action.
		view.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
		// Moves at offsets 60, 80, … 160, which is six events 16 ms apart.
		for (int span = from; span <= to; span += 20) {
			view.onTouchEvent(touch(t += 16, MotionEvent.ACTION_MOVE, 2, span));
		}
		view.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
	}

	private static MotionEvent touch(long time, int action, int fingers, int span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 is at (200−span, 200−span) and finger 1 at (200+span, 200+span). The focus
			// stays at the centre, and the gap is 2·span·√2.
			coords[i].x = 200 + (i == 0 ? -span : span);
			coords[i].y = 200 + (i == 0 ? -span : span);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static void search(HomeActivity home, String term) {
		SearchView view = (SearchView) MenuItemCompat.getActionView(
				shadowOf(home).getOptionsMenu().findItem(R.id.menu_search));
		// Passing true submits the query, as pressing the search key would.
		view.setQuery(term, true);
	}

	private static Dialog product(HomeActivity home, int position) {
		// Reuses the product grid already shown, for example search hits. Otherwise it opens
		// category 0 first.
		View products = shown(home) instanceof ProductsFragment ? loaded(home) : category(home, 0);
		((GridView) products.findViewById(R.id.albumGrid)).performItemClick(null, position, position);
		assertTrue(shown(home) instanceof ProductViewFragment);
		return ShadowDialog.getLatestDialog();
	}

	private static boolean isHint(Dialog d) {
		return d.isShowing() && d.findViewById(R.id.coach_mark_master_view) != null;
	}

	private static ViewPager pager(HomeActivity home) {
		return (ViewPager) shown(home).getView().findViewById(R.id.pager);
	}

	/**
	 * The pager keeps neighbouring pages as children in no set order, so the page is found by
	 * matching its textView1 to the current title.
	 */
	private static View page(HomeActivity home) {
		ViewPager pager = pager(home);
		String name = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.textView1).equals(name)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + name);
	}

	private static View category(HomeActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.albumGrid);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, position, position);
		return loaded(home);
	}

	private static View loaded(HomeActivity home) {
		Fragment f = shown(home);
		assertTrue(f instanceof ProductsFragment);
		GridView grid = (GridView) f.getView().findViewById(R.id.albumGrid);
		waitFor(() -> grid.getAdapter() != null);
		return f.getView();
	}

	private static String cells(View root) {
		GridView grid = (GridView) root.findViewById(R.id.albumGrid);
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Building each cell through the adapter covers every product, not only the cells laid
			// out on screen.
			View cell = grid.getAdapter().getView(i, null, grid);
			s.append(i > 0 ? ", " : "").append(text(cell, R.id.title)).append(' ').append(text(cell, R.id.price));
		}
		return s.append(']').toString();
	}

}
