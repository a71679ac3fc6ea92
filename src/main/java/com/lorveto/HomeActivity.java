/*
 * Sets up the signed-in session and the navigation. onCreate copies the stored member's email into
 * Util.userEmail and loads the saved cart before any fragment exists, so the screens that build
 * request URLs from the email find it already set. Drawer taps and the first screen both go
 * through screen(position), which maps a drawer index to a new fragment instance.
 */
package com.lorveto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorveto.fragments.CategoriesFragment;
import com.lorveto.fragments.MyCartFragment;
import com.lorveto.fragments.MyOrdersFragment;
import com.lorveto.fragments.NotificationList;
import com.lorveto.fragments.ProfileUpdateFragment;
import com.lorveto.fragments.QuickOrderFragment;
import com.lorveto.fragments.SettingsFragment;
import com.lorveto.fragments.WishListProductsFragment;
import com.lorveto.utils.Menus;

/**
 * The main screen after sign-in: every fragment replaces content_frame; the drawer, opened by the
 * action bar's home button, lists the screens of the DrawerMenu array in order.
 */
public class HomeActivity extends AppCompatActivity {
	DrawerLayout drawerLayout;
	ListView drawerList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		localDb db = new localDb(this);
		// SelectData ignores its argument and returns the only member row, where index 1 is the
		// email; when nobody has signed in it returns null and Util.userEmail keeps its earlier
		// value.
		String[] arrData = db.SelectData("3");
		if (arrData != null) {
			Util.userEmail = arrData[1];
		}
		// Done before any fragment is added, so the cart screens start from the restored list.
		MyCartFragment.setcartlist(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.DrawerMenu)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(drawerList);
				// Each pick is pushed on the back stack, so Back returns to the screen shown
				// before it; picking the same entry twice stacks two separate instances.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content_frame, screen(position))
						.addToBackStack(HomeActivity.class.getName())
						.commit();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on a fresh start, because after recreation the fragment manager restores
		// content_frame itself. This first screen is kept off the back stack, so Back from it
		// leaves the activity.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen(0)).commit();
		}
	}

	/**
	 * Position 0 and any index outside 1 to 7 fall to the default, the categories screen; position
	 * 2, for example, gives a new MyCartFragment. An entry added to DrawerMenu without a case here
	 * opens categories.
	 */
	private Fragment screen(int position) {
		switch (position) {
		case 1:
			return new QuickOrderFragment();
		case 2:
			return new MyCartFragment();
		case 3:
			return new WishListProductsFragment();
		case 4:
			return new MyOrdersFragment();
		case 5:
			return new NotificationList();
		case 6:
			return new ProfileUpdateFragment();
		case 7:
			return new SettingsFragment();
		default:
			return new CategoriesFragment();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menus.HOME) {
			drawerLayout.openDrawer(drawerList);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
