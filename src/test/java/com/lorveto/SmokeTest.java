package com.lorveto;

import static org.junit.Assert.*;

import android.widget.GridView;
import com.lorveto.fragments.CategoriesFragment;
import com.lorveto.fragments.SettingsFragment;
import org.junit.Test;

public class SmokeTest extends ShopTestBase {
	@Test
	public void signsIn() {
		HomeActivity home = signIn();
		assertTrue(shown(home) instanceof CategoriesFragment);
		GridView grid = (GridView) home.findViewById(R.id.albumGrid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("asha@example.com", Util.userEmail);
		assertTrue(open(home, 7) instanceof SettingsFragment);
	}
}
