/*
 * Shows the signed-in user's profile and lets the user edit it, returning the user's id, avatar
 * URL and name to the screen that opened it. On creation it pads the shared uid into `uids`, sets
 * up the global image loader and, when a network is active, posts the uid to the server and fills
 * each text row from the JSON reply. Each editable row opens an editor screen with request code 5;
 * the editor answers with a result code from 111 to 115 and one string extra, which
 * `onActivityResult` writes into the matching row. The avatar flow runs camera or gallery, then
 * crop, then compress, save, display and upload, all through one file named from `uids`. Sign-out
 * clears the uid and the stored preferences; the back arrow and the back key finish with result
 * code 1.
 */
package com.prirara.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class PerInformActivity extends Activity implements OnClickListener {
	private ImageView fanhui;// 返回按钮
	private TextView ncname;
	private TextView yxname;
	private TextView qqname;
	private TextView sjhname;
	private TextView zfbname;
	private TextView syccounts;
	private ImageView myImageHead;
	private Bitmap head;
	/**
	 * Avatar URL from the profile reply's "tp" key; sent back to the caller when the screen
	 * closes.
	 */
	private String pic;// 头像路径
	private TextView tuichu;
	private RelativeLayout nc;
	private RelativeLayout yx;
	private RelativeLayout sjh;
	private RelativeLayout qiuqiu;
	private RelativeLayout zfb;
	private RelativeLayout ye;
	private RelativeLayout permaintx;
	private TextView yename;
	private TextView yue;
	/**
	 * Request codes for the avatar flow: camera goes to 1, gallery to 2, and both continue to
	 * crop, which answers with 3. NONE is compared against the result code, and
	 * Activity.RESULT_CANCELED is also 0, so cancelled results are ignored.
	 */
	public final static int NONE = 0;// 请选择活动的方式
	public final static int PHOTOHRAPH = 1;// 拍照
	public final static int PHOTOZOOM = 2;// 缩放
	public final static int PHOTORESOULT = 3;// 结果
	public final static int VIDEOZOOM = 4; // 视频路径
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public final static String VIDEO_UNSPECIFIED = "video/*";

	/**
	 * Extras and bitmap from the most recent crop result, overwritten on each crop.
	 */
	Bundle extras;
	Bitmap photo;
	ImageLoader imageLoader;

	private String username;// 用户名

	/**
	 * Credit string from the profile reply; only the back-arrow path returns it to the caller.
	 */
	private String syc;
	private static final int REQUEST_CAPTURE_IMAGE = 0;
	private boolean nowPage = true;
	public boolean ifShow = false;
	/**
	 * Every editor screen is started with this same request code, so `onActivityResult` tells
	 * their answers apart by result code (111 to 115), not by request code.
	 */
	private int requestCode = 5;
	public String path = null;
	String uids = null; // uid

	private SharedPreferences sharedPreferences;
	private String newName = "head.jpg";
	private String uploadFile = "/sdcard/myImageHead/head.jpg";
	private String actionUrl = "http://www.liveshow.example/center/data/avatar/000/00/00/";

	String imageUri = Environment.getExternalStorageDirectory().getPath()
			+ "/myPhoto.jpg";
	String picurl = pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启标题栏颜色支持
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The "user" preferences are cleared as a whole on sign-out.
		sharedPreferences = this.getSharedPreferences("user",
				Context.MODE_PRIVATE);

		setContentView(R.layout.activity_per_inform);
		nc = (RelativeLayout) findViewById(R.id.nc); // 昵称
		yx = (RelativeLayout) findViewById(R.id.yx); // 邮箱
		sjh = (RelativeLayout) findViewById(R.id.sjh); // 手机号
		qiuqiu = (RelativeLayout) findViewById(R.id.qiuqiu); // QQ
		zfb = (RelativeLayout) findViewById(R.id.zfb); // 支付宝
		permaintx = (RelativeLayout) findViewById(R.id.permaintx); // 头像
		ye = (RelativeLayout) findViewById(R.id.ye);

		fanhui = (ImageView) findViewById(R.id.fanhui); // 返回
		myImageHead = (ImageView) findViewById(R.id.myImageHead);// 头像
		ncname = (TextView) findViewById(R.id.ncname); // 昵*称
		yxname = (TextView) findViewById(R.id.yxname); // 邮箱
		qqname = (TextView) findViewById(R.id.qqname); // QQ
		sjhname = (TextView) findViewById(R.id.sjhname); // 手机号
		zfbname = (TextView) findViewById(R.id.zfbname); // 支付宝
		syccounts = (TextView) findViewById(R.id.syccounts); // 剩余筹
		yename = (TextView) findViewById(R.id.yename);
		tuichu = (TextView) findViewById(R.id.tuichu);
		yue = (TextView) findViewById(R.id.yue);

		nc.setOnClickListener(NC);
		yx.setOnClickListener(YX);
		sjh.setOnClickListener(SJH);
		qiuqiu.setOnClickListener(QIUQIU);
		zfb.setOnClickListener(ZFB);
		tuichu.setOnClickListener(Tuichu);
		permaintx.setOnClickListener(Touxiang);
		ye.setOnClickListener(YUE);

		fanhui.setOnClickListener(this);

		// Pads the uid to at least two digits for the avatar file name: uid 7 gives "07", uid 42
		// gives "42". Camera, crop, display and upload all build the same path from `uids`, so it
		// must be set before any avatar action.
		if (THttp.uid < 10) {

			uids = "0" + THttp.uid;
		} else {
			uids = String.valueOf(THttp.uid);
		}

		// The loader must be ready before the profile reply arrives, because the success callback
		// displays the avatar through it.
		imageLoader();

		/*
		 * 个人信息界面
		 */
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an active network no request is sent and no message is shown; the rows keep
		// their layout defaults.
		if (info != null && info.isAvailable()) {
			// 请求个人信息
			THttp.TRequestParams requestParams = new THttp.TRequestParams();
			requestParams.put("uuid", THttp.uid);
			THttp.asyncPost("http://www.liveshow.example/mobile/MyInfo.php",
					requestParams, new THttp.TResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// These three values are kept in fields so the back paths can return
							// them, whatever the display checks below decide.
							pic = response.optString("tp");// 头像
							username = response.optString("username");// 用户名
							syc = response.optString("credit");// 剩余筹

							// Each row is written only when its value passes the same test against
							// the text "null". `optString` returns an empty string for a missing
							// key.
							if (response.optString("username") != "null") {
								ncname.setText(response.optString("username")); // 昵称
							}

							if (response.optString("email") != "null") {
								yxname.setText(response.optString("email")); // 邮箱
							}

							if (response.optString("mobile") != "null") {
								sjhname.setText(response.optString("mobile")); // 手机号
							}

							if (response.optString("qq") != "null") {
								qqname.setText(response.optString("qq")); // QQ
							}

							if (response.optString("alipay") != "null") {
								zfbname.setText(response.optString("alipay")); // 支付宝
							}

							if (response.optString("credit") != "null") {
								syccounts.setText(response.optString("credit")); // 剩余筹码
							}

							if (response.optString("balance") != "null") {
								// The balance gets a yuan suffix, so "12.5" shows as "12.5元".
								yename.setText(response.optString("balance") + "元");// 账户余额
							}

							// 头像显示

							if (pic != "null") {
								// 显示图片加载选项
								DisplayImageOptions option = new DisplayImageOptions.Builder()
										.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
										.displayer(
												new RoundedBitmapDisplayer(360))// 设置成圆角图片
										.build();
								imageLoader.displayImage(pic.toString(),
										myImageHead, option);

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// On failure only a toast appears; rows already on screen are left as
							// they are.
							Toast.makeText(PerInformActivity.this, "获取信息失败!",
									Toast.LENGTH_SHORT).show();
						}

					});
		}

	}

	/**
	 * Configures and initialises the ImageLoader singleton, then keeps a reference to it. It uses
	 * four loader threads at reduced priority, a frequency-limited memory cache of 2 * 1024 * 1024
	 * = 2,097,152 bytes, and LIFO order, so the most recently requested image is loaded first.
	 */
	void imageLoader() {
		// 初始化ImageLoader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(1)//可以缓存的文件数量
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 显示网络图片，图片加载
	 */
	public static Bitmap getHttpBitmap(String url) {
		// Blocking download and decode. It returns null when the URL, connection, read or decode
		// fails, because every exception is caught and only printed.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void initView() {
	}

	/**
	 * 回调方法
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != NONE) {
			// The camera writes to the file named in EXTRA_OUTPUT when the dialog starts it, so
			// this branch reads that file instead of the intent. It sits before the `data` null
			// check because this result may come back without data.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment.getExternalStorageDirectory()
						+ "/" + uids + "_avatar_middle.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {
				// The gallery picker returns the chosen image's content URI, which goes straight
				// to the crop step.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				if (requestCode == PHOTORESOULT) {

					// Because crop is started with return-data true, the cropped bitmap comes back
					// under the "data" extra rather than as a file.
					extras = data.getExtras();
					if (extras != null) {
						photo = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						int options = 100;
						// Lowers JPEG quality by 10 per pass, from 100 to 90 to 80 and so on,
						// until length / 1024 is at most 100. With integer division that means
						// fewer than 101 * 1024 = 103,424 bytes.
						while (stream.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩

							stream.reset();
							options -= 10;
							photo.compress(Bitmap.CompressFormat.JPEG, options,
									stream);
						}
						ByteArrayInputStream isBm = new ByteArrayInputStream(
								stream.toByteArray());
						// Decodes the compressed bytes back into a bitmap, so the saved file holds
						// the image as reduced by the loop.
						Bitmap bitmap = BitmapFactory.decodeStream(isBm, null,
								null);
						FileOutputStream out = null;
						try {
							// This is the same path the camera wrote to and that `upLoadData`
							// reads, so the cropped avatar replaces the raw photo.
							out = new FileOutputStream(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ uids
									+ "_avatar_middle.jpg");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// If the file can't be opened, the avatar is neither shown nor
							// uploaded.
							Toast.makeText(PerInformActivity.this, "头像保存失败!", Toast.LENGTH_SHORT).show();
							return;
						}
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // 再把压缩后的图片放到图片中
						// 设置图片显示到控件
						myImageHead.setVisibility(View.VISIBLE);
						DisplayImageOptions option = new DisplayImageOptions.Builder()
								.displayer(new RoundedBitmapDisplayer(360))// 设置成圆角图片
								.build();
						imageLoader.displayImage("file:///mnt/sdcard/" + uids
								+ "_avatar_middle.jpg", myImageHead, option);

						// 将头像传到服务器
						upLoadData();
					}

				}
				// Editor results: 111 nickname, 112 email, 113 phone, 114 QQ, 115 Alipay. Each
				// carries one string extra under its own key; for example, QqActivity passes 114
				// and an intent holding "qq" to its save handler.
				if (resultCode == 111) {
					String username = data.getExtras().getString("nicheng");
					ncname.setText(username);

				}
				if (resultCode == 112) {
					String yx = data.getExtras().getString("youxiang");
					yxname.setText(yx);

				}
				if (resultCode == 113) {
					String sjh = data.getExtras().getString("shoujihao");
					sjhname.setText(sjh);

				}
				if (resultCode == 114) {
					String qq = data.getExtras().getString("qq");
					qqname.setText(qq);

				}
				if (resultCode == 115) {
					String zfb = data.getExtras().getString("zhifubao");
					zfbname.setText(zfb);

				}

			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop screen at a 1:1 aspect with 500 x 500 output. The result comes
		// back as PHOTORESOULT with the bitmap in its extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/***
	 * 图片上传
	 */
	private void upLoadData() {
		// Posts the saved avatar under the "myFile" key. If the file is missing, the exception is
		// ignored and the post still goes out without the file part.
		THttp.TRequestParams requestParams = new THttp.TRequestParams();

		File myFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ uids + "_avatar_middle.jpg");
		try {
			requestParams.put("myFile", myFile);
		} catch (FileNotFoundException e) {
		}
		THttp.asyncPost(
				"http://www.liveshow.example/center/headimgupload.php",
				requestParams, new THttp.TResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Toast.makeText(PerInformActivity.this, "上传成功!",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(PerInformActivity.this, "网络错误，连接异常!",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/*
	 * 调用照相机
	 */
	public void takeCamera() {
		// Uses request code 0 (REQUEST_CAPTURE_IMAGE), which matches no branch in
		// `onActivityResult`. The resolveActivity check stops the intent from being started when
		// no camera app is installed.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
		}
	}

	protected void getImageFromAlbum() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.per_inform, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the nickname editor; its answer arrives as result code 111.
	 */
	private OnClickListener NC = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, NichengActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);

		}
	};

	private OnClickListener Tuichu = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sign-out resets the shared uid to 0, ends the analytics profile and returns uid 0
			// with result code 0. Preferences are cleared after `finish()`, which only schedules
			// the close, so the commit still runs.
			THttp.uid = 0;
			MobclickAgent.onProfileSignOff();
			Intent intent = new Intent();
			intent.putExtra("uid", THttp.uid);
			PerInformActivity.this.setResult(0, intent);
			PerInformActivity.this.finish();
			sharedPreferences.edit().clear().commit();
		}
	};

	/**
	 * Offers camera (positive button) or gallery (negative button); both lead to crop and then the
	 * same save-and-upload path.
	 */
	private OnClickListener Touxiang = new OnClickListener() {

		@Override
		public void onClick(View v) {
			initView();
			AlertDialog.Builder dlg = new AlertDialog.Builder(
					PerInformActivity.this);
			dlg.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// 设置文件保存路径这里放在跟目录下
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Tells the camera to write its photo to the shared avatar file, which the
					// PHOTOHRAPH branch then crops.
					File file = new File(Environment
							.getExternalStorageDirectory(), uids
							+ "_avatar_middle.jpg");
					Uri imageUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, PHOTOHRAPH);
					dialog.cancel();
				}
			});
			dlg.setNegativeButton("相册", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// Picks an image from MediaStore external images; the result returns as
					// PHOTOZOOM.
					Intent intent2 = new Intent(Intent.ACTION_PICK, null);
					intent2.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent2, PHOTOZOOM);
					dialog.cancel();

				}

			});
			dlg.show();
		}
	};

	// 跳转至邮箱界面
	private OnClickListener YX = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, YouxiangActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);

		}
	};

	// 跳转至手机号码界面
	private OnClickListener SJH = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, ShoujihaoActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);

		}
	};

	// qq界面
	private OnClickListener QIUQIU = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, QqActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);

		}
	};

	// 支付宝界面
	private OnClickListener ZFB = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, ZhifubaoActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);
		}

	};

	// 跳转至钱包界面
	private OnClickListener YUE = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(PerInformActivity.this, MyWalletActivity.class);
			PerInformActivity.this.startActivityForResult(intent, requestCode);

		}
	};

	@Override
	public void onBackPressed() {

		// The back key returns uid, avatar URL and username with result code 1. Unlike the back
		// arrow, it doesn't include the credit value.
		Intent intent = new Intent();
		intent.putExtra("uid", THttp.uid);
		intent.putExtra("pic", pic);
		intent.putExtra("username", username);
		PerInformActivity.this.setResult(1, intent);
		super.finish();

	};

	/**
	 * Handles only the back arrow; it returns the same extras as the back key plus "syc".
	 */
	public void onClick(View v) {// 返回功能
		switch (v.getId()) {
		case R.id.fanhui:
			Intent intent = new Intent();
			intent.putExtra("uid", THttp.uid);
			intent.putExtra("pic", pic);
			intent.putExtra("username", username);
			intent.putExtra("syc", syc);
			PerInformActivity.this.setResult(1, intent);
			PerInformActivity.this.finish();

			break;
		}
	}

	/**
	 * Analytics session calls: each resume here is paired with the pause below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(PerInformActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PerInformActivity.this);
	}

}
