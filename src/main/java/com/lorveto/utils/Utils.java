package com.lorveto.utils;

import java.util.ArrayList;

public class Utils {

	/**
	 * The cart in memory. HomeActivity loads the saved one at start (MyCartFragment.setcartlist).
	 */
	public static ArrayList<CartItem> cartlist = new ArrayList<CartItem>();
}
