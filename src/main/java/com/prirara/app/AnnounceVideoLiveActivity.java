/*
 * Runs a landscape live-broadcast screen. onCreate sets up the LivePublisher engine, starts the
 * camera preview on the SurfaceView, then builds the controls, asks the server for the current
 * user's name and avatar, and fills a gallery with a random viewer count. Pressing the start
 * control posts the topic and category to a create endpoint. Only when the reply carries a
 * non-empty state does it start the on-screen timer, begin publishing to a URL that includes the
 * returned liveid, and optionally upload a cover image. onDestroy stops preview and publishing and
 * posts liveid to a delete endpoint. The fields liveid, state and isStarting carry the create
 * reply into these later steps.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.LivePublisher;
import cn.nodemedia.nodemediaclient.SharedPreUtil;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class AnnounceVideoLiveActivity extends Activity implements View.OnClickListener, LivePublisher.LivePublishDelegate {

	private static String LOG_TAG = AnnounceVideoLiveActivity.class.getSimpleName();

	private LayoutInflater mInflater;
	private SurfaceView sv;
	private RelativeLayout leftRelayout;
	private LinearLayout myTitleLayout, xinLayout, horizontal_gallery;
	private RelativeLayout startLayout;
	private PowerManager.WakeLock mWakeLock;
	private LinearLayout caramerLayout;
	private ImageView startRecord, cameraCut, flashLight, myPhoto, closeBtn;
	private TextView myName;
	private Chronometer zhiboTime;

	private volatile FFmpegFrameRecorder recorder;
	private String ffmpeg_link = "rtmp://203.0.113.10:1935/live/zhiboapp";
	boolean recording = false;
	long startTime = 0;
	private TextView lookingCounts;
	private int sampleAudioRateInHz = 44100;
	private int frameRate = 30;
	/**
	 * Elapsed seconds shown in the timer; the chronometer tick listener raises it by one per tick
	 * and FormatCounts turns it into text.
	 */
	private int counts = 0;
	private int[] mImgIds = null;
	ImageLoader imageLoader;
	/**
	 * 音频获取源
	 */
	private AudioRecord audioRecord;
	private int imageWidth;
	private int imageHeight;

	/**
	 * 音频线程
	 */
	private Thread audioThread;
	volatile boolean runAudioThread = true;

	private opencv_core.IplImage yuvIplimage = null;

	/**
	 * Compared against 1 when switching cameras; nothing in this class assigns it afterwards.
	 */
	private int cameraPosition = 1;
	private int cameraFlash = 0;
	private Camera.Parameters parameters = null;

	private boolean ifShow;//是否存储本次直播数据
	String title;//直播选题
	String category;//直播项目
	String liveid;//直播ID
	String state;//直播状态
	String zbuid;
	int num;//测试观看人数
	String imageUri = "http://www.livehost.example/center/data/avatar/000/00/01/03_avatar_big.jpg";
	/**
	 * Flash state as this class tracks it: starts true, is cleared by a camera switch, and
	 * otherwise follows the result codes of setFlashEnable.
	 */
	private boolean isFlsOn = true;
	/**
	 * Becomes true once publishing starts, and from then on blocks onConfigurationChanged from
	 * changing the encoder orientation.
	 */
	private boolean isStarting = false;

	/**
	 * Turns message codes 2004 and 2005 into short toasts, for publish ended and network
	 * interruption; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2004:
				Toast.makeText(AnnounceVideoLiveActivity.this, "视频发布结束", Toast.LENGTH_SHORT).show();
				break;
			case 2005:
				Toast.makeText(AnnounceVideoLiveActivity.this, "网络异常,发布中断", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape is requested before setContentView so the layout is inflated in the fixed
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_announce_videolive);
		// initMedia runs first so the preview is already bound to the SurfaceView before
		// initLayout wires the controls that call into LivePublisher.
		initMedia();
		initLayout();
	}

	/**
	 * Registers this activity as the publisher's delegate so encoder events reach onEventCallback.
	 * The audio, video and denoise settings are applied before startPreview, which opens the
	 * camera with the current display rotation.
	 */
	private void initMedia() {
		LivePublisher.init(this);
		LivePublisher.setDelegate(this);// 设置事件处理委托

		LivePublisher.setAudioParam(32000, 1);// 单声道
		LivePublisher.setVideoParam(720, 405, 24, 400000, 1);// 720x405，24帧，400kbps
		LivePublisher.setDenoiseEnable(true);// 开启降噪
		sv = (SurfaceView) findViewById(R.id.cameraView);
		LivePublisher.startPreview(sv, getWindowManager().getDefaultDisplay().getRotation(), 0);// 开始预览
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { // 监听屏幕方向改变
		super.onConfigurationChanged(newConfig);
		LivePublisher.setCameraOrientation(getWindowManager().getDefaultDisplay().getRotation());
		if(isStarting == false){
			switch (getWindowManager().getDefaultDisplay().getRotation()) {// 监听屏幕旋转方向以调整编码器方向
			case Surface.ROTATION_0:
				LivePublisher.setVideoOrientation(0);
				break;
			case Surface.ROTATION_90:
				LivePublisher.setVideoOrientation(1);
				break;
			case Surface.ROTATION_180:
				LivePublisher.setVideoOrientation(2);
				break;
			case Surface.ROTATION_270:
				LivePublisher.setVideoOrientation(3);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onEventCallback(int eventId, String eventMessage) {
		// 编码事件回调
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LivePublisher.stopPreview();
		LivePublisher.stopPublish();
		deleteLive();
	}

	/**
	 * Reads the display size and starts the user-info request before any view is bound. The reply
	 * to that request fills myPhoto and myName, which are bound further down in this method.
	 * ifShow defaults to false when the intent lacks it.
	 */
	private void initLayout() {
		WindowManager wm = getWindowManager();
		imageWidth = wm.getDefaultDisplay().getWidth();
		imageHeight = wm.getDefaultDisplay().getHeight();
		myInfo();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		category = intent.getStringExtra("category");
		ifShow = intent.getBooleanExtra("ifShow", false);
		caramerLayout = (LinearLayout) findViewById(R.id.caramer_layout);
		leftRelayout = (RelativeLayout) findViewById(R.id.leftRelayout);
		myTitleLayout = (LinearLayout) findViewById(R.id.myTitleLayout);

		horizontal_gallery = (LinearLayout) findViewById(R.id.horizontal_gallery);

		myPhoto = (ImageView) findViewById(R.id.myPhoto);
		myName = (TextView) findViewById(R.id.myName);

		lookingCounts = (TextView) findViewById(R.id.lookingCounts);

		// 加载图片相关
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				// 缓存线程优先级，这里设为3，
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				// 禁止用多种尺寸缓存图片
				.denyCacheImageMultipleSizesInMemory()
				// 按使用频率限制的内存缓存
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 内存缓存大小
				.memoryCacheSize(2 * 1024 * 1024)
				// 磁盘缓存大小
				.discCacheSize(50 * 1024 * 1024)
				// 用MD5命名缓存文件
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 后进先出
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 默认的显示配置
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();

		// The loader singleton must be initialised before it is read into imageLoader; myInfo's
		// reply uses imageLoader to show the avatar.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		mInflater = LayoutInflater.from(this);
		// initData must come before initView, because initView indexes mImgIds.
		initData();
		initView();
		xinLayout = (LinearLayout) findViewById(R.id.xinLayout);
		zhiboTime = (Chronometer) findViewById(R.id.zhiboTime);
		zhiboTime.setFormat("00:00:00");
		startLayout = (RelativeLayout) findViewById(R.id.startLayout);
		closeBtn = (ImageView) findViewById(R.id.closeBtn);
		startRecord = (ImageView) findViewById(R.id.startRecord);
		cameraCut = (ImageView) findViewById(R.id.cameraCut);
		flashLight = (ImageView) findViewById(R.id.flashLight);

		startRecord.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		cameraCut.setOnClickListener(this);
		flashLight.setOnClickListener(this);
	}

	private void initData() {
		// Holds six avatar drawables. The random count in initView is at most 6, so its index
		// stays inside this array.
		mImgIds = new int[]{R.drawable.aaa1, R.drawable.aaa2, R.drawable.aaa3, R.drawable.aaa4, R.drawable.aaa5, R.drawable.aaa6};
	}

	private void initView() {
		// Math.random() lies in [0,1), so num ranges from 1 to 6. For example, 0.5 gives (int)(3 +
		// 1) = 4, which shows "4人正在观看" and inflates four avatars.
		num = (int) (Math.random() * 6 + 1);
		lookingCounts.setText(String.valueOf(num) + "人正在观看");
		for (int i = 0; i < num; i++) {
			// Inflating with attachToRoot false takes layout params from the gallery, and addView
			// then attaches each item itself.
			View view = mInflater.inflate(R.layout.activity_announce_videolive_pic, horizontal_gallery, false);
			ImageView img = (ImageView) view.findViewById(R.id.userHeadPic);
			img.setImageResource(mImgIds[i]);
			horizontal_gallery.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key, so shutdown goes through onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.closeBtn:
			finish();
			break;
		case R.id.cameraCut:
			// A switch happens only while cameraPosition is 1 and some camera reports front
			// facing; the loop stops at the first such camera. Since cameraPosition stays 1, each
			// press with a front camera present switches again, turns the flash off and clears
			// isFlsOn.
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraPosition == 1) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						LivePublisher.switchCamera();
						LivePublisher.setFlashEnable(false);
						isFlsOn = false;
						break;
					}
				}
			}
			break;
		case R.id.flashLight:
			// Asks for the opposite of isFlsOn. Afterwards a result of 0 clears the flag, and any
			// result other than 0 or -1 sets it.
			int ret;
			if(isFlsOn){
				ret = LivePublisher.setFlashEnable(false);
			}else{
				ret = LivePublisher.setFlashEnable(true);
			}
			// -1 表示设置失败，状态不变
			if(ret==0){
				isFlsOn = false;
			}else if(ret== -1){

			}else{
				isFlsOn = true;
			}

			break;
		case R.id.startRecord:
			// Stores the uid as zbuid, swaps the start panel for the live overlay and timer, then
			// sends the create request. The overlay is shown even when no network is available or
			// the request fails.
			zbuid = String.valueOf(THttp.uid);
			leftRelayout.setVisibility(View.VISIBLE);
			xinLayout.setVisibility(View.VISIBLE);
			startLayout.setVisibility(View.GONE);
			zhiboTime.setVisibility(View.VISIBLE);
			
			PostRequest();
			break;
		}
	}
	//刷新计时器时间格式
	public String FormatCounts(int counts) {
		// Splits a count of seconds into hours, minutes and seconds, and pads each part below 10
		// with a leading zero. For example, 3725 becomes 01:02:05. Hours have no cap, so 360000
		// becomes 100:00:00.
		String hh = "";
		String mm = "";
		String ss = "";
		hh = counts / 3600 > 9 ? String.valueOf(counts / 3600) : (0 + "" + counts / 3600);
		mm = (counts % 3600) / 60 > 9 ? String.valueOf((counts % 3600) / 60) : (0 + "" + counts % 3600 / 60);
		ss = (counts % 3600) % 60 > 9 ? String.valueOf((counts % 3600) % 60) : (0 + "" + (counts % 3600) % 60);
		return hh + ":" + mm + ":" + ss;
	}
	//开始直播时网络请求
	private void PostRequest() {
		// Sends the request only when an active network is available; otherwise it returns with no
		// message to the user.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			THttp.TRequestParams params = new THttp.TRequestParams();
			// 设置参数
			params.put("project", title);
			// project carries title and work carries category. Both come from the launching intent
			// and are null if those extras were absent.
			params.put("work", category);
			params.put("myuid", THttp.uid);
			// 网络请求
			THttp.asyncPost("http://www.livehost.example/mobile/CreateLive.php", params, new THttp.TResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// optString returns an empty string for a missing key, so a reply without
					// state fails the check below and nothing is started.
					state = response.optString("state");
					liveid = response.optString("liveid");

					if (state != null && !"".equals(state)) {

						// The tick listener replaces the chronometer's own text with
						// FormatCounts(counts), so the time shown comes from counts and not from
						// the chronometer base.
						zhiboTime.start();
						zhiboTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
							@Override
							public void onChronometerTick(Chronometer c) {
								counts = (counts + 1);
								zhiboTime.setText(FormatCounts(counts));
							}
						});
						//开始推流
						LivePublisher.startPublish((String)SharedPreUtil.get(AnnounceVideoLiveActivity.this, "pubUrl", ffmpeg_link + liveid + THttp.uid));
						// The URL is read from SharedPreUtil under the pubUrl key, with
						// ffmpeg_link followed by liveid and the uid passed as the default.
						// Setting isStarting afterwards freezes the encoder orientation.
						isStarting =  true;
						// The cover upload runs only when the launching intent set ifShow, and it
						// runs after liveid is stored so it can be attached.
						if (ifShow) {
							upLoadData();
						}
					
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(AnnounceVideoLiveActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	//上传存储数据
	private void upLoadData() {
		// Sends image.jpg from the external storage root as myFile, and attaches liveid only when
		// it is non-null. If params.put throws FileNotFoundException, the cover-failure toast is
		// shown and nothing is posted.
		THttp.TRequestParams params = new THttp.TRequestParams();
		File myFile = new File(Environment.getExternalStorageDirectory() + "/image.jpg");
		try {
			params.put("myFile", myFile);
			if (liveid != null) {
				params.put("liveid", liveid);
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(AnnounceVideoLiveActivity.this, "封面上传失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 网络请求
		THttp.asyncPost("http://www.livehost.example/uploadimg/upload.php", params, new THttp.TResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AnnounceVideoLiveActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
			}

		});

	}
	//当前用户信息加载到左侧用户框
	private void myInfo() {
		// Posts the current uid. On reply it shows username in myName and loads the tp value as an
		// image URI into myPhoto. The 360-pixel corner radius renders the avatar round.
		THttp.TRequestParams params = new THttp.TRequestParams();
		// 设置参数
		params.put("uuid", THttp.uid);
		// 网络请求
		THttp.asyncPost("http://www.livehost.example/mobile/MyInfo.php", params, new THttp.TResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String username = response.optString("username");
				String tp = response.optString("tp");
				// 设置自定义的圆角
				DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(360)).build();
				imageLoader.displayImage(tp, myPhoto, options);
				myName.setText(username);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AnnounceVideoLiveActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//关闭直播时的网络请求
	private void deleteLive() {
		// Posts the stored liveid; the state in the reply is only logged under the DeleteState
		// tag.
		THttp.TRequestParams params = new THttp.TRequestParams();
		// 设置参数
		params.put("liveid", liveid);
		// 网络请求
		THttp.asyncPost("http://www.livehost.example/mobile/DeleteLive.php", params, new THttp.TResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String state = response.optString("state");
				Log.v("DeleteState", state);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(AnnounceVideoLiveActivity.this, "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//友盟统计
		@Override
		public void onResume() {
			// Resume and pause are both forwarded to MobclickAgent so the analytics library can
			// pair them for this screen's session.
			super.onResume();
			MobclickAgent.onResume(this);

		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
