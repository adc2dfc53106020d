/*
 * Builds a playback screen: a video frame sized to 16:9 of the screen width with an overlay
 * toggled by tapping, and below it a three-page ViewPager driven by three radio buttons. Page
 * swipes and button clicks both leave one underline bar highlighted and the other two reset. A
 * gift icon on the first page opens a BottomPopMenu whose item clicks only dismiss it.
 * onCreateView must inflate view first, and getWindowManagers must run before myVideoViewPlay,
 * which uses the mFrameLayout it looks up.
 */
package com.prirara.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.prirara.app.zhiboliu.BottomPopMenu;

import java.util.ArrayList;

public class NinePointFragment extends Fragment {

	private RelativeLayout mRelativeLayout;
	private FrameLayout mFrameLayout;
	
	//礼物图标
	private ImageView mygift;
	
	private RadioButton comment,podcast,program;
	private ViewPager myPager;
	/**
	 * currIndex is the page last reported by onPageSelected; screenWidth is the display width in
	 * pixels, read when the view is created.
	 */
	private int currIndex,screenWidth;
	private TextView commentLine,podcastLine,programLine;
	private VideoView mVideoView;
	
	//根视图
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activity_nine_point_fragment, container, false);
		getWindowManagers();
		myVideoViewPlay();
		TextNavSeekBar();
		return view;
	}
	
	
	/**
	 * 获取屏幕宽度
	 */
	public void getWindowManagers(){
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		mFrameLayout = (FrameLayout) view.findViewById(R.id.mFrameLayout);
		//设定视频域的长宽
		LinearLayout.LayoutParams rls=(LinearLayout.LayoutParams)mFrameLayout.getLayoutParams();
		rls.height=screenWidth*9/16;
		mFrameLayout.setLayoutParams(rls);
	}
	
	/**
	 * 视频播放
	 */
	public void myVideoViewPlay(){
		mVideoView = (VideoView) view.findViewById(R.id.surface_view);
		mRelativeLayout=(RelativeLayout) view.findViewById(R.id.mRelativeLayout);
		// Alpha 100 of 255 leaves the overlay's background about 39% opaque; the overlay starts
		// visible.
		mRelativeLayout.getBackground().setAlpha(100); 
		mRelativeLayout.setVisibility(View.VISIBLE);
		mFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mRelativeLayout.getVisibility()==View.VISIBLE){
					mRelativeLayout.setVisibility(View.GONE);
				}else{
					mRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
				
		// A controller is attached but hidden, so the VideoView has one without showing its
		// controls.
		MediaController mc  = new MediaController(getActivity());
		mc.setVisibility(LinearLayout.INVISIBLE);
		mVideoView.setMediaController(mc);
	}
	
	/**
	 * 文字导航区域
	 */
	@SuppressLint("InflateParams")
	private void TextNavSeekBar(){
		myPager = (ViewPager) view.findViewById(R.id.viewpager);
		//下面三个activity_nine_point_comment是评论页面，podcast播放记录页面，program后台节目
		View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.activity_nine_point_comment,null);
		View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.activity_nine_point_podcast,null);
		View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.activity_nine_point_program,null);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		MYViewPagerAdapter adapter = new MYViewPagerAdapter();
		adapter.setViews(views);
		
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		myPager.setOnPageChangeListener(new MyOnPageChangeListener());
		comment=(RadioButton)view.findViewById(R.id.comment);
		podcast=(RadioButton)view.findViewById(R.id.podcast);
		program=(RadioButton)view.findViewById(R.id.program);
		commentLine=(TextView)view.findViewById(R.id.commentLine);
		podcastLine=(TextView)view.findViewById(R.id.podcastLine);
		programLine=(TextView)view.findViewById(R.id.programLine);
		// The page listener is set after setCurrentItem(0), so this line gives the first page its
		// highlight.
		commentLine.setBackgroundResource(R.color.color_textview_true);
		// Looked up in view1, the comment page, not in the fragment's root view.
		mygift=(ImageView)view1.findViewById(R.id.mygift);
		mygift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化弹出菜单
				menuWindow = new BottomPopMenu(getActivity(), itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) view.findViewById(R.id.bottom),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		comment.setOnClickListener(new textListener(0));
		podcast.setOnClickListener(new textListener(1));
		program.setOnClickListener(new textListener(2));
	}

	/** 
	 * 定义一个控制滚动效果的类 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// setChecked keeps the radio buttons in step with a swipe; each branch highlights one
			// bar and resets the other two.
			currIndex = arg0;
			if (currIndex == 0) {
				comment.setChecked(true);
				commentLine.setBackgroundResource(R.color.color_textview_true);
				podcastLine.setBackgroundResource(R.color.color_textiew_false);
				programLine.setBackgroundResource(R.color.color_textiew_false);
			}
			if (currIndex == 1) {
				podcast.setChecked(true);
				podcastLine.setBackgroundResource(R.color.color_textview_true);
				commentLine.setBackgroundResource(R.color.color_textiew_false);
				programLine.setBackgroundResource(R.color.color_textiew_false);
			}
			if (currIndex == 2) {
				program.setChecked(true);
				programLine.setBackgroundResource(R.color.color_textview_true);
				podcastLine.setBackgroundResource(R.color.color_textiew_false);
				commentLine.setBackgroundResource(R.color.color_textiew_false);
			}
		}

	}

	public class textListener implements View.OnClickListener {
		private int idx = 0;

		public textListener(int i) {
			idx = i;
		}

		@Override
		public void onClick(View v) {
			// When idx differs from the current page, setCurrentItem also fires onPageSelected,
			// which sets the same bars; the updates below also cover a click on the page already
			// shown.
			myPager.setCurrentItem(idx);
			if (idx == 0) {
				commentLine.setBackgroundResource(R.color.color_textview_true);
				podcastLine.setBackgroundResource(R.color.color_textiew_false);
				programLine.setBackgroundResource(R.color.color_textiew_false);
			}
			if (idx == 1) {
				podcastLine.setBackgroundResource(R.color.color_textview_true);
				commentLine.setBackgroundResource(R.color.color_textiew_false);
				programLine.setBackgroundResource(R.color.color_textiew_false);
			}
			if (idx == 2) {
				programLine.setBackgroundResource(R.color.color_textview_true);
				podcastLine.setBackgroundResource(R.color.color_textiew_false);
				commentLine.setBackgroundResource(R.color.color_textiew_false);
			}
		}
	}
	/** 
     * popview的中控监听 
     */
    BottomPopMenu menuWindow;  
    private View.OnClickListener itemsOnClick =new View.OnClickListener(){  
  
        @Override
        public void onClick(View v) {  
        	// The menu closes before the id is examined, and the switch has only a default branch,
        	// so every item click just dismisses it.
        	menuWindow.dismiss();
            switch (v.getId()) {  
				default:
					return;
            }  
        }  
          
    };  
}
