package com.prirara.app.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.prirara.app.FragmentPagerAdapters;

import java.util.ArrayList;

/**
 * A fragment pager adapter that sets itself on the given pager.
 */
public class HotPotFragmentAdapter extends FragmentPagerAdapters {

	public HotPotFragmentAdapter(FragmentManager fm, ViewPager pager, ArrayList<Fragment> fragmentList) {
		super(fm, fragmentList);
		pager.setAdapter(this);
	}
}
