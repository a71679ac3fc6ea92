/*
 * Feeds a ViewPager one ImageView per URL. getCount is the array length, so an empty array gives
 * no pages. instantiateItem builds a cropped view that Picasso fills and attaches it to the pager,
 * and destroyItem detaches the same view.
 */
package com.lorveto.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorveto.R;
import com.squareup.picasso.Picasso;

/**
 * The slides of a product page: one picture a page, loaded from its URL.
 */
public class ImageSlideAdapter extends PagerAdapter {
	private Context context;
	private String[] urls;

	public ImageSlideAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object that instantiateItem returns is the page view itself, so comparing
		// identities is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.with(context).load(urls[position]).placeholder(R.drawable.loading).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
