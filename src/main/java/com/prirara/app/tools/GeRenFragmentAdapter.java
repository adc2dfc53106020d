package com.prirara.app.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The member page's pager adapter: the same as HotPotFragmentAdapter.
 */
public class GeRenFragmentAdapter extends HotPotFragmentAdapter {

	public GeRenFragmentAdapter(FragmentManager fm, ViewPager pager, ArrayList<Fragment> fragmentList) {
		super(fm, pager, fragmentList);
	}
}
