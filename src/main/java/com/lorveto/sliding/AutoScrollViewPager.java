/*
 * Drives page changes from a Handler. startAutoScroll posts scrollTask after the interval, and
 * each run advances one page with animation and then posts itself again. Detaching the view from
 * the window removes the pending run, so nothing fires after the view is gone.
 */
package com.lorveto.sliding;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on to the next page every interval, and back to the first after the
 * last.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// Wraps by modulo: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing any pending run first stops a repeated call from starting a second chain.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
