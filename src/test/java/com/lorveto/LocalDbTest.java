/*
 * Tests the local SQLite helper against the Robolectric application context, covering the
 * signed-in member's row, the per-screen how-to hints, and stored push notifications. Each test
 * starts from an empty database, and reads come back as string arrays whose column positions the
 * assertions depend on.
 */
package com.lorveto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {
	/**
	 * A new helper on the test's application context, so each test starts from an empty database.
	 */
	private final localDb db = new localDb(RuntimeEnvironment.getApplication());

	@Test
	public void theLastMemberToSignInIsTheOneStoredAndUpdated() {
		// Reading the member when none is stored gives null, not an empty array.
		assertNull(db.SelectData("3"));
		db.InsertMember("asha@example.com", "secret1", "Asha Rao", "9800000001", "12 Park Road");
		db.UpdateTone("2");
		// A second insert replaces the first member instead of adding a row, and the tone goes
		// back to "0" even though it had been set to "2".
		db.InsertMember("ravi@example.com", "secret9", "Ravi", "9811111111", "4 Lake View");
		// Columns 1 to 6 are login, password, name, contact, address and tone; column 0 is left
		// out.
		assertArrayEquals(new String[] { "ravi@example.com", "secret9", "Ravi", "9811111111", "4 Lake View", "0" },
				Arrays.copyOfRange(db.SelectData("3"), 1, 7));
		db.UpdateMemberData("Ravi K", "9822222222", "5 Hill Road");
		// UpdateTone returns the number of rows changed, and one member row gives 1.
		assertEquals(1, db.UpdateTone("3"));
		assertArrayEquals(new String[] { "Ravi K", "9822222222", "5 Hill Road", "3" },
				Arrays.copyOfRange(db.SelectData("3"), 3, 7));
	}

	@Test
	public void aHowtoHintIsStoredOnceAndItsStatusChanges() {
		assertNull(db.SelectHowto("2"));
		db.InsertHowto(2, "product", "yes");
		db.UpdateHowto(2, "no");
		assertEquals("no", db.SelectHowto("2")[2]);
		// Inserting the same hint id again resets its status to the inserted value rather than
		// adding a second row.
		db.InsertHowto(2, "product", "yes");
		assertEquals("yes", db.SelectHowto("2")[2]);
		assertNull(db.SelectHowto("1"));
	}

	@Test
	public void notificationsAreListedNewestFirstAndDeletedById() {
		// With no notifications stored, the list comes back as null rather than as an empty array.
		assertNull(db.SelectAllNotificationData());
		long first = db.InsertNotification("Sale", "Silk at 10% off", "offer", "", "2026-12-01 10:00");
		db.InsertNotification("New", "Linen arrived", "news", "http://img/x.png", "2026-12-02 10:00");
		// The later insert comes first, and column 0 holds the id that DeleteData takes.
		String[][] all = db.SelectAllNotificationData();
		assertEquals(2, all.length);
		assertArrayEquals(new String[] { "New", "Linen arrived", "news", "http://img/x.png", "2026-12-02 10:00" },
				Arrays.copyOfRange(all[0], 1, 6));
		// DeleteData returns the number of rows removed: 1 for the first call, then 0 once the row
		// is gone.
		assertEquals(1, db.DeleteData(String.valueOf(first)));
		assertEquals(0, db.DeleteData(String.valueOf(first)));
		assertEquals(1, db.SelectAllNotificationData().length);
	}
}
