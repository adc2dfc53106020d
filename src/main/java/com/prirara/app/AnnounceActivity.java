/*
 * Runs a publish screen with a full-screen camera preview behind two pager pages, switched by
 * header tabs: a live page (title, one of six categories, optional cover photo and location) that
 * hands off to AnnounceVideoLiveActivity, and a local page that uploads a video picked from the
 * gallery and then posts a record for it. Cover photos go from a choice dialog to camera capture
 * or a gallery pick, then to a crop activity, then into onActivityResult, which compresses and
 * saves them. The nowPage flag decides which page's file, cover view and show flag a photo
 * updates. A local upload chains network calls: video upload, then an optional cover upload, then
 * insertData. announceInitLayout must run before the other two init methods because it inflates
 * viewNow and viewLocal, which they search.
 */
package com.prirara.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick can route most taps on both pages, the close
 * button and the photo dialog by view id.
 */
public class AnnounceActivity extends FragmentActivity implements View.OnClickListener {
	private NoScrollViewPager mPager;
	private CameraView cameraView;
	private ImageView pageClose;

	WindowManager wm;
	private LinearLayout caramer_layout;
	private LinearLayout nowLayout;
	private LinearLayout localLayout;
	private TextView nowText;
	private TextView localText;
	private RelativeLayout nowAddPhoto;// 后加视图四部分

	private ImageView nowCover;
	private ToggleButton location;
	private TextView locationText;
	private LinearLayout weiBoLayout;
	private LinearLayout weiXinLayout;
	private LinearLayout friendLayout;
	private LinearLayout qqLayout;
	private LinearLayout announceShenBian;
	private LinearLayout announceDouBi;
	private LinearLayout announceYueBa;
	private LinearLayout announceYouXi;
	private LinearLayout announceCaoGen;
	private LinearLayout announceYingShi;
	private ImageView shenbianImg;
	private ImageView douBiImg;
	private ImageView yueBaImg;
	private ImageView youXiImg;
	private ImageView caoGenImg;
	private ImageView yingShiImg;
	private TextView shenBianText;
	private TextView douBiText;
	private TextView yueBaText;
	private TextView youXiText;
	private TextView caoGenText;
	private TextView yingShiText;
	private ImageView nowLineImg;
	private ImageView localLineImg;
	private RelativeLayout announceRl;
	private Button recorder_control;
	private RelativeLayout announceOneLayer;// 选中分类视图图标

	private RelativeLayout localAddPhoto;
	private ImageView localCover;
	private EditText LocalTitleContent;// 后加视图

	private LinearLayout localShenBian;
	private LinearLayout localDouBi;
	private LinearLayout localYueBa;
	private LinearLayout localYouXi;
	private LinearLayout localCaoGen;
	private LinearLayout localYingShi;
	private ImageView localShenBianImg;
	private ImageView localDouBiImg;
	private ImageView localYueBaImg;
	private ImageView localYouXiImg;
	private ImageView localCaoGenImg;
	private ImageView localYingShiImg;
	private TextView localShenBianText;
	private TextView localDouBiText;
	private TextView localYueBaText;
	private TextView localYouXiText;
	private TextView localCaoGenText;
	private TextView localYingShiText;

	private Button uploadBtn;
	private ProgressBar progressBar;

	private static final String LOG_TAG = "VideoLiveActivity";

	boolean recording = false;

	long startTime = 0;

	/**
	 * Starts at 30 and is replaced by the camera's preview frame rate in surfaceChanged.
	 */
	private int frameRate = 30;

	volatile boolean runAudioThread = true;
	private volatile FFmpegFrameRecorder recorder;

	private LocationClient locationClient;// 创建一个LocationClient的实例
	/**
	 * Holds the measured natural width of the live tab label, which is applied to both tab
	 * underline images.
	 */
	private int lineImgWidth = 0;

	/**
	 * Holds the display size until the camera surface changes; surfaceChanged then overwrites both
	 * with the preview size, swapped for portrait.
	 */
	private int imageWidth;
	private int imageHeight;

	private opencv_core.IplImage yuvIplimage = null;

