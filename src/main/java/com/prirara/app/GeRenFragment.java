/*
 * Shows another user's profile: the avatar and nickname passed in the Intent sit above a pager of
 * three fragments, each built with that user's suid. onCreate must set up the image loader and
 * read the extras before horizontalScrollView, which uses both. The three radio buttons and the
 * pager are kept in step both ways: a button click moves the pager to its index, and a page change
 * checks the matching button.
 */
package com.prirara.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.GeRenFragmentAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 个人页嵌套viewpager 混合布局
 *
 */
public class GeRenFragment extends FragmentActivity implements View.OnClickListener {
	private ImageButton returnKey;
	
	
	private ViewPager mPager; // 页卡内容
	private ArrayList<Fragment> fragmentLists; // Fragment列表
	private RadioButton shipin, guanzhu ,canyuhuati;
	private int currIndex; // 当前页卡编号

	private TextView username;
	private ImageView pic;

	/**
	 * suid, usernames and pics are read from the "suid", "username" and "pic" extras; a missing
	 * extra leaves its field null.
	 */
	public String suid;

	public String usernames;
	public String pics;
	ImageLoader imageLoader;

	LinkedList<String> mListItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geren_fragment);
		imageLoader();
		getInitData();
		horizontalScrollView();
	}

	private void getInitData() {

		Intent intent = getIntent();
		suid = intent.getStringExtra("suid");
		usernames = intent.getStringExtra("username");
		pics = intent.getStringExtra("pic");
	}

	protected void horizontalScrollView() {

		// 返回键
		returnKey = (ImageButton) findViewById(R.id.returnKey);
		returnKey.setOnClickListener(this);

		View midNav = findViewById(R.id.gerenMidNav);

		shipin = (RadioButton) midNav.findViewById(R.id.shipin);
		guanzhu = (RadioButton) midNav.findViewById(R.id.guanzhu);
		canyuhuati = (RadioButton) midNav.findViewById(R.id.canyuhuati);
		// The first tab starts checked to match page 0.
		shipin.setChecked(true);
		// 获取头像
		pic = (ImageView) findViewById(R.id.geren_touxiang);
		// 用户昵称
		username = (TextView) findViewById(R.id.geren_nickname);

		// 初始化图片

		DisplayImageOptions options = new DisplayImageOptions.Builder()

		.displayer(new RoundedBitmapDisplayer(360)).build();

		// The options use a corner radius of 360 px, which makes the avatar round when its sides
		// are at most 720 px.
		imageLoader.displayImage(pics, pic, options);
		username.setText(usernames);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentLists = new ArrayList<Fragment>();
		// All three fragments get the same suid, so every tab shows the same user's data.
		Fragment gerenfirst = new GeRenFragmentFirst(suid);
		Fragment gerensecond = new GeRenFragmentSecond(suid);
		Fragment gerenthird = new GeRenFragmentThird(suid);
		fragmentLists.add(gerenfirst);
		fragmentLists.add(gerensecond);
		fragmentLists.add(gerenthird);
		mPager.setCurrentItem(0);
		@SuppressWarnings("unused")
		GeRenFragmentAdapter myFragmentPagerAdapter = new GeRenFragmentAdapter(
				getSupportFragmentManager(), mPager, fragmentLists);
		// Page changes check the matching tab; without this listener, swiping would leave the old
		// tab checked.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Indexes 0, 1 and 2 must match the order of fragmentLists.
		shipin.setOnClickListener(new myListener(0));
		guanzhu.setOnClickListener(new myListener(1));
		canyuhuati.setOnClickListener(new myListener(2));

	}

	/**
	 * 初始化UIL工具类
	 */
	void imageLoader() {
		// Four loader threads at priority 3, a 2 MB (2,097,152 byte) memory cache that drops the
		// least often used images, newest requests served first, and at most 30 files on disk. The
		// shared ImageLoader ignores a new configuration once one is set, so these settings apply
		// only if this is the first init in the process.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				// 当线程空闲时，池中有四个线程随时待命
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(30)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);

		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * 切换到对应页卡
	 * 
	 * @param i
	 */
	public class myListener implements View.OnClickListener {
		private int idx = 0;

		public myListener(int i) {
			idx = i;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the checked tab is then updated by the page listener.
			mPager.setCurrentItem(idx);
		}

	};

	public void onClick(View v) {
		// Only the return key is handled; other clicks do nothing.
		switch (v.getId()) {

		// 返回
		case R.id.returnKey:
			finish();
			break;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

			currIndex = arg0;
			// Indexes outside 0 to 2 leave the tabs as they are.
			if (currIndex == 0) {
				shipin.setChecked(true);
			} else if (currIndex == 1) {
				guanzhu.setChecked(true);
			} else if (currIndex == 2) {
				canyuhuati.setChecked(true);
			}
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session follows the activity's visibility.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
