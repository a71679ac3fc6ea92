/*
 * Maps short names to menu item ids from the platform and app resources.
 */
package com.lorveto.utils;

import android.annotation.SuppressLint;

import com.lorveto.R;

public class Menus {
	 	/**
	 	 * Silences lint's warning about using a newer platform id constant.
	 	 */
	 	@SuppressLint("InlinedApi")
	 	public static final int HOME = android.R.id.home;
	    public static final int SEARCH = R.id.search;
	    public static final int WISH = R.id.wishlist;
	    public static final int ADD = R.id.add;


}
