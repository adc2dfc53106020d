/*
 * Pages a list of fragments: page i is fragmentList entry i, and the page count is the list's
 * size.
 */
package com.prirara.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in its order.
 */
public class FragmentPagerAdapters extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	/**
	 * The pager asks for positions from 0 to getCount() - 1, so getItem stays inside the list.
	 */
	public FragmentPagerAdapters(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
