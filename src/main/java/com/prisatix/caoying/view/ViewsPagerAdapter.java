/*
 * Serves fixed views as pager pages, using each page view itself as the key object: it is added on
 * instantiate and removed on destroy.
 */
package com.prisatix.caoying.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages that are fixed views, shown in the given order.
 */
public class ViewsPagerAdapter extends PagerAdapter {
	private final View[] pages;

	public ViewsPagerAdapter(View... pages) {
		// The array is kept, not copied, and a view can have only one parent, so a page must not
		// be attached elsewhere while this adapter shows it.
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages[position]);
		return pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
