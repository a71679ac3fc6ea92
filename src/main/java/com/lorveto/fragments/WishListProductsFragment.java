package com.lorveto.fragments;

import android.os.Bundle;

/**
 * The user's wish list: ProductsFragment's grid over the products that addtowishlist.php stored.
 */
public class WishListProductsFragment extends ProductsFragment {

	public WishListProductsFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("argCategoryName", "Wish List");
		bundle.putString("argCategoryType", "wish");
		setArguments(bundle);
	}
}
