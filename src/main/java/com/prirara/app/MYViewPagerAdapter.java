/*
 * Pages plain views: instantiateItem adds the view at a position to the container and returns that
 * view as the page key. isViewFromObject therefore compares by identity, and destroyItem removes
 * the same view.
 */
package com.prirara.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page per view of the list set with setViews, in its order.
 */
public class MYViewPagerAdapter extends PagerAdapter {
	/**
	 * Starts empty, so getCount is 0 until setViews is called.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	public void setViews(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
