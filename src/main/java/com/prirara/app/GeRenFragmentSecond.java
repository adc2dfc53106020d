/*
 * Shows another user's list of users in a pull-to-refresh grid, paged from a server, and lets the
 * signed-in user follow a row's user. viewPage builds an empty row list, binds the adapter and
 * refresh listeners to it, then loads page 0 through getInitData. getInitData posts the request
 * and, on reply, appends rows, picks the pull mode from the row count and refreshes the adapter.
 * Pulling down clears the rows and reloads page 0, and pulling up asks for pages + 1. A tap on a
 * row's attention view posts a follow request and marks that row followed once the server reports
 * success.
 */
package com.prirara.app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prirara.app.tools.GSimpleAdapter;
import com.prirara.app.tools.THttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeRenFragmentSecond extends Fragment {
	/**
	 * This instance's row list. viewPage replaces it, and the adapter is bound to the list it
	 * made.
	 */
	private ArrayList<HashMap<String, String>> gridItems;
	private PullToRefreshGridView mPullToRefresh;
	private GridView mGridView;
	private GSimpleAdapter mAdapter;
	View view;
	String columns = "视频";
	String uid = null;
	ImageLoader imageLoader;
	/**
	 * Last page that loaded successfully, reset to 0 by viewPage; a pull-up asks for pages + 1.
	 */
	int pages;

	public GeRenFragmentSecond() {
	}

	/** uid, the profile owner's, is kept in the arguments for a fragment the system re-creates. */
	public GeRenFragmentSecond(String uid) {
		super();
		this.uid = uid;
		Bundle arguments = new Bundle();
		arguments.putString("uid", uid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading uid back from the arguments gives both constructors the same uid, including a
		// fragment the system re-created through the no-argument constructor.
		uid = getArguments().getString("uid");
		view = inflater.inflate(R.layout.activity_geren_fragment_second,
				container, false);

		// The binder in viewPage draws avatars through the imageLoader field, so it is set before
		// viewPage binds the adapter.
		imageLoader();
		viewPage();
		return view;
	}

	private Boolean guanzhubtn = true;

	private SimpleAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Static, so this list is shared by every instance of the class; only loadList uses it.
	 */
	private static ArrayList<HashMap<String, Object>> listItems;
	/**
	 * Row count in loadList at or above which pulling up is enabled.
	 */
	static int page_count = 10;
	private int page_offset;

	/**
	 * The request sends uid as suid, the signed-in user as myuid (whose follows the rows' followed
	 * state tells) and countPage as page; countPage becomes pages once a reply succeeds.
	 */
	private void getInitData(final int countPage) {

		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Only an active network connection that reports itself available leads to a request.
		if (info != null && info.isAvailable()) {
			THttp.TRequestParams params = new THttp.TRequestParams();
			params.put("suid", uid);
			params.put("myuid", THttp.uid);
			params.put("page", countPage);
			THttp.asyncPost(
					"http://www.livestream.example/mobile/userfollowlist.php", params,
					new THttp.TResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// 解析json
							JSONArray lives = response
									.optJSONArray("visitor");

							// pages moves only on a successful reply, so a failed pull-up leaves
							// it as it was: with pages 2, the request for page 3 fails and the
							// next pull-up asks for page 3 again.
							pages = countPage;

							// A reply with no "visitor" array adds no rows but still sets the mode
							// and ends the refresh below.
							if (lives != null) {
								for (int i = 0; i < lives.length(); i++) {
									final HashMap<String, String> live = new HashMap<String, String>();

									JSONObject info = lives.optJSONObject(i);
									
									live.put("tp", info.optString("tp"));
									live.put("username", info.optString("username"));
									live.put("uid", info.optString("uid"));
									live.put("followed", info.optString("followed"));
									// "1" in followed gives the label "已关注" (followed), anything
									// else "关注" (follow); the binder picks the button background
									// from this label.
									live.put("guanzhu", "1".equals(info.optString("followed")) ? "已关注" : "关注");

									gridItems.add(live);
								}
							}

							// Eight or more rows is read as a full page, so pulling up stays on;
							// with, say, 5 rows only pull-down remains. The end-of-list toast is
							// skipped on page 0, so a short first page shows no message.
							if (lives != null && lives.length() > 0
									&& lives.length() >= 8) {

								mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

							} else {
								mPullToRefresh
										.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								if (pages != 0 && getActivity() != null) {
									Toast.makeText(getActivity(), "已经到结尾了",
											Toast.LENGTH_SHORT).show();
								}
							}
							GridView gridview = mPullToRefresh
									.getRefreshableView();

							// Rows were appended to the same list the adapter was built on, so
							// notifying is enough to show them.
							mAdapter.notifyDataSetChanged();
							mPullToRefresh.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (getActivity() != null)
								Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT)
										.show();
							// Ends the refresh indicator on failure too; gridItems and pages are
							// left as they were.
							mPullToRefresh.onRefreshComplete();
						}
					});

		} else {
			// With no active network, no request is sent and a pull ends.
			Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			mPullToRefresh.onRefreshComplete();

		}
	}

	private void viewPage() {
		pages = 0;
		// The adapter below is built on this new list, and the refresh listeners clear and fill
		// this same list.
		gridItems = new ArrayList<HashMap<String, String>>();

		mPullToRefresh = (PullToRefreshGridView) view
				.findViewById(R.id.geren_video_list);
		mGridView = mPullToRefresh.getRefreshableView();

		// "tp" goes to the avatar, "username" to the nickname and "guanzhu" to the attention view.
		// getInitData sets "guanzhu" from the server's followed state.
		mAdapter = new GSimpleAdapter(getActivity(), gridItems, R.layout.geren_fragment_adapter_second,
				new String[] { "tp", "username", "guanzhu" }, new int[] { R.id.geren_guanzhu_touxiang,
						R.id.geren_guazhu_nickname, R.id.attention});

		// The binder loads avatars itself and styles the attention view plus attaches its click
		// handler, which is why it runs for every bound view.
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView)) {
					ImageView iv = (ImageView) view;

					// With no text, nothing is loaded, but true is still returned so the adapter
					// never sets this ImageView itself.
					if (textRepresentation == null) {

					} else {
						switch (view.getId()) {
						case R.id.geren_guanzhu_touxiang:

							// A corner radius of 360 rounds the avatar far enough that a typical
							// small avatar shows as a circle; images are cached in memory.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.displayer(new RoundedBitmapDisplayer(360))
									.build();
							String datas = data.toString();
							imageLoader.displayImage(datas,
									iv, options);
							break;
						}
					}
					return true;
				} else if ((view instanceof TextView)) {
					// Text is still bound by the adapter; the look follows the row's state and the
					// click handler is attached here
					if (view.getId() == R.id.attention)
						view.setBackgroundResource("已关注".equals(data) ? R.drawable.guanzhu2 : R.drawable.guanzhu1);
					final View button = view;
					view.setOnClickListener(new View.OnClickListener() {
						RelativeLayout listItem = (RelativeLayout) button
								.getParent();
						TextView tv = (TextView) listItem
								.findViewById(R.id.attention);
						@Override
						public void onClick(View v) {
							// The clicked view's tag is expected to be the adapter's ViewHolder
							// carrying the row position; without it the click does nothing.
							GSimpleAdapter.ViewHolder vh = (GSimpleAdapter.ViewHolder)v.getTag();
							if(vh != null){
								// getItem returns the row map held in gridItems, so the put in
								// onSuccess changes that row itself.
								final HashMap<String, Object> user = (HashMap<String, Object>) mAdapter.getItem(vh.position);
								if(user != null){
									// The signed-in user follows the row's user; the row shows it
									// once the server has saved it.
									THttp.TRequestParams params = new THttp.TRequestParams();
									params.put("myuid", THttp.uid);
									params.put("suid", (String) user.get("uid"));
									THttp.asyncPost("http://www.live-app.example/mobile/Attention.php", params,
											new THttp.TResponseHandler() {
												@Override
												public void onSuccess(int statusCode, Header[] headers,
														JSONObject response) {
													super.onSuccess(statusCode, headers, response);
													// Only a state of "success" updates the row; other
													// replies and failures leave it showing as not
													// followed.
													if ("success".equals(response.optString("state"))) {
														user.put("guanzhu", "已关注");
														mAdapter.notifyDataSetChanged();
													}
												}
											});
								}
							}
							
						}
					});
					// Returning false lets the adapter still set the text on this view after the
					// click handler is attached.
					return false;
				}
				return false;
			}
		});
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// removeAll on the list itself empties it; notifying before the request
						// clears the grid right away.
						gridItems.removeAll(gridItems);
						mAdapter.notifyDataSetChanged();
						getInitData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getInitData(pages + 1);

					}

				});

		// A fully transparent selector keeps a tapped cell from being highlighted.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setAdapter(mAdapter);

		getInitData(0);
	}

	/**
	 * Posts only myuid: _page_offset is not sent, and on reply it decides whether listItems is
	 * cleared (0) and whether pull-up may be switched on. Rows go into the static listItems and
	 * are shown through adapter and mPullToRefreshListView.
	 */
	void loadList(int _page_offset) {
		THttp.TRequestParams params = new THttp.TRequestParams();
		params.put("myuid", THttp.uid);
		THttp.asyncPost("http://www.livestream.example/mobile/Myfollowlist.php",
				params, new THttp.TResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JSONArray jsonArray = response
								.optJSONArray("visitor");
						page_offset = _page_offset;
						if (page_offset == 0) {
							listItems.removeAll(listItems);
						}
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject info = jsonArray.optJSONObject(i);
								HashMap<String, Object> user = new HashMap<String, Object>();
								user.put("uid", info.optString("uid"));
								user.put("img", info.optString("tp"));
								if (info.optString("username") != "null") {
									user.put("username",
											info.optString("username"));
								}
								// Every row from this reply is labelled "取消关注" (unfollow).
								user.put("guanzhu", "取消关注");
								listItems.add(user);
							}
						}
						// Pulling up is switched on only for a nonzero offset with at least
						// page_count (10) rows; otherwise the current mode is kept.
						if (page_offset != 0 && jsonArray != null
								&& jsonArray.length() > 0
								&& jsonArray.length() >= page_count) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						ListView listview = mPullToRefreshListView
								.getRefreshableView();
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Configures the shared ImageLoader: 4 threads at lowered priority, a 2 MB frequency-limited
	 * memory cache, LIFO order so the latest requested images load first, and at most 100
	 * disk-cached files.
	 */
	void imageLoader() {
		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(4) // Thread线程并发数
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2
																			// Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();

		// The library ignores init once the singleton is configured, so whichever fragment runs
		// this first sets the configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * Sleeps one second in the background, then ends the grid's refresh on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			mPullToRefresh.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
