/*
 * Plays a live stream in a 16:9 area above a two-page swipeable panel, and switches that area
 * between portrait and full-screen landscape. onCreate reads the room id and user id from the
 * launching Intent, sizes the frame from the screen width, wires LivePlayer to the SurfaceView and
 * starts playback. Player events are posted to a Handler, which shows toasts on the UI thread. The
 * full-screen button, the return button and the back key all rebuild the frame size from
 * srcWidth/srcHeight, which are captured once in onCreate.
 */
package com.prirara.app.zhiboliu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.nodemediaclient.SharedPreUtil;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.FragmentPagerAdapters;
import com.prirara.app.R;

import io.vov.vitamio.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoViewDemo extends FragmentActivity implements View.OnClickListener{

	SurfaceView sv;
	/**
	 * Screen size in pixels, read once in onCreate and reused on every orientation switch, so
	 * portrait and landscape sizes both come from these values.
	 */
	int srcWidth,srcHeight;
	private FrameLayout mFrameLayout;
	private RelativeLayout mRelativeLayout;
	private ImageView returnKey;
	private ImageView fullButton;
	private RadioButton comment;
	private RadioButton podcast;
	private RadioButton program;
	private TextView commentLine;
	private TextView podcastLine;
	private TextView programLine;
	private WebView webview;
	private ViewPager myPager;
	private ArrayList<Fragment> fragmentList;	
	private int currIndex;

	/**
	 * Static, so each onCreate overwrites the values for every instance of this activity.
	 */
	public static String liveid = null;
	public static String uid = null;
	
	/**
	 * Stream base; liveid and uid are appended directly with no separator to form the default play
	 * URL.
	 */
	public String path = "rtmp://203.0.113.10:1935/live/zhiboapp"; // Set you live room address...
	BottomPopMenu menuWindow;
	
	public MediaPlayer mp;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoview);
		
		//Channel Name 
		Intent intent  = getIntent();
		liveid = intent.getStringExtra("liveid");
		
		uid = intent.getStringExtra("uid");
		
    	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		srcWidth = wm.getDefaultDisplay().getWidth();
		srcHeight = wm.getDefaultDisplay().getHeight();
		mFrameLayout = (FrameLayout)findViewById(R.id.mFrameLayout);
		android.view.ViewGroup.LayoutParams linearParams = mFrameLayout.getLayoutParams(); //获取FrameLayout当前的布局参数
		// Integer math multiplies before dividing, so a 1080-pixel width gives 9720/16 = 607 and
		// the fraction is dropped.
		linearParams.height = srcWidth*9/16; //高度按16:9设置
		mFrameLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到FrameLayout
   
		// Init LivePlayer and set delegate ...

		LivePlayer.init(this);
		
		// The delegate only packs the event code into `what` and the text into the "msg" extra,
		// then hands both to the handler, so all UI work happens on the handler's thread.
		LivePlayer.setDelegate(new LivePlayer.LivePlayerDelegate() {
			@Override
			public void onEventCallback(int event, String msg) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				message.setData(bundle);
				message.what = event;
				handler.sendMessage(message);				
			}
		});

		// Set SurfaceView to LivePlayer
		sv = (SurfaceView) this.findViewById(R.id.surfaceview1);
		LivePlayer.setUIVIew(sv);

		// The stored value is a String parsed with Integer.valueOf, so a non-numeric saved value
		// throws NumberFormatException here; the default is 1000.
		LivePlayer.setBufferTime(Integer.valueOf((String) SharedPreUtil.get(this,"bufferTime", "1000")));
		
		// Set you stream name and start to play
		String playUrl = (String) SharedPreUtil.get(this, "playUrl", path+liveid+uid);
		Log.v("ssssssssss",""+path+liveid+uid);
		
		LivePlayer.startPlay(playUrl, "http://pageUrl.com", "htt://swfurl.com"); 
		fullButton = (ImageView)this.findViewById(R.id.fullButton);	
		returnKey = (ImageView)this.findViewById(R.id.returnKey);
		fullButton.setOnClickListener(this);
		returnKey.setOnClickListener(this);
		InitViewPager();
		InitViewButton();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
	    super.onConfigurationChanged(newConfig);
	     
	    if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	    	
	    }else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
	    	
	    }
	     
	    int orientation=this.getResources().getConfiguration().orientation;
	          
	    //判断是否有键盘 
	    int hardKeyHidden=newConfig.hardKeyboardHidden;
	     
	}
	

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * and the toasts in handleMessage run there. The timestamped line built in sb is not passed on
	 * to any other code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);						
			StringBuffer sb = new StringBuffer();
			SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
			String sRecTime = sDateFormat.format(new Date());
			sb.append(sRecTime);
			sb.append(" - ");
			sb.append(msg.getData().getString("msg"));
			sb.append("\r\n");
						
			// Each known event code maps to one short toast; any code not listed here is ignored.
			switch(msg.what){
			case 1000:
				Toast.makeText(VideoViewDemo.this, "正在连接视频", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Toast.makeText(VideoViewDemo.this, "视频连接成功", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(VideoViewDemo.this, "视频播放结束", Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				Toast.makeText(VideoViewDemo.this, "网络异常,播放中断", Toast.LENGTH_SHORT).show();
				break;
			case 1006:
				Toast.makeText(VideoViewDemo.this, "视频数据未找到", Toast.LENGTH_SHORT).show();
				break;
			case 1007:
				Toast.makeText(VideoViewDemo.this, "音频数据未找到", Toast.LENGTH_SHORT).show();
				break;
			case 1008:
				Toast.makeText(VideoViewDemo.this, "无法打开视频解码器", Toast.LENGTH_SHORT).show();
				break;
			case 1009:
				Toast.makeText(VideoViewDemo.this, "无法打开音频解码器", Toast.LENGTH_SHORT).show();
				break;
			case 1104:							 
		        // The message text is split on "x", but the result is not kept.
		        msg.getData().getString("msg").split("x");
		        break;
			}
		};
	};	

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Playback is stopped before the delegate is cleared, so no event is sent to the handler
		// once the activity is gone.
		LivePlayer.stopPlay();
		LivePlayer.setDelegate(null);
	}
	
	/**
	 * Sets the SurfaceView's layout size from the stored screen width and height, truncating the
	 * float results to int pixels.
	 */
	private void doVideoFix(){
		float fixWidth, fixHeight;
				
		if((srcWidth/srcHeight) <= (srcWidth/srcHeight)){
			fixWidth = (srcWidth * srcHeight) / srcHeight;
			fixHeight = srcHeight;
		}else{
			fixWidth = srcWidth;
			fixHeight = (srcHeight * srcWidth) / srcWidth;
		}
		
		android.view.ViewGroup.LayoutParams lp = sv.getLayoutParams();
		lp.width = (int)fixWidth;
		lp.height = (int)fixHeight;
		sv.setLayoutParams(lp);
	}	
	public void InitViewPager(){
		myPager =(ViewPager)this.findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		// Page order fixes the indexes used elsewhere: 0 is the comment page and 1 is the podcast
		// page.
		Fragment firstFragment = new MyCommentPageActivity();
		Fragment secondFragment = new MyPodcastPageActivity();
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);	
		myPager.setAdapter(new FragmentPagerAdapters(getSupportFragmentManager(),fragmentList));
		myPager.setCurrentItem(0);
		// Keeps the radio buttons and underline colours in step when the user swipes instead of
		// tapping.
		myPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	public void InitViewButton(){
		comment = (RadioButton)findViewById(R.id.comment);
		podcast = (RadioButton)findViewById(R.id.podcast);		
		program = (RadioButton)findViewById(R.id.program);		
		commentLine = (TextView)findViewById(R.id.commentLine);
		podcastLine = (TextView)findViewById(R.id.podcastLine);
		programLine = (TextView)findViewById(R.id.programLine);
		//设置LINE默认颜色
		commentLine.setBackgroundResource(R.color.color_textview_true);
		//给导航按钮定义事件
		comment.setOnClickListener(new textListener(0));
		// Only the first two tabs get a page listener; the indexes match the fragment order in
		// InitViewPager.
		podcast.setOnClickListener(new textListener(1));
	}
	
	
	
	
	//声明控件点击事件
		public class textListener implements View.OnClickListener{
			/**
			 * Pager index this tab jumps to; only 0 and 1 also update the underline colours.
			 */
			private int idx=0;
			public textListener(int i){
				idx=i;			
			}
			public void onClick(View v) {
				myPager.setCurrentItem(idx);
				if(idx==0){
					commentLine.setBackgroundResource(R.color.color_textview_true);
					podcastLine.setBackgroundResource(R.color.color_textiew_false);
				
				}
				if(idx==1){
					podcastLine.setBackgroundResource(R.color.color_textview_true);		
					commentLine.setBackgroundResource(R.color.color_textiew_false);
				}
			}		
		}
		

		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			/**
			 * Mirrors textListener for swipes: it checks the matching radio button, and the two
			 * ifs are mutually exclusive because only one index can match.
			 */
			public void onPageSelected(int arg0) {
				currIndex=arg0;
				if(currIndex==0){
					comment.setChecked(true);
					commentLine.setBackgroundResource(R.color.color_textview_true);
					podcastLine.setBackgroundResource(R.color.color_textiew_false);
					
				}
				if(currIndex==1){
					podcast.setChecked(true);
					podcastLine.setBackgroundResource(R.color.color_textview_true);
					commentLine.setBackgroundResource(R.color.color_textiew_false);
				}
			}				
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			 //全屏点击事件 
			case R.id.fullButton:			
				// Any requested orientation other than landscape goes to landscape, so the first
				// tap always enters full screen.
				if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					// 转换成横屏		
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fullButton.getLayoutParams();
					lp.setMargins(0, 0,10,30);
					fullButton.setLayoutParams(lp);					
					android.view.ViewGroup.LayoutParams linearParams = mFrameLayout.getLayoutParams(); //获取FrameLayout当前的布局参数
					// srcWidth/srcHeight were measured in portrait, so swapping them fills the
					// rotated screen; for example, a 1080x1920 screen gives a 1920-wide, 1080-high
					// frame.
					linearParams.width = srcHeight; //宽度设为屏幕宽度
					linearParams.height = srcWidth;
					mFrameLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到FrameLayout
					
				}else if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					// 转换成竖屏					
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fullButton.getLayoutParams();
					lp.setMargins(0, 0,10,10);
					fullButton.setLayoutParams(lp);					
					android.view.ViewGroup.LayoutParams linearParams = mFrameLayout.getLayoutParams(); //获取FrameLayout当前的布局参数
					linearParams.width = srcWidth;
					linearParams.height = srcWidth*9/16; //高度按16:9设置
					mFrameLayout.setLayoutParams(linearParams); 
				}
				break;
			case R.id.returnKey:
				 // Leaves full screen first; only a press while already in portrait closes the
				 // activity.
				 if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					// 转换成竖屏					
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fullButton.getLayoutParams();
					lp.setMargins(0, 0,10,10);
					fullButton.setLayoutParams(lp);					
					android.view.ViewGroup.LayoutParams linearParams = mFrameLayout.getLayoutParams(); //获取FrameLayout当前的布局参数
					linearParams.width = srcWidth;
					linearParams.height = srcWidth*9/16; //高度按16:9设置
					mFrameLayout.setLayoutParams(linearParams); 
				}else{	
					finish();
				}
				break;
			case R.id.comment:
				break;
			case R.id.podcast:
				break;
			}			
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Any orientation other than portrait is restored to the portrait layout, and
				// returning true consumes the key so the activity stays open.
				if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					// 转换成竖屏					
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fullButton.getLayoutParams();
					lp.setMargins(0, 0,10,10);
					fullButton.setLayoutParams(lp);					
					android.view.ViewGroup.LayoutParams linearParams = mFrameLayout.getLayoutParams(); //获取FrameLayout当前的布局参数
					linearParams.width = srcWidth;
					linearParams.height = srcWidth*9/16; //高度按16:9设置
					mFrameLayout.setLayoutParams(linearParams); 
				return true;
				}else{
				// After finish() the key still falls through to super.onKeyDown below.
				finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	
		public String getChannel(String name) {
			// Returns its argument unchanged.
			return name;
		}
		/**
		 * 友盟统计分析
		 */
		
		//管理onResume
		@Override
		public void onResume() {
			super.onResume();
			// MobclickAgent.onResume and onPause are called as a pair from the matching lifecycle
			// methods, so each visible period of the activity is reported.
			MobclickAgent.onResume(this);
		}
		
		//管理Pause
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
