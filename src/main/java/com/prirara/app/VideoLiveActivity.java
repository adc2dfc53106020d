/*
 * Hosts a two-page pager and two tabs above it. HotPotFragment is page 0 and VideoLivePageFragment
 * is page 1. A tap on a tab layout moves the pager and swaps which underline is shown and which
 * tab text is white. The search icon opens SearchActivity. Both underlines are sized to the
 * measured width of the hot tab's text. The page change listener does nothing, so the tab
 * highlight changes only through tab taps.
 */
package com.prirara.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoLiveActivity extends Fragment implements View.OnClickListener {
	public static MyvideoActivity instance = null;
	private LinearLayout hotLayout;
	private LinearLayout zhiBoLayout;

	private TextView hotText;
	private TextView zhiBoText;

	private ImageView hotLineImg;
	private ImageView zhiBoLineImg;
	private ImageView search;
	private NoScrollViewPager mPager;
	private ArrayList<Fragment> fragmentList;

	/**
	 * Natural width of the hot tab text, measured before layout and used as the width of both
	 * underlines.
	 */
	private int lineImgWidth;
	View  view;
	private View viewHot, viewZhiBo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_video_live, container, false);
		initData();
		return view;
	}

	private void initData() {
		hotLayout = (LinearLayout) view.findViewById(R.id.hotLayout);
		zhiBoLayout = (LinearLayout)view.findViewById(R.id.zhiBoLayout);

		hotText = (TextView) view.findViewById(R.id.hotText);
		zhiBoText = (TextView) view.findViewById(R.id.zhiBoText);

		hotLineImg = (ImageView) view.findViewById(R.id.hotLineImg);
		zhiBoLineImg = (ImageView) view.findViewById(R.id.zhiBoLineImg);

		search = (ImageView) view.findViewById(R.id.search);

		mPager = (NoScrollViewPager)view.findViewById(R.id.v4pager_main);

		fragmentList = new ArrayList<Fragment>();
		Fragment f1 = new HotPotFragment();
		Fragment f2 = new VideoLivePageFragment();

		fragmentList.add(f1);
		fragmentList.add(f2);

		mPager.setCurrentItem(0);
		// Paging is driven by the tab layouts below. The adapter gets this fragment's own child
		// manager, as its pages are nested in it.
		mPager.setAdapter(new FragmentPagerAdapters(
				getChildFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		hotLayout.setOnClickListener(new myListener(0));
		zhiBoLayout.setOnClickListener(new myListener(1));
		search.setOnClickListener(this);

		// An UNSPECIFIED spec with size 0 lets the text view report its natural width, before the
		// first layout pass has run.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		hotText.measure(w, h);
		lineImgWidth = hotText.getMeasuredWidth();

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) hotLineImg
				.getLayoutParams();

		linearParams.width = lineImgWidth;

		hotLineImg.setLayoutParams(linearParams);

		// Both underline images end up with the width taken from the hot tab text.
		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) hotLineImg
				.getLayoutParams();
		linearParams2.width = lineImgWidth;
		zhiBoLineImg.setLayoutParams(linearParams2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Each instance is bound to one page index when it is created. Index 0 highlights the hot tab
	 * and index 1 the live tab. Any other index only moves the pager.
	 */
	public class myListener implements View.OnClickListener {
		private int idx = 0;

		public myListener(int i) {
			idx = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(idx);
			if (idx == 0) {
				hotLineImg.setVisibility(View.VISIBLE);
				zhiBoLineImg.setVisibility(View.INVISIBLE);
				hotText.setTextColor(getResources().getColor(R.color.white_text));
				zhiBoText.setTextColor(getResources().getColor(R.color.gray_text));
			} else if (idx == 1) {

				hotLineImg.setVisibility(View.INVISIBLE);
				zhiBoLineImg.setVisibility(View.VISIBLE);

				zhiBoText.setTextColor(getResources().getColor(R.color.white_text));
				hotText.setTextColor(getResources().getColor(R.color.gray_text));
			}
		}
	};

	/**
	 * Every callback is empty, so page changes never update the tab highlight.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
