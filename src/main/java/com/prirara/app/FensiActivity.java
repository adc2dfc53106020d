/*
 * Shows the signed-in user's fans in a pull-to-refresh list, ten per page, each row with a follow
 * button. initData builds the static listItems rows and the adapter, wires the pull listener and
 * loads offset 0. loadList posts that offset and, on success, records it in page_offset and fills
 * rows from the reply's "visitor" array. Each row's "guanzhu" label holds that row's follow state:
 * the binder paints the button from it, and the button's click flips it while posting the follow
 * or unfollow request. Analytics sessions open and close in onResume and onPause.
 */
package com.prirara.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;
import com.prirara.app.tools.TSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的粉丝页面
 *
 */
public class FensiActivity extends Activity implements View.OnClickListener {
	// 粉丝listview
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Points at the most recently created instance; onCreate sets it and nothing here clears it.
	 */
	public static FensiActivity instance = null;
	private SimpleAdapter adapter;
	// 每页条数
	static int page_count = 10;
	// listviwe值
	private static ArrayList<HashMap<String, Object>> listItems;
	/**
	 * Offset of the last page that loaded successfully; a pull-up asks for this plus page_count,
	 * so after offset 0 the next request is 10, then 20.
	 */
	private int page_offset; // 页面偏移量
	private Button guanZhuBtn;
	private ImageView myImageHead;
	private Boolean isCheck = false;
	// 关注按钮状态
	private Boolean guanzhubtn = true;
	/**
	 * Static, so it outlives the activity: an Intent without a "type" extra reuses the last value
	 * seen, starting from 1.
	 */
	static int type = 1;
	static String mainPage;

	ImageLoader imageLoader;

