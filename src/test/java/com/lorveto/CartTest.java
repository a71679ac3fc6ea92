/*
 * Robolectric tests that drive the shop's cart flows against the stub server: adding items from
 * the product page and Quick Order, changing quantities, removing rows, checking out, and browsing
 * My Orders. Most tests sign in, add items, then open screens through the drawer and read the
 * shown views. Results are checked in three places that must agree: the views, the static
 * Utils.cartlist, and the cart saved in shared preferences. Several tests point the app at a wrong
 * page or stop the server, to show that bad replies, failed connections and screens left
 * mid-request keep the cart intact.
 */
package com.lorveto;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lorveto.fragments.CheckoutFragment;
import com.lorveto.fragments.MyCartFragment;
import com.lorveto.fragments.QuickOrderFragment;
import com.lorveto.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest extends ShopTestBase {
	/**
	 * Expected message of the dialog that an empty cart shows, both on opening My Cart and on
	 * pressing checkout.
	 */
	private static final String EMPTY = "0 products in cart\nPlease Add Some Products into Cart.";


	/**
	 * Builds row i afresh from the adapter with no view to reuse, so a row can be read even when
	 * the ListView has not laid it out as a child.
	 */
	private static View row(View screen, int list, int i) {
		ListView l = (ListView) screen.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	private static int rows(View screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter().getCount();
	}

	/**
	 * Goes from the button to its root view so that click can look the button up again by id and
	 * then idle the main looper.
	 */
	private static void pressOk() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).getRootView(), R.id.btnProceed);
	}

	/** Waits until no progress dialog shows, so every reply asked for has arrived. */
	private static void settle() {
		// Only showing ProgressDialogs count; other dialogs, such as message dialogs, may stay
		// open without stopping the wait.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/**
	 * Returns the cart's saved JSON, or an empty string when nothing has been saved yet.
	 */
	private static String saved(HomeActivity home) {
		return home.getSharedPreferences("cartpref", 0).getString("Key", "");
	}

	/** Adds items on Quick Order, three strings (code, qty, option) per item. */
	private static void quickOrder(HomeActivity home, String... items) {
		View v = open(home, 1).getView();
		// Items come in triples; a count not divisible by three makes the loop read past the end
		// and throw.
		for (int i = 0; i < items.length; i += 3) {
			type(v, R.id.dcode, items[i]);
			type(v, R.id.dqty, items[i + 1]);
			type(v, R.id.doption, items[i + 2]);
			click(v, R.id.button1);
		}
	}

	/** My Cart from the drawer, once the stub's discount is shown. */
	private static View cart(HomeActivity home) {
		View v = open(home, 2).getView();
		// The discount label ends with a percent sign only after the stub's discount reply has
		// arrived, so totals read after this include the discount.
		waitFor(() -> text(v, R.id.txtdisc).endsWith("%"));
		return v;
	}

	private static void setQuantity(View cart, int i, int qty) {
		// Tapping the row's quantity label opens a dialog that holds a NumberPicker.
		click(row(cart, R.id.list, i), R.id.textprice);
		Dialog d = ShadowDialog.getLatestDialog();
		showsWhole(d, R.id.title);
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(qty);
		pressOk();
	}

	private static View checkout(HomeActivity home) {
		// Waits for the discount through cart() before pressing checkout.
		click(cart(home), R.id.btncheckout);
		Fragment f = shown(home);
		assertTrue(f instanceof CheckoutFragment);
		return f.getView();
	}

	@Test
	public void myCartShowsProductPageItemWithStubDiscount() {
		HomeActivity home = signIn();
		GridView cats = (GridView) home.findViewById(R.id.albumGrid);
		waitFor(() -> cats.getAdapter() != null);
		cats.performItemClick(null, 0, 0);
		GridView products = (GridView) shown(home).getView().findViewById(R.id.albumGrid);
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		products.performItemClick(null, 0, 0);
		// The ViewPager's first child is taken as the page of the product tapped first.
		View page = ((ViewPager) shown(home).getView().findViewById(R.id.pager)).getChildAt(0);
		assertEquals("Red Silk Saree", text(page, R.id.textView1));
		type(page, R.id.editDesign, "D7");
		type(page, R.id.editqty, "2");
		click(page, R.id.button1);

		View cart = cart(home);
		assertEquals(1, rows(cart, R.id.list));
		View row = row(cart, R.id.list, 0);
		assertEquals("Catalog: Red Silk Saree", text(row, R.id.artist));
		assertEquals("No. D7", text(row, R.id.title));
		assertEquals("2 qty", text(row, R.id.textprice));
		// Two units give 9000.00, so one unit costs 4500; a 5% discount takes 450.00 off and
		// leaves 8550.00.
		assertEquals("INR 9000.00", text(cart, R.id.valtotal));
		assertEquals("Discount 5%", text(cart, R.id.txtdisc));
		assertEquals("INR 450.00", text(cart, R.id.valdisc));
		assertEquals("INR 8550.00", text(cart, R.id.valfinal));

		setQuantity(cart, 0, 3);
		// Raising the quantity to 3 asks for the discount again, and the stub answers 10%:
		// 13500.00 total, 1350.00 off, 12150.00 to pay.
		waitFor(() -> text(cart, R.id.txtdisc).equals("Discount 10%"));
		assertEquals("INR 13500.00", text(cart, R.id.valtotal));
		assertEquals("INR 1350.00", text(cart, R.id.valdisc));
		assertEquals("INR 12150.00", text(cart, R.id.valfinal));
		assertEquals("3 qty", text(row(cart, R.id.list, 0), R.id.textprice));
	}

	@Test
	public void changedQuantityIsKeptWhenTheCartIsOpenedAgain() {
		HomeActivity home = signIn();
		quickOrder(home, "BC201", "5", "M");
		setQuantity(cart(home), 0, 7);
		View again = cart(home);
		assertEquals("7 qty", text(row(again, R.id.list, 0), R.id.textprice));
		// Seven units at 1.00 each give 7.00, which shows the new quantity was used after
		// reopening and not the quantity of 5 first typed.
		assertEquals("INR 7.00", text(again, R.id.valtotal));
		assertTrue(saved(home), saved(home).contains("\"quantity\":7"));
	}

	@Test
	public void removingItemsUpdatesListTotalAndSavedCart() {
		HomeActivity home = signIn();
		quickOrder(home, "BC201", "2", "M", "WC202", "3", "L");
		View cart = cart(home);
		assertEquals(2, rows(cart, R.id.list));
		// Two units plus three units at 1.00 each give 5.00; removing the first row leaves 3.00.
		assertEquals("INR 5.00", text(cart, R.id.valtotal));

		click(row(cart, R.id.list, 0), R.id.btnrm);
		assertEquals(1, rows(cart, R.id.list));
		assertEquals("Catalog: WC202", text(row(cart, R.id.list, 0), R.id.artist));
		assertEquals("INR 3.00", text(cart, R.id.valtotal));
		assertEquals(1, Utils.cartlist.size());
		assertFalse(saved(home).contains("BC201"));
		assertTrue(saved(home).contains("WC202"));
		// Opening the cart again reads the saved cart, so its single row proves the removal was
		// saved.
		assertEquals(1, rows(cart(home), R.id.list));
	}

	@Test
	public void removingARowKeepsOtherRowsOfTheSameCode() {
		HomeActivity home = signIn();
		// Both rows share the code BC201 and differ only in option, so removal has to go by row
		// rather than by code.
		quickOrder(home, "BC201", "1", "M", "BC201", "2", "L");
		View cart = cart(home);
		click(row(cart, R.id.list, 1), R.id.btnrm);
		assertEquals(1, rows(cart, R.id.list));
		assertEquals("No. M", text(row(cart, R.id.list, 0), R.id.title));
		assertEquals("INR 1.00", text(cart, R.id.valtotal));
		assertTrue(saved(home).contains("\"option\":\"M\""));
	}

	@Test
	public void emptyCartSaysSoAndDoesNotCheckOut() {
		HomeActivity home = signIn();
		// Opened with open() rather than cart(), because an empty cart never shows a discount to
		// wait for.
		View cart = open(home, 2).getView();
		assertEquals("0 products in cart", text(cart, R.id.textFound));
		assertEquals(EMPTY, dialogMessage());

		// The dialog is dismissed first, so the next message read comes from the checkout press.
		ShadowDialog.getLatestDialog().dismiss();
		click(cart, R.id.btncheckout);
		assertEquals(EMPTY, dialogMessage());
		assertTrue(shown(home) instanceof MyCartFragment);
	}

	@Test
	public void checkoutFillsMemberAndPlacesOrderThenClearsCart() {
		HomeActivity home = signIn();
		quickOrder(home, "GS102", "4", "Standard");
		View co = checkout(home);
		assertEquals("asha@example.com", text(co, R.id.txtUsername));
		assertEquals("Asha Rao", text(co, R.id.txtName));
		assertEquals("9800000001", text(co, R.id.txtContact));
		assertEquals("12 Park Road, Pune", text(co, R.id.txtAddress));
		assertEquals("INR 4.00", text(co, R.id.valfinal));

		click(co, R.id.btncheckout);
		// The order is placed, yet the item stays in the cart until the confirmation is closed
		// with OK.
		assertEquals("Your order #1001 has been placed", dialogMessage());
		assertEquals(1, Utils.cartlist.size());
		pressOk();
		assertTrue(Utils.cartlist.isEmpty());
		assertEquals("[]", saved(home));
	}

	@Test
	public void unreadableDiscountChecksOutWithoutDiscount() {
		HomeActivity home = signIn();
		quickOrder(home, "GS102", "4", "Standard");
		// From here on, every service gets the categories list, which lacks the discount fields.
		serverRepliesWith("getCategories.php");
		View cart = open(home, 2).getView();
		settle();
		click(cart, R.id.btncheckout);
		settle();
		// Exactly two toasts are expected across opening the cart and checking out, and checkout
		// still opens with the full 4.00 to pay.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(shown(home) instanceof CheckoutFragment);
		assertEquals("INR 4.00", text(shown(home).getView(), R.id.valfinal));
	}

	@Test
	public void leavingCheckoutOrAnOrderBeforeTheReplyIsHarmless() {
		HomeActivity home = signIn();
		quickOrder(home, "GS102", "4", "Standard");
		View co = checkout(home);
		settle();
		// Pressed without idling, so the order request is still pending when the screen is popped
		// next.
		co.findViewById(R.id.btncheckout).performClick();
		home.getSupportFragmentManager().popBackStackImmediate();
		settle();
		assertTrue(shown(home) instanceof MyCartFragment);

		View orders = open(home, 4).getView();
		waitFor(() -> ((ListView) orders.findViewById(R.id.listView1)).getAdapter() != null);
		// With the server stopped, the order detail's request fails after its screen has already
		// been popped; the test passes when nothing throws.
		server.stop();
		((ListView) orders.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		home.getSupportFragmentManager().executePendingTransactions();
		home.getSupportFragmentManager().popBackStackImmediate();
		settle();
	}

	@Test
	public void failedOrderKeepsTheCart() {
		HomeActivity home = signIn();
		quickOrder(home, "GS102", "4", "Standard");
		View co = checkout(home);
		settle();
		// The picture is not JSON, so the order reply cannot be read and an error dialog shows.
		serverRepliesWith("images/broken.png");
		click(co, R.id.btncheckout);
		assertEquals("Error,Please Try Again", dialogMessage());
		// A stopped server gives a connection error, which shows as a toast rather than a dialog.
		server.stop();
		click(co, R.id.btncheckout);
		settle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		assertTrue(shown(home) instanceof CheckoutFragment);
		// Neither failure removes the item, whether from memory or from the saved cart.
		assertEquals(1, Utils.cartlist.size());
		assertTrue(saved(home).contains("GS102"));
	}

	@Test
	public void quickOrderChecksFieldsAndSavesItem() {
		HomeActivity home = signIn();
		Fragment quick = open(home, 1);
		assertTrue(quick instanceof QuickOrderFragment);
		View v = quick.getView();
		// Fields are checked in order of code, quantity and option; each press with one field
		// missing adds nothing.
		click(v, R.id.button1);
		assertEquals("code", dialogMessage());
		type(v, R.id.dcode, "RS101");
		click(v, R.id.button1);
		assertEquals("Please Type qty", dialogMessage());
		type(v, R.id.dqty, "2");
		click(v, R.id.button1);
		assertEquals("Please Type option", dialogMessage());
		assertTrue(Utils.cartlist.isEmpty());

		type(v, R.id.doption, "6 m");
		// 3000000000 exceeds the int range, so it is rejected as a quantity just like an empty
		// one.
		type(v, R.id.dqty, "3000000000");
		click(v, R.id.button1);
		assertEquals("Please Type qty", dialogMessage());
		type(v, R.id.dqty, "2");
		click(v, R.id.button1);
		assertEquals("RS101 Successfully added to order", dialogMessage());
		assertEquals(1, Utils.cartlist.size());
		assertEquals("RS101", Utils.cartlist.get(0).getCode());
		assertEquals(2, Utils.cartlist.get(0).getQuantity());
		assertTrue(saved(home).contains("\"code\":\"RS101\""));

		// Place order leads to My Cart, whose row shows the option typed here.
		click(v, R.id.placeorder);
		assertTrue(shown(home) instanceof MyCartFragment);
		assertEquals("No. 6 m", text(row(shown(home).getView(), R.id.list, 0), R.id.title));
	}

	@Test
	public void myOrdersListsPlacedOrderAndItsDetail() {
		HomeActivity home = signIn();
		quickOrder(home, "RS101", "6000", "6 m", "GS102", "10", "Standard");
		click(checkout(home), R.id.btncheckout);
		dialogMessage();
		pressOk();

		View orders = open(home, 4).getView();
		waitFor(() -> ((ListView) orders.findViewById(R.id.listView1)).getAdapter() != null);
		assertEquals(1, rows(orders, R.id.listView1));
		// 6000 units plus 10 units make 6010; a 5% discount takes 300.50 off and leaves 5709.50.
		assertEquals("Order #1001   Rs.5709.50   pending", text(row(orders, R.id.listView1, 0), R.id.title));

		ListView list = (ListView) orders.findViewById(R.id.listView1);
		list.performItemClick(null, 0, 0);
		View detail = shown(home).getView();
		assertEquals("Order #1001", text(detail, R.id.txttotal));
		assertEquals("Final Amount : Rs.5709.50", text(detail, R.id.txtdisc));
		// The ids do not match the labels: valdisc holds the total, txtdisc the final amount, and
		// valfinal the discount.
		assertEquals("Total Amount : Rs.6010", text(detail, R.id.valdisc));
		assertEquals("Discount 5%", text(detail, R.id.valfinal));
		waitFor(() -> ((ListView) detail.findViewById(R.id.listView1)).getAdapter() != null);
		assertEquals(2, rows(detail, R.id.listView1));
		View first = row(detail, R.id.listView1, 0);
		assertEquals("Red Silk Saree", text(first, R.id.title));
		assertEquals("6 m", text(first, R.id.artist));
		assertEquals("6000", text(first, R.id.textqty));
		assertEquals("Green Silk Dupatta", text(row(detail, R.id.listView1, 1), R.id.title));
	}

	@Test
	public void myOrdersWithoutOrdersSaysNoneFound() {
		View orders = open(signIn(), 4).getView();
		waitFor(() -> ((ListView) orders.findViewById(R.id.listView1)).getAdapter() != null);
		// For a member with no orders the stub's list is empty, so the adapter is set but holds no
		// rows.
		assertEquals(0, rows(orders, R.id.listView1));
		assertEquals("No Orders Found", text(orders, R.id.textView1));
	}

	@Test
	public void directOrderScreenChecksFieldsAndConfirms() {
		// The direct order screen is started alone, with no signed-in member and no drawer.
		DirectOrderActivity a = Robolectric.setupActivity(DirectOrderActivity.class);
		View v = a.getWindow().getDecorView();
		type(v, R.id.dcode, "RS101");
		type(v, R.id.dqty, "1");
		click(v, R.id.button1);
		assertEquals("Please Type option", dialogMessage());
		type(v, R.id.doption, "6 m");
		// The code and option are filled in, so the oversized quantity is the only reason for the
		// rejection.
		type(v, R.id.dqty, "3000000000");
		click(v, R.id.button1);
		assertEquals("Please Type qty", dialogMessage());
		type(v, R.id.dqty, "1");
		click(v, R.id.button1);
		assertEquals("Success fully added to order", dialogMessage());
	}
}