	/**
	 * True while the live tab is selected. It picks image.jpg or image2.jpg and which cover view a
	 * cropped photo updates. It changes only through the tab click listener, because the page
	 * change listener is empty.
	 */
	private boolean nowPage = true;
	/**
	 * Each page keeps its own selected category string, starting at the first tile. nowcategory
	 * goes to the live activity as the "category" extra; localcategory is posted as "check".
	 */
	private String nowcategory = "身边";
	private String localcategory = "身边";
	private TextView takePhoto;
	private TextView getPictures;
	/**
	 * Equals Activity.RESULT_CANCELED (0), so onActivityResult returns early on any cancelled
	 * capture, pick or crop.
	 */
	public static final int NONE = 0;
	/* 拍照的requestCode */
	public static final int PHOTOHRAPH = 1;
	/* 裁剪的requestCode */
	public static final int PHOTOZOOM = 2;
	/* 缩放图像的requestCode */
	public static final int PHOTORESOULT = 3;
	/**
	 * Request code for the gallery video pick; its result starts the video upload.
	 */
	public static final int VIDEOZOOM = 4;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String VIDEO_UNSPECIFIED  = "video/*";
	/**
	 * One dialog field serves both add-photo buttons; the takePhoto and getPicture cases cancel
	 * whichever one is showing.
	 */
	Dialog dialog;
	/**
	 * The most recently cropped bitmap. It is shown on the active page's cover and passed as the
	 * "bitmap" extra to the live activity, and it stays null until a crop completes.
	 */
	Bitmap photo;
	Bundle extras;
	/**
	 * Set once a cover has been saved for the live page (One) or the local page (Two). Two decides
	 * whether a cover upload runs before the record is posted.
	 */
	public boolean ifShowOne = false;
	public boolean ifShowTwo = false;
	public String path = null;
	/**
	 * Filled from the "url" field of the video upload reply and the cover upload reply, then read
	 * by insertData.
	 */
	private String videoUrl = null;
	private String picUrl = null;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Draws the content under a translucent status bar so the camera preview can fill the
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Locks portrait, which matches the 90-degree display orientation the camera view sets on
		// its preview.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_announce);
		// Order matters: this call inflates viewNow and viewLocal, which the next two methods
		// search for their widgets.
		announceInitLayout();
		nowInitLayout();
		localInitLayout();
	}

	// 第一个视图父布局
	private void announceInitLayout() {
		wm = this.getWindowManager();

		// The camera view is later sized to these display dimensions so the preview covers the
		// whole window.
		imageWidth = wm.getDefaultDisplay().getWidth();
		imageHeight = wm.getDefaultDisplay().getHeight();

		mPager = (NoScrollViewPager) findViewById(R.id.viewpager);

		// Both pages are inflated without a parent; the pager adapter attaches them, in list
		// order, as page 0 (live) and page 1 (local).
		viewNow = LayoutInflater.from(this).inflate(R.layout.activity_announce_now_fragment, null);
		viewLocal = LayoutInflater.from(this).inflate(R.layout.activity_announce_local_fragment, null);

		MYViewPagerAdapter adapter = new MYViewPagerAdapter();
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewNow);
		views.add(viewLocal);
		adapter.setViews(views);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);// 设置首界面
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		caramer_layout = (LinearLayout) findViewById(R.id.caramer_layout);
		// The header (close button, tabs, underlines) is looked up inside the included layout
		// rather than the activity root.
		view = findViewById(R.id.myInclude);
		pageClose = (ImageView) view.findViewById(R.id.pageClose);
		nowLayout = (LinearLayout) view.findViewById(R.id.nowLayout);
		localLayout = (LinearLayout) view.findViewById(R.id.localLayout);
		nowText = (TextView) view.findViewById(R.id.nowText);
		localText = (TextView) view.findViewById(R.id.localText);
		nowLineImg = (ImageView) view.findViewById(R.id.nowLineImg);
		localLineImg = (ImageView) view.findViewById(R.id.localLineImg);
		announceRl = (RelativeLayout) findViewById(R.id.announceRl);
		announceOneLayer = (RelativeLayout) view.findViewById(R.id.announceOneLayer);
		pageClose.setOnClickListener(this);
		// The tab listeners carry the page index that they select in the pager.
		nowLayout.setOnClickListener(new myListener(0));
		localLayout.setOnClickListener(new myListener(1));

		// The preview surface is created at once, but the camera only opens when the system calls
		// surfaceCreated after the view is attached.
		cameraView = new AnnounceActivity.CameraView(this);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		caramer_layout.addView(cameraView, layoutParam);

		// An UNSPECIFIED measure spec lets the label report its natural text width before any
		// layout pass has run, so the underline can be matched to it.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		nowText.measure(w, h);

		lineImgWidth = nowText.getMeasuredWidth();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) nowLineImg.getLayoutParams();
		linearParams.width = lineImgWidth;
		nowLineImg.setLayoutParams(linearParams);

		// These are again nowLineImg's params, the same object just set to lineImgWidth, and
		// assigning them to localLineImg leaves both underlines sharing one params instance.
		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) nowLineImg.getLayoutParams();
		linearParams2.width = lineImgWidth;
		localLineImg.setLayoutParams(linearParams2);
	}

	// 第二部分视图父布局
	private void nowInitLayout() {
		titleContent = (EditText) viewNow.findViewById(R.id.titleContent);
		nowAddPhoto = (RelativeLayout) viewNow.findViewById(R.id.nowAddPhoto);
		nowCover = (ImageView) viewNow.findViewById(R.id.cover);
		location = (ToggleButton) viewNow.findViewById(R.id.location);
		locationText = (TextView) viewNow.findViewById(R.id.locationText);

		recorder_control = (Button) viewNow.findViewById(R.id.recorder_control);

		weiBoLayout = (LinearLayout) viewNow.findViewById(R.id.weiBoLayout);
		weiXinLayout = (LinearLayout) viewNow.findViewById(R.id.weiXinLayout);
		friendLayout = (LinearLayout) viewNow.findViewById(R.id.friendLayout);
		qqLayout = (LinearLayout) viewNow.findViewById(R.id.qqLayout);
		// A location request starts on page setup whatever state the toggle starts in.
		getLocation();// 获取百度定位信息
		// Turning the toggle on runs a new location request and brightens the label; turning it
		// off only greys the label and leaves the shown address in place.
		location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getLocation();
					locationText.setTextColor(getResources().getColor(R.color.white_text));
				} else {
					locationText.setTextColor(getResources().getColor(R.color.gray_text));
				}
			}
		});

		announceShenBian = (LinearLayout) viewNow.findViewById(R.id.announceShenBian);
		announceDouBi = (LinearLayout) viewNow.findViewById(R.id.announceDouBi);
		announceYueBa = (LinearLayout) viewNow.findViewById(R.id.announceYueBa);
		announceYouXi = (LinearLayout) viewNow.findViewById(R.id.announceYouXi);
		announceCaoGen = (LinearLayout) viewNow.findViewById(R.id.announceCaoGen);
		announceYingShi = (LinearLayout) viewNow.findViewById(R.id.announceYingShi);

		shenbianImg = (ImageView) viewNow.findViewById(R.id.shenbianImg);
		douBiImg = (ImageView) viewNow.findViewById(R.id.douBiImg);
		yueBaImg = (ImageView) viewNow.findViewById(R.id.yueBaImg);
		youXiImg = (ImageView) viewNow.findViewById(R.id.youXiImg);
		caoGenImg = (ImageView) viewNow.findViewById(R.id.caoGenImg);
		yingShiImg = (ImageView) viewNow.findViewById(R.id.yingShiImg);

		shenBianText = (TextView) viewNow.findViewById(R.id.shenBianText);
		douBiText = (TextView) viewNow.findViewById(R.id.douBiText);
		yueBaText = (TextView) viewNow.findViewById(R.id.yueBaText);
		youXiText = (TextView) viewNow.findViewById(R.id.youXiText);
		caoGenText = (TextView) viewNow.findViewById(R.id.caoGenText);
		yingShiText = (TextView) viewNow.findViewById(R.id.yingShiText);

		// All six category tiles, the add-photo area, the live button and the share buttons route
		// into the activity's onClick.
		announceShenBian.setOnClickListener(this);
		announceDouBi.setOnClickListener(this);
		announceYueBa.setOnClickListener(this);
		announceYouXi.setOnClickListener(this);
		announceCaoGen.setOnClickListener(this);
		announceYingShi.setOnClickListener(this);
		nowAddPhoto.setOnClickListener(this);
		recorder_control.setOnClickListener(this);

		weiBoLayout.setOnClickListener(this);
		weiXinLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
	}

	// 第三部分视图父布局
	private void localInitLayout() {

		LocalTitleContent = (EditText) viewLocal.findViewById(R.id.LocalTitleContent);
		localAddPhoto = (RelativeLayout) viewLocal.findViewById(R.id.localAddPhoto);
		localCover = (ImageView) viewLocal.findViewById(R.id.localCover);
		uploadBtn = (Button) viewLocal.findViewById(R.id.uploadBtn);

		// Hidden until the video upload reports progress; the upload callbacks reset it to 0 and
		// hide it again.
		progressBar = (ProgressBar) viewLocal.findViewById(R.id.progressBar);

		localShenBian = (LinearLayout) viewLocal.findViewById(R.id.localShenBian);
		localDouBi = (LinearLayout) viewLocal.findViewById(R.id.localDouBi);
		localYueBa = (LinearLayout) viewLocal.findViewById(R.id.localYueBa);
		localYouXi = (LinearLayout) viewLocal.findViewById(R.id.localYouXi);
		localCaoGen = (LinearLayout) viewLocal.findViewById(R.id.localCaoGen);
		localYingShi = (LinearLayout) viewLocal.findViewById(R.id.localYingShi);

		localShenBianImg = (ImageView) viewLocal.findViewById(R.id.localShenBianImg);
		localDouBiImg = (ImageView) viewLocal.findViewById(R.id.localDouBiImg);
		localYueBaImg = (ImageView) viewLocal.findViewById(R.id.localYueBaImg);
		localYouXiImg = (ImageView) viewLocal.findViewById(R.id.localYouXiImg);
		localCaoGenImg = (ImageView) viewLocal.findViewById(R.id.localCaoGenImg);
		localYingShiImg = (ImageView) viewLocal.findViewById(R.id.localYingShiImg);

		localShenBianText = (TextView) viewLocal.findViewById(R.id.localShenBianText);
		localDouBiText = (TextView) viewLocal.findViewById(R.id.localDouBiText);
		localYueBaText = (TextView) viewLocal.findViewById(R.id.localYueBaText);
		localYouXiText = (TextView) viewLocal.findViewById(R.id.localYouXiText);
		localCaoGenText = (TextView) viewLocal.findViewById(R.id.localCaoGenText);
		localYingShiText = (TextView) viewLocal.findViewById(R.id.localYingShiText);

		localShenBian.setOnClickListener(this);
		localDouBi.setOnClickListener(this);
		localYueBa.setOnClickListener(this);
		localYouXi.setOnClickListener(this);
		localCaoGen.setOnClickListener(this);
		localYingShi.setOnClickListener(this);
		localAddPhoto.setOnClickListener(this);
		// This listener is swapped out while a video upload is below 100 percent and is restored
		// by the upload callbacks.
		uploadBtn.setOnClickListener(this);
	}

	// 页面跳转回调函数
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	// 页面跳转监听
	public class myListener implements View.OnClickListener {
		private int idx = 0;

		public myListener(int mIdx) {
			idx = mIdx;
		}

		@Override
		public void onClick(View v) {
			// Switches the page first, then moves the underline, swaps the label colours and
			// records which page the photo flow targets.
			mPager.setCurrentItem(idx);
			if (idx == 0) {
				nowLineImg.setVisibility(View.VISIBLE);
				localLineImg.setVisibility(View.INVISIBLE);
				nowText.setTextColor(getResources().getColor(R.color.white_text));
				localText.setTextColor(getResources().getColor(R.color.gray_text));
				nowPage = true;
			} else if (idx == 1) {
				nowLineImg.setVisibility(View.INVISIBLE);
				localLineImg.setVisibility(View.VISIBLE);
				localText.setTextColor(getResources().getColor(R.color.white_text));
				nowText.setTextColor(getResources().getColor(R.color.gray_text));
				nowPage = false;
			}
		}
	}

	/**
	 * Keeps the screen on and bright while the activity is in the foreground.
	 */
	private PowerManager.WakeLock mWakeLock;// 屏幕高亮灯
	private Button recordButton;
	private EditText titleContent;

	View viewNow;

	View viewLocal;
	View view;

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the Umeng analytics agent, which pairs the two calls to
		// time the session.
		MobclickAgent.onResume(this);
		// The null check stops a second acquire; onPause releases the lock and clears the field,
		// so each resume acquires a new one.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the flag and stops the location client; the camera is released elsewhere, by
		// the system's surfaceDestroyed or the manual calls.
		recording = false;
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Calls the surface callback directly so the camera is released before the activity
			// closes.
			cameraView.surfaceDestroyed(cameraView.holder);
			locationClient.stop();
			AnnounceActivity.this.finish();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * A surface view that owns the camera: it opens it when the surface is created, reads preview
	 * size and rate when the surface changes, and releases it when the surface is destroyed. It is
	 * also called by hand before other activities need the camera.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

		private boolean previewRunning = false;

		private SurfaceHolder holder;
		private Camera camera;
		private byte[] previewBuffer;
		long videoTimestamp = 0;
		Bitmap bitmap;
		Canvas canvas;

		/**
		 * Registers itself as the holder callback. SURFACE_TYPE_PUSH_BUFFERS is the setting older
		 * platform versions require for a camera preview surface.
		 */
		public CameraView(Context context) {
			super(context);
			holder = getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(holder);
				// A preview callback is installed, but onPreviewFrame does nothing with the
				// frames.
				camera.setPreviewCallback(this);
				camera.setDisplayOrientation(90);
				camera.startPreview();
				previewRunning = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			Camera.Parameters currentParams = camera.getParameters();

			imageWidth = currentParams.getPreviewSize().height;
			imageHeight = currentParams.getPreviewSize().width;
			frameRate = currentParams.getPreviewFrameRate();

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				camera.setPreviewCallback(null);
				previewRunning = false;

				camera.release();
				camera = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

		}
	}

	/**
	 * Each call builds a fresh client and listener and replaces the field, so only the newest
	 * client is stopped by onDestroy, back or the listener.
	 */
	public void getLocation() {
		locationClient = new LocationClient(this);
		BaiDuListeners myListeners = new BaiDuListeners();
		locationClient.registerLocationListener(myListeners);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd0911");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
		locationClient.setLocOption(option);
		// Results arrive asynchronously through BaiDuListeners, not as a return value.
		locationClient.start();
	}

	/**
	 * 实现百度地图的定位接口
	 */
	class BaiDuListeners implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				String chengshi = location.getAddrStr();
				locationText.setText(chengshi);

				locationClient.stop();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pageClose:
			AnnounceActivity.this.finish();
			break;

		// Each local category case styles the tapped tile as selected (shenbianbg background,
		// plain image, white text), greys the other five (shenbianbg2, the "2" image, grey text)
		// and stores the category string.
		case R.id.localShenBian:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg);
			localShenBianImg.setImageResource(R.drawable.shenbianimg);
			localShenBianText.setTextColor(getResources().getColor(R.color.white_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			localDouBiImg.setImageResource(R.drawable.doubiimg2);
			localDouBiText.setTextColor(getResources().getColor(R.color.gray_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			localYueBaImg.setImageResource(R.drawable.yuebaimg2);
			localYueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			localYouXiImg.setImageResource(R.drawable.youxiimg2);
			localYouXiText.setTextColor(getResources().getColor(R.color.gray_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			localCaoGenImg.setImageResource(R.drawable.caogenimg2);
			localCaoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			localYingShiImg.setImageResource(R.drawable.yingshiimg2);
			localYingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			localcategory = "身边";
			break;
		case R.id.localDouBi:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			localShenBianImg.setImageResource(R.drawable.shenbianimg2);
			localShenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg);
			localDouBiImg.setImageResource(R.drawable.doubiimg);
			localDouBiText.setTextColor(getResources().getColor(R.color.white_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			localYueBaImg.setImageResource(R.drawable.yuebaimg2);
			localYueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			localYouXiImg.setImageResource(R.drawable.youxiimg2);
			localYouXiText.setTextColor(getResources().getColor(R.color.gray_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			localCaoGenImg.setImageResource(R.drawable.caogenimg2);
			localCaoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			localYingShiImg.setImageResource(R.drawable.yingshiimg2);
			localYingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			localcategory = "逗比";
			break;
		case R.id.localYueBa:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			localShenBianImg.setImageResource(R.drawable.shenbianimg2);
			localShenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			localDouBiImg.setImageResource(R.drawable.doubiimg2);
			localDouBiText.setTextColor(getResources().getColor(R.color.gray_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg);
			localYueBaImg.setImageResource(R.drawable.yuebaimg);
			localYueBaText.setTextColor(getResources().getColor(R.color.white_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			localYouXiImg.setImageResource(R.drawable.youxiimg2);
			localYouXiText.setTextColor(getResources().getColor(R.color.gray_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			localCaoGenImg.setImageResource(R.drawable.caogenimg2);
			localCaoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			localYingShiImg.setImageResource(R.drawable.yingshiimg2);
			localYingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			localcategory = "约吧";

			break;
		case R.id.localYouXi:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			localShenBianImg.setImageResource(R.drawable.shenbianimg2);
			localShenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			localDouBiImg.setImageResource(R.drawable.doubiimg2);
			localDouBiText.setTextColor(getResources().getColor(R.color.gray_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			localYueBaImg.setImageResource(R.drawable.yuebaimg2);
			localYueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg);
			localYouXiImg.setImageResource(R.drawable.youxiimg);
			localYouXiText.setTextColor(getResources().getColor(R.color.white_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			localCaoGenImg.setImageResource(R.drawable.caogenimg2);
			localCaoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			localYingShiImg.setImageResource(R.drawable.yingshiimg2);
			localYingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			localcategory = "游戏";
			break;
		case R.id.localCaoGen:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			localShenBianImg.setImageResource(R.drawable.shenbianimg2);
			localShenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			localDouBiImg.setImageResource(R.drawable.doubiimg2);
			localDouBiText.setTextColor(getResources().getColor(R.color.gray_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			localYueBaImg.setImageResource(R.drawable.yuebaimg2);
			localYueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			localYouXiImg.setImageResource(R.drawable.youxiimg2);
			localYouXiText.setTextColor(getResources().getColor(R.color.gray_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg);
			localCaoGenImg.setImageResource(R.drawable.caogenimg);
			localCaoGenText.setTextColor(getResources().getColor(R.color.white_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			localYingShiImg.setImageResource(R.drawable.yingshiimg2);
			localYingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			localcategory = "草根";
			break;
		case R.id.localYingShi:
			localShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			localShenBianImg.setImageResource(R.drawable.shenbianimg2);
			localShenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			localDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			localDouBiImg.setImageResource(R.drawable.doubiimg2);
			localDouBiText.setTextColor(getResources().getColor(R.color.gray_text));

			localYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			localYueBaImg.setImageResource(R.drawable.yuebaimg2);
			localYueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			localYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			localYouXiImg.setImageResource(R.drawable.youxiimg2);
			localYouXiText.setTextColor(getResources().getColor(R.color.gray_text));

			localCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			localCaoGenImg.setImageResource(R.drawable.caogenimg2);
			localCaoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			localYingShi.setBackgroundResource(R.drawable.shenbianbg);
			localYingShiImg.setImageResource(R.drawable.yingshiimg);
			localYingShiText.setTextColor(getResources().getColor(R.color.white_text));

			localcategory = "影视";
			break;
		// A logged-in user, meaning a nonzero uid, goes straight to the video picker; the title is
		// checked only on the not-logged-in path.
		case R.id.uploadBtn:
			if (THttp.uid != 0) {
				Intent intentVideo = new Intent(Intent.ACTION_PICK, null);
				intentVideo.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AnnounceActivity.VIDEO_UNSPECIFIED);
				startActivityForResult(intentVideo, VIDEOZOOM);

			} else {
				// Not logged in: an empty title shows a prompt, and only a non-empty title leads
				// on to the login screen.
				String localTitle = LocalTitleContent.getText().toString();
				if (localTitle == "null" || "".equals(localTitle)) {
					Toast.makeText(this, "请输入视频标题", Toast.LENGTH_LONG).show();
				} else {
					Intent login = new Intent();
					login.setClass(this, LoginActivity.class);
					startActivity(login);
				}
			}
			break;
		// Both add-photo buttons build the same choice dialog; which page's file it writes is
		// decided later by nowPage.
		case R.id.localAddPhoto:
			RelativeLayout locallayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.announce_layout_dialog, null);
			takePhoto = (TextView) locallayout.findViewById(R.id.takePhoto);
			getPictures = (TextView) locallayout.findViewById(R.id.getPicture);
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			// Content is set after show() so it replaces the default alert layout the dialog
			// installs when shown.
			dialog.getWindow().setContentView(locallayout);
			dialog.setCanceledOnTouchOutside(true);
			// The two dialog entries are handled by the takePhoto and getPicture cases below.
			takePhoto.setOnClickListener(this);
			getPictures.setOnClickListener(this);
			break;
		case R.id.nowAddPhoto:
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.announce_layout_dialog, null);
			takePhoto = (TextView) layout.findViewById(R.id.takePhoto);
			getPictures = (TextView) layout.findViewById(R.id.getPicture);
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			takePhoto.setOnClickListener(this);
			getPictures.setOnClickListener(this);
			break;
		// Same selection styling as the local tiles, applied to the live page's tiles and stored
		// in nowcategory.
		case R.id.announceShenBian:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg);
			shenbianImg.setImageResource(R.drawable.shenbianimg);
			shenBianText.setTextColor(getResources().getColor(R.color.white_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			douBiImg.setImageResource(R.drawable.doubiimg2);
			douBiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			yueBaImg.setImageResource(R.drawable.yuebaimg2);
			yueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			youXiImg.setImageResource(R.drawable.youxiimg2);
			youXiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			caoGenImg.setImageResource(R.drawable.caogenimg2);
			caoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			yingShiImg.setImageResource(R.drawable.yingshiimg2);
			yingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			nowcategory = "身边";
			break;
		case R.id.announceDouBi:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			shenbianImg.setImageResource(R.drawable.shenbianimg2);
			shenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg);
			douBiImg.setImageResource(R.drawable.doubiimg);
			douBiText.setTextColor(getResources().getColor(R.color.white_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			yueBaImg.setImageResource(R.drawable.yuebaimg2);
			yueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			youXiImg.setImageResource(R.drawable.youxiimg2);
			youXiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			caoGenImg.setImageResource(R.drawable.caogenimg2);
			caoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			yingShiImg.setImageResource(R.drawable.yingshiimg2);
			yingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			nowcategory = "逗比";
			break;
		case R.id.announceYueBa:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			shenbianImg.setImageResource(R.drawable.shenbianimg2);
			shenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			douBiImg.setImageResource(R.drawable.doubiimg2);
			douBiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg);
			yueBaImg.setImageResource(R.drawable.yuebaimg);
			yueBaText.setTextColor(getResources().getColor(R.color.white_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			youXiImg.setImageResource(R.drawable.youxiimg2);
			youXiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			caoGenImg.setImageResource(R.drawable.caogenimg2);
			caoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			yingShiImg.setImageResource(R.drawable.yingshiimg2);
			yingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			nowcategory = "约吧";

			break;
		case R.id.announceYouXi:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			shenbianImg.setImageResource(R.drawable.shenbianimg2);
			shenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			douBiImg.setImageResource(R.drawable.doubiimg2);
			douBiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			yueBaImg.setImageResource(R.drawable.yuebaimg2);
			yueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg);
			youXiImg.setImageResource(R.drawable.youxiimg);
			youXiText.setTextColor(getResources().getColor(R.color.white_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			caoGenImg.setImageResource(R.drawable.caogenimg2);
			caoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			yingShiImg.setImageResource(R.drawable.yingshiimg2);
			yingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			nowcategory = "游戏";
			break;
		case R.id.announceCaoGen:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			shenbianImg.setImageResource(R.drawable.shenbianimg2);
			shenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			douBiImg.setImageResource(R.drawable.doubiimg2);
			douBiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			yueBaImg.setImageResource(R.drawable.yuebaimg2);
			yueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			youXiImg.setImageResource(R.drawable.youxiimg2);
			youXiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg);
			caoGenImg.setImageResource(R.drawable.caogenimg);
			caoGenText.setTextColor(getResources().getColor(R.color.white_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg2);
			yingShiImg.setImageResource(R.drawable.yingshiimg2);
			yingShiText.setTextColor(getResources().getColor(R.color.gray_text));

			nowcategory = "草根";
			break;
		case R.id.announceYingShi:
			announceShenBian.setBackgroundResource(R.drawable.shenbianbg2);
			shenbianImg.setImageResource(R.drawable.shenbianimg2);
			shenBianText.setTextColor(getResources().getColor(R.color.gray_text));

			announceDouBi.setBackgroundResource(R.drawable.shenbianbg2);
			douBiImg.setImageResource(R.drawable.doubiimg2);
			douBiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYueBa.setBackgroundResource(R.drawable.shenbianbg2);
			yueBaImg.setImageResource(R.drawable.yuebaimg2);
			yueBaText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYouXi.setBackgroundResource(R.drawable.shenbianbg2);
			youXiImg.setImageResource(R.drawable.youxiimg2);
			youXiText.setTextColor(getResources().getColor(R.color.gray_text));

			announceCaoGen.setBackgroundResource(R.drawable.shenbianbg2);
			caoGenImg.setImageResource(R.drawable.caogenimg2);
			caoGenText.setTextColor(getResources().getColor(R.color.gray_text));

			announceYingShi.setBackgroundResource(R.drawable.shenbianbg);
			yingShiImg.setImageResource(R.drawable.yingshiimg);
			yingShiText.setTextColor(getResources().getColor(R.color.white_text));

			nowcategory = "影视";
			break;
		// Weibo, WeChat and friend-circle each open the same share panel; the QQ tile only shows a
		// toast.
		case R.id.weiBoLayout:
			showShare();
			break;
		case R.id.weiXinLayout:
			showShare();
			break;
		case R.id.friendLayout:
			showShare();
			break;
		case R.id.qqLayout:
			Toast.makeText(this, "QQ分享", Toast.LENGTH_SHORT).show();
			break;
		/**
		 * 直播按钮
		 */
		case R.id.recorder_control:
			// Requires a nonzero uid; otherwise the user is prompted and sent to the login screen.
			if (THttp.uid != 0) {
				String title = titleContent.getText().toString();
				if (title == "null" || "".equals(title)) {
					Toast.makeText(this, "请输入直播标题", Toast.LENGTH_LONG).show();
				} else {
					Log.v(LOG_TAG, "直播类别：" + nowcategory);
					// finish() only marks the activity for closing, so the calls after it still
					// run on a valid context.
					AnnounceActivity.this.finish();
					// Releases the camera so the live activity can open it.
					cameraView.surfaceDestroyed(cameraView.holder);
					Intent intentAVLA = new Intent();
					intentAVLA.setClass(this, AnnounceVideoLiveActivity.class);
					intentAVLA.putExtra("title", title);
					intentAVLA.putExtra("category", nowcategory);
					intentAVLA.putExtra("ifShow", ifShowOne);
					// photo is null here when no cover has been cropped; ifShowOne tells the next
					// activity whether a cover exists.
					intentAVLA.putExtra("bitmap", photo);
					startActivity(intentAVLA);
				}
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent login = new Intent();
				login.setClass(this, LoginActivity.class);
				startActivity(login);
			}
			break;

		case R.id.takePhoto:
			// Releases the camera first so the capture activity can open it.
			cameraView.surfaceDestroyed(cameraView.holder);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Capture is written to a fixed file per page, and onActivityResult rebuilds the same
			// path from nowPage to crop it.
			if (nowPage) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image2.jpg")));
			}
			startActivityForResult(intent, PHOTOHRAPH);
			dialog.cancel();
			break;
		case R.id.getPicture:
			// The picked image's URI comes back as data under PHOTOZOOM and goes to the crop step.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent2, PHOTOZOOM);
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// A capture with EXTRA_OUTPUT may return null data, so this case runs before the null
		// check and works from the known file path.
		if (requestCode == PHOTOHRAPH) {
			File picture = null;
			if(nowPage){
				picture = new File(Environment.getExternalStorageDirectory() + "/image.jpg");
			}else{
				picture = new File(Environment.getExternalStorageDirectory() + "/image2.jpg");
			}
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}

		// The crop was asked for return-data, so the cropped bitmap arrives in the "data" extra.
		if (requestCode == PHOTORESOULT) {
			extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				// Quality drops 10 at a time until the JPEG is at most 100 KB by integer KB. A 250
				// KB result at 100 is redone at 90, 80 and so on. The loop continues while the
				// length is 103424 bytes (101 x 1024) or more.
				int options = 100;
				while ((stream.toByteArray().length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
					stream.reset(); // 重置stream即清空stream
					options -= 10;// 每次都减少10
					photo.compress(Bitmap.CompressFormat.JPEG, options, stream);// 这里压缩options%，把压缩后的数据存放到stream中
				}
				ByteArrayInputStream stream2 = new ByteArrayInputStream(stream.toByteArray());// 把压缩后的数据stream存放到ByteArrayInputStream中

				// The compressed bytes are decoded back into a bitmap and re-encoded at quality
				// 100 to the page's file, while the cover view shows the uncompressed photo.
				Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, null);

				try {
					if(nowPage){
						FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/image.jpg");
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						nowCover.setImageBitmap(photo);
						nowCover.setVisibility(View.VISIBLE);
						// Marks that the live page now has a cover, which the live button passes
						// on.
						ifShowOne = true;
					}else{
						FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/image2.jpg");
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						localCover.setImageBitmap(photo);
						localCover.setVisibility(View.VISIBLE);
						// Marks that the local page has a cover, so a successful video upload will
						// upload image2.jpg before posting the record.
						ifShowTwo = true;
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
		if (requestCode == VIDEOZOOM) {
			if (data == null) {
				return;
			}
			// 查询所选视频的文件路径并上传
			Uri uri = data.getData();
			// Queries the media DATA column of the picked item for its file path; managedQuery
			// ties the cursor to the activity's lifecycle.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualvideocursor = managedQuery(uri, proj, null, null, null);
			int actual_video_column_index = actualvideocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Uses the first row of the result as the selected video's file path.
			actualvideocursor.moveToFirst();
			path = actualvideocursor.getString(actual_video_column_index);
			File myFile = new File(path);
			final THttp.TRequestParams params = new THttp.TRequestParams();
			try {
				params.setHttpEntityIsRepeatable(true);
				params.put("myFile", myFile);
				// Uploads the file as "myFile"; the callbacks below drive the progress bar and the
				// button state.
				THttp.asyncPost("http://www.liveapp.example/upload_android.php", params, new THttp.TResponseHandler() {
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						progressBar.setVisibility(View.VISIBLE);
						// Percent of bytes sent: 512000 of 2048000 gives 0.25 x 100 = 25. A
						// totalSize of 0 yields Infinity or NaN, which cast to Integer.MAX_VALUE
						// or 0.
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						progressBar.setProgress(count);
						// While the upload is below 100 percent, the upload button's listener is
						// swapped out, so a tap only shows a wait message and disables the button.
						// onSuccess and onFailure put the activity back as the listener and make
						// the button clickable again.
						if (count < 100) {
							uploadBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Toast.makeText(AnnounceActivity.this, "视频正在上传, 请稍等!", Toast.LENGTH_SHORT).show();
									uploadBtn.setClickable(false);
								}
							});
						} 
						Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
						super.onSuccess(statusCode, headers, result);
						videoUrl = result.optString("url");
						if (!"".equals(videoUrl)) {
							// With a local cover, the image is uploaded first and its callback
							// posts the record; without one, the record is posted straight away
							// without an image.
							if(ifShowTwo){
								upLoadData();
							}else{
								insertData();
							}
							Toast.makeText(AnnounceActivity.this, "视频上传成功", Toast.LENGTH_SHORT).show();
							uploadBtn.setClickable(true);
							uploadBtn.setOnClickListener(AnnounceActivity.this);
							progressBar.setProgress(0);
							progressBar.setVisibility(View.INVISIBLE);
						} else {
							// an answer without the video's url is a failed upload
							onFailure(statusCode, headers, null, result);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(AnnounceActivity.this, "网络异常，上传失败!", Toast.LENGTH_LONG).show();
						uploadBtn.setClickable(true);
						uploadBtn.setOnClickListener(AnnounceActivity.this);
						progressBar.setProgress(0);
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Forwarded for every request code, including ones this method already handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1.6);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 640);
		// Makes the crop activity return the bitmap in the "data" extra instead of writing a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * 第二个视图截图上传
	 */
	private void upLoadData() {
		final THttp.TRequestParams params = new THttp.TRequestParams();
		File myFile = new File(Environment.getExternalStorageDirectory() + "/image2.jpg");
		try {
			// If the file is missing, the exception is printed and the request still goes out
			// without "myFile".
			params.put("myFile", myFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		THttp.asyncPost("http://www.liveapp.example/uploadimg/upload_android.php", params, new THttp.TResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				picUrl = result.optString("url");
				insertData();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AnnounceActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the local upload's record: user id, the uploaded video url, the local title and
	 * category, plus "img" only when picUrl is non-empty. picUrl keeps its value from an earlier
	 * cover upload in the same activity.
	 */
	private void insertData() {
		THttp.TRequestParams params = new THttp.TRequestParams();
		params.put("uuid", THttp.uid);
		params.put("videourl", videoUrl);
		params.put("subject", LocalTitleContent.getText().toString());
		params.put("check", localcategory);
		if (picUrl != null && !"".equals(picUrl)) {
			params.put("img", picUrl);
		}
		// A successful reply is not read; only a failure is reported to the user.
		THttp.asyncPost("http://www.liveapp.example/mobile/intolive.php", params, new THttp.TResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
				super.onSuccess(statusCode, headers, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AnnounceActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a one-key share panel with fixed text, links and image and opens it; the content is
	 * the same for every share button that calls it.
	 */
	protected void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("指播App");
		// imageUrl仅在微信（包括好友和朋友圈）中使用
		oks.setImageUrl("http://liveapp.example/ss_files/l-zi1.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("指播App");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");

		// Opens the platform picker; the chosen platform's sharing is handled by the share
		// library.
		oks.show(this);
	}
}