	// 添加对view 的保留引用
	View view;
	private ImageView imageView;
	private Button guanzhu;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_fensi);
		instance = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", type);

		// 获得返回按键ID
		imageView = (ImageView) this.findViewById(R.id.returnKey);

		// 绑定返回按键监视器
		imageView.setOnClickListener(mReturnKey);
		// Runs after setContentView because initData looks up the list by id and starts the first
		// load.
		initData();
	}

	/**
	 * 初始化UIL工具类
	 */
	void imageLoader() {
		// ImageLoader is a process-wide singleton that ignores a new configuration once one is
		// set, so calling this on every bind only configures it the first time; the field still
		// receives the shared instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// 全局初始化此配置
		imageLoader = ImageLoader.getInstance();

	}

	private void initData() {
		page_offset = 0;
		// A fresh list is made on each initData; because it is static, the follow listeners and
		// the load callbacks all read this same list.
		listItems = new ArrayList<HashMap<String, Object>>();
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		// Maps each row's img, username and guanzhu entries onto the avatar, the name text and the
		// follow button of the row layout.
		adapter = new TSimpleAdapter(this, listItems,
				R.layout.activity_inform_list_content1, new String[] { "img",
						"username", "guanzhu" }, new int[] {
						R.id.myImageHead, R.id.dianjidenglu, R.id.guanzhu });
		// listItems 设置值
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			public boolean setViewValue(View view, Object data,
					String textRepresentation) {

				if (view instanceof ImageView) {

					ImageView iv = (ImageView) view;

					imageLoader();

					// A null value gives a null textRepresentation, so no image is requested for
					// such rows.
					if (textRepresentation != null) {
						if (view.getId() == R.id.myImageHead) {

							String datas = data.toString();
							imageLoader.displayImage(datas, iv);

						}
					}

					// Returning true stops SimpleAdapter's own image binding for every ImageView.
					return true;
				} else if (view instanceof Button) {
					// The background is set from the row's saved state, so the look follows that
					// state each time the row is bound.
					view.setBackgroundResource("取消关注".equals(data) ? R.drawable.guanzhu2 : R.drawable.guanzhu1);
					// 关注按钮点击
					view.setOnClickListener(new View.OnClickListener() {
						Button tv;
						RelativeLayout listItem;

						{
							// The button's parent is taken as the row layout and the follow button
							// is found inside it; tv is the view onClick restyles.
							listItem = (RelativeLayout) view.getParent();
							tv = (Button) listItem.findViewById(R.id.guanzhu);
						}

						@Override
						public void onClick(View v) {

							// Each row keeps its own state in its "guanzhu" label: 关注 follows the
							// row's fan and switches to the cancel look; 取消关注 unfollows and
							// switches back.
							HashMap<String, Object> row = listItems.get(((TSimpleAdapter.ViewHolder) v.getTag()).position);
							// The row index comes from the position held in the clicked button's
							// tag, so the state is read from and written to the row that button
							// shows.
							if ("关注".equals(row.get("guanzhu"))) {
								// Follow sends the own uid as myuid and the row's uid as suid; the
								// plain response handler is used, so the button and row change at
								// once without waiting for the reply.
								THttp.TRequestParams params = new THttp.TRequestParams();
								params.put("myuid", THttp.uid);
								params.put("suid", (String) row.get("uid"));
								THttp.asyncPost(
										"http://www.live-app.example/mobile/Attention.php", params,
										new THttp.TResponseHandler());

								tv.setBackgroundResource(R.drawable.guanzhu2);
								tv.setText("取消关注");
								row.put("guanzhu", "取消关注");

							} else {

								// Unfollow sends the row's uid as deluid with the own uid as
								// myuid, and also switches the look at once whatever the outcome.
								THttp.TRequestParams params = new THttp.TRequestParams();
								params.put("deluid", (String) row.get("uid"));
								params.put("myuid", THttp.uid);
								THttp.asyncPost(
										"http://www.liveapp.example/mobile/Myfollowlist.php", params,
										new THttp.TResponseHandler());

								tv.setBackgroundResource(R.drawable.guanzhu1);
								tv.setText("关注");
								row.put("guanzhu", "关注");

							}

						}

					});
					// Returning false lets SimpleAdapter still set the button's text from the
					// guanzhu value, since a Button is a TextView.
					return false;
				} else {
					return false;
				}

			}
		});
		mPullToRefreshListView.setAdapter(adapter);
		// 下拉刷新上拉加载
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down empties the list and shows the empty state at once before
						// reloading offset 0; a pull from the end asks for the next page.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉
							listItems.removeAll(listItems);
							adapter.notifyDataSetChanged();
							loadList(0);
						} else { // 上拉（点击更多）
							loadList(page_offset + page_count);
						}
					}
				});
		loadList(0);
	}

	/**
	 * 下拉加载
	 *
	 * @param _page_offset
	 */
	void loadList(final int _page_offset) {

		THttp.TRequestParams params = new THttp.TRequestParams();
		params.put("myuid", THttp.uid);
		params.put("page_offset", _page_offset);
		// The offset is recorded only on success, so a failed pull-up leaves page_offset alone and
		// the next pull-up asks for the same page.
		THttp.asyncPost("http://www.videoapp.example/mobile/Myfanslist.php", params,
				new THttp.TResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						JSONArray jsonArray = response.optJSONArray("visitor");

						page_offset = _page_offset;
						// Offset 0 clears the rows again here, so the reply to a first load
						// replaces the list rather than adding to it.
						if (page_offset == 0) {
							listItems.removeAll(listItems);
						}

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject info = jsonArray.optJSONObject(i);

								HashMap<String, Object> user = new HashMap<String, Object>();
								user.put("uid", info.optString("uid"));
								user.put("img", info.optString("tp"));
								// A JSON null comes back from optString as the text "null"; such
								// rows get no username entry instead of showing that text.
								if (!"null".equals(info.optString("username"))) {
									user.put("username",
											info.optString("username"));
								}
								// Every loaded row starts in the follow state.
								user.put("guanzhu", "关注");
								listItems.add(user);
							}

						}
						// Only later pages decide the mode: a full page of at least page_count
						// (10) rows keeps both pulls on, while anything shorter shows the
						// no-more-data toast.
						if (page_offset != 0) {
							if (jsonArray != null && jsonArray.length() > 0
									&& jsonArray.length() >= page_count) {
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								Toast.makeText(FensiActivity.this, "已经没有数据了",
										Toast.LENGTH_SHORT).show();
							}

						}

						ListView actualListView = mPullToRefreshListView
								.getRefreshableView();

						adapter.notifyDataSetChanged();

						// Ends the pull animation whether or not rows were added.
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(FensiActivity.this, "连接错误，获取数据异常!",
								Toast.LENGTH_SHORT).show();
						// The pull is ended on failure too, or its spinner would keep running.
						mPullToRefreshListView.onRefreshComplete();
					}
				});
	}

	// 返回键监视器事件
	private View.OnClickListener mReturnKey = new View.OnClickListener() {
		public void onClick(View v) {
			FensiActivity.this.finish();

		}
	};

	// 关注点击事件
	private View.OnClickListener mGuanzhu = new View.OnClickListener() {
		public void onClick(View v) {
			isCheck = false;
			if (isCheck) {

				guanzhu.setBackgroundResource(R.drawable.guanzhu1);
				isCheck = true;
				// 关注人
			} else {
				guanzhu.setBackgroundResource(R.drawable.guanzhu2);
				isCheck = false;
				// 取消关注
			}
		}

	};

	@Override
	public void onClick(View v) {

	}

	public void onResume() {
		super.onResume();
		// Must stay paired with the onPause call so the analytics session opens and closes with
		// the activity's visibility.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
