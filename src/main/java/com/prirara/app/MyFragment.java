/*
 * Shows the user's profile tab. On creation it logs in again with the credentials saved in the
 * "user" preferences, fetches the profile, and fills in the name, credit count and round avatar;
 * when no name is saved it shows a default avatar instead. A successful profile fetch writes the
 * user id into the static THttp.uid, and onClick reads that value to decide whether an entry opens
 * its screen or the login screen. Login and profile screens are started for a result, and
 * onActivityResult switches the header between logged-in and logged-out states by result code.
 * Avatars load through the shared image loader that imageLoader() configures, so that call must
 * come before any displayImage call.
 */
package com.prirara.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.prirara.app.tools.RoundImage;
import com.prirara.app.tools.THttp;
import com.prirara.app.tools.THttp.TRequestParams;
import com.prirara.app.tools.THttp.TResponseHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyFragment extends Fragment implements OnClickListener {

	/**
	 * Root view inflated in onCreateView; initView and every findViewById below depend on it being
	 * set first.
	 */
	View view;
	private ImageView myImageHead;
	private ImageView myImageRound;
	private RelativeLayout loginLayout;
	private TextView dianjidenglu, yonghuming, syccounts;
	private String sycLogin;
	private String syc;
	/**
	 * username1 and uid1 hold the automatic login reply, while username and uid are filled from
	 * the results of started screens.
	 */
	private String username, pic, username1;
	private int uid, uid1;
	/**
	 * Passed to every startActivityForResult call; onActivityResult branches on the result code
	 * only.
	 */
	private int requestCode = 1;
	private RelativeLayout guanZhu, fenSi, myVideos, about, mOpinion, qianbao;
	private ImageView search, sycimage;
	ImageLoader imageLoader;

	String picurl = pic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.activity_my_fragment, container, false);
		// The loader must be configured before the login callbacks below call displayImage.
		imageLoader();
		initView();
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty saved name means no stored login; the password is read only to resend it with
		// the name.
		final String name = sharedPreferences.getString("USER_NAME", "");
		final String password = sharedPreferences.getString("PASSWORD", "");
		if (!"".equals(name)) {
			TRequestParams params = new TRequestParams();
			params.put("username", name);
			params.put("password", password);
			// Two-step chain: the login reply supplies the uid, which is then sent as "uuid" to
			// fetch the avatar URL ("tp") and credit.
			THttp.asyncPost("https://www.liveapp.example/mobile/Login.php", params,
					new TResponseHandler() {
						@Override
						public void onSuccess(int stateCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(stateCode, headers, response);
							String state = response.optString("state");
							// Only the "success" and "mistake" states are handled; any other state
							// leaves the header unchanged.
							if ("success".equals(state)) {
								username1 = response.optString("username");
								uid1 = response.optInt("uid");
								TRequestParams params = new TRequestParams();
								params.put("uuid", uid1);
								THttp.asyncPost("http://www.liveapp.example/mobile/MyInfo.php", params,
										new TResponseHandler() {
											@Override
											public void onSuccess(int stateCode,
													Header[] headers,
													JSONObject response) {
												super.onSuccess(stateCode, headers, response);
												pic = response.optString("tp");
												sycLogin = response.optString("credit");
												
												// Swaps the tap-to-login prompt for the name label,
												// the credit label and its icon.
												dianjidenglu.setVisibility(View.GONE);
												yonghuming.setVisibility(View.VISIBLE);
												syccounts.setVisibility(View.VISIBLE);
												sycimage.setVisibility(View.VISIBLE);
												yonghuming.setText(username1);
												syccounts.setText(sycLogin);
												// The avatar is drawn with a 360-pixel corner radius
												// and cached in memory, so showing it again skips
												// the download.
												DisplayImageOptions option = new DisplayImageOptions.Builder()
														.cacheInMemory(true)
														.displayer(new RoundedBitmapDisplayer(360))
														.build();
												imageLoader.displayImage(pic.toString(),
														myImageHead, option);
												// Setting the uid here is what onClick treats as
												// logged in; until this callback runs, THttp.uid
												// keeps its earlier value.
												THttp.uid = uid1;
												
											}

											@Override
											public void onFailure(int statusCode,
													Header[] headers,
													Throwable throwable,
													JSONObject errorResponse) {
												super.onFailure(statusCode, headers, throwable, errorResponse);
												// getActivity() is null once the fragment is
												// detached, so the toast is skipped if the reply
												// arrives after the user has left.
												if (getActivity() != null)
													Toast.makeText(getActivity(),
															"获取信息失败!",
															Toast.LENGTH_SHORT).show();
											}
											
										});

							} else if ("mistake".equals(state)) {
								if (getActivity() != null)
									Toast.makeText(getActivity(), "用户名或密码错误",
											Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							if (getActivity() != null)
								Toast.makeText(getActivity(),
										"用户名或密码错误!", Toast.LENGTH_SHORT)
										.show();
						}

						

					});
		} else {
			// 没有登陆的时候默认图像;
			setRoundImage();
		}
		search = (ImageView) view.findViewById(R.id.search);
		// Search opens whatever the login state is.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						SearchActivity.class);
				startActivity(intent);
			}
		});
		// Sends the uid field, which only the result-code-0 branch of onActivityResult assigns, so
		// on a fresh fragment it is 0.
		getUserInfor();
		return view;
	}

	@SuppressWarnings("deprecation")
	void imageLoader() {
		// Four loader threads at priority 3, and a 2 MB memory cache that evicts the least
		// frequently used bitmaps and keeps one size per image. LIFO order makes the newest
		// request load first, and the disc cache is capped at 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(4).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// ImageLoader is a process-wide singleton, so the field only keeps a reference to the
		// instance that init just configured.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Binds the header views and makes the fragment the click listener for the six entry rows; the
	 * search icon is wired separately in onCreateView.
	 */
	private void initView() {
		dianjidenglu = (TextView) view.findViewById(R.id.dianjidenglu);
		yonghuming = (TextView) view.findViewById(R.id.yonghuming);
		syccounts = (TextView) view.findViewById(R.id.syccounts);
		sycimage = (ImageView) view.findViewById(R.id.sycimage);
		myImageHead = (ImageView) view.findViewById(R.id.myImageHead);

		loginLayout = (RelativeLayout) view.findViewById(R.id.loginLayout);
		guanZhu = (RelativeLayout) view.findViewById(R.id.guanZhu);
		fenSi = (RelativeLayout) view.findViewById(R.id.fenSi);
		myVideos = (RelativeLayout) view.findViewById(R.id.myVieos);
		about = (RelativeLayout) view.findViewById(R.id.aboutUs);
		mOpinion = (RelativeLayout) view.findViewById(R.id.mOpinion);

		loginLayout.setOnClickListener(this);
		guanZhu.setOnClickListener(this);
		fenSi.setOnClickListener(this);
		myVideos.setOnClickListener(this);
		about.setOnClickListener(this);
		mOpinion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent login;
		// A THttp.uid of 0 means no one is logged in.
		switch (v.getId()) {
		case R.id.loginLayout:
			// When logged out, login is opened for a result so that onActivityResult can refresh
			// the header; when logged in, the personal information screen is opened, also for a
			// result.
			if (THttp.uid == 0) {
				login = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login, requestCode);
			} else {
				login = new Intent(getActivity(), PerInformActivity.class);
				startActivityForResult(login, requestCode);
			}
			break;

		case R.id.guanZhu:
			if (THttp.uid == 0) {
				login = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login, requestCode);
			} else {
				Intent guanZhu = new Intent(getActivity(), GuanzhuActivity.class);
				startActivity(guanZhu);
			}
			break;
		case R.id.fenSi:
			if (THttp.uid == 0) {
				login = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login, requestCode);
			} else {
				Intent fenSi = new Intent(getActivity(), FensiActivity.class);
				startActivity(fenSi);
			}
			break;
		// Unlike the other guarded rows, login is started here without a result, so returning from
		// it does not reach onActivityResult.
		case R.id.myVieos:
			if (THttp.uid == 0) {
				login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else {
				Intent myVideos = new Intent(getActivity(), MyvideoActivity.class);
				startActivity(myVideos);
			}
			break;
		// About and feedback open regardless of login state.
		case R.id.aboutUs:
			Intent aboutUs = new Intent(getActivity(), CompanyProfileActivity.class);
			startActivity(aboutUs);
			break;
		case R.id.mOpinion:
			Intent opinion = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(opinion);
			break;
		}

	}

	// 默认头像
	public void setRoundImage() {
		// Placeholder avatar: the bundled drawable is scaled to 100 by 100 and rounded with radius
		// 55. It is used when no login is saved and while the real avatar is still loading.
		Drawable drawableImg = getActivity().getResources().getDrawable(
				R.drawable.unuser);
		Bitmap bitmapImg = RoundImage.drawableToBitmap(drawableImg);
		Bitmap roundBitmap = RoundImage.getRoundedCornerBitmap(
				RoundImage.zoomBitmap(bitmapImg, 100, 100), 55);
		myImageHead.setImageBitmap(roundBitmap);
	}

	// 从网络地址下载图片
	public static Bitmap getHttpBitmap(String picurl) {
		// Blocking download on the calling thread, with a 6-second connect timeout and HTTP
		// caching turned off. Any exception leaves the result null, and decodeStream also returns
		// null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(picurl);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reconfigures the image loader before the displayImage call below.
		imageLoader();
		super.onActivityResult(resultCode, resultCode, data);
		// A screen closed without result data ends here and leaves the header as it is.
		if (data == null) {
			return;
		}
		// Dispatch uses the result code alone: 1 carries a fresh login with "username" and "pic"
		// extras, and 0 carries a "uid" and resets the logged-out header. Other codes are ignored.
		switch (resultCode) {
		case 1:
			// The placeholder stays visible until the loader replaces it with the downloaded
			// avatar.
			setRoundImage();
			username = data.getExtras().getString("username");
			pic = data.getExtras().getString("pic");
			// 重新获取syc
			TRequestParams params = new TRequestParams();
			// Credit is not among the result extras, so it is fetched again using THttp.uid and
			// written to the label when the reply arrives.
			params.put("uuid", THttp.uid);
			THttp.asyncPost("http://www.liveapp.example/mobile/MyInfo.php", params,
					new TResponseHandler() {
						@Override
						public void onSuccess(int stateCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(stateCode, headers, response);
							sycLogin = response.optString("credit");
							syc = sycLogin;
							syccounts.setText(syc);
						}

					});

			// Name and avatar are shown at once from the extras, before the credit reply arrives.
			dianjidenglu.setVisibility(View.GONE);
			yonghuming.setVisibility(View.VISIBLE);
			syccounts.setVisibility(View.VISIBLE);
			sycimage.setVisibility(View.VISIBLE);
			yonghuming.setText(username);
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(360))
					.build();
			imageLoader.displayImage(pic.toString(), myImageHead, option);

			getUserInfor();
			break;
		case 0:
			setRoundImage();
			// Only this branch assigns the uid field that getUserInfor sends.
			uid = data.getExtras().getInt("uid");
			dianjidenglu.setVisibility(View.VISIBLE);
			yonghuming.setVisibility(View.GONE);
			syccounts.setVisibility(View.GONE);
			sycimage.setVisibility(View.GONE);
			break;
		}
	}

	private void getUserInfor() {
		// Posts the uid field to the space endpoint; a failed request shows a connection error
		// toast.
		TRequestParams params = new TRequestParams();
		params.put("uid", uid);
		THttp.asyncPost("http://www.liveapp.example/mobile/Space.php", params,
				new TResponseHandler() {
					@Override
					public void onSuccess(int stateCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(stateCode, headers, response);
						response.optString("state");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(getActivity(),
								"连接错误，服务器异常!", Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track the time this page spends in the
		// foreground.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
