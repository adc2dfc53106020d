/*
 * Shows, in a pull-to-refresh grid, the entries a profile user has joined, read from the server's
 * "join" array, each with a title and a thumbnail with rounded corners. viewPage builds the row
 * list, adapter, refresh and tap listeners, then loads page 0 through getInitData, which appends
 * rows and refreshes the adapter on reply. Pulling down clears the rows and reloads page 0;
 * pulling up asks for pages + 1. Tapping a cell opens ZhiBoXiangQing with that row's liveid, uid
 * and video.
 */
package com.prirara.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prirara.app.tools.THttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeRenFragmentThird extends Fragment {
	/**
	 * This instance's row list. viewPage replaces it and binds the adapter to the new one.
	 */
	private ArrayList<HashMap<String, String>> gridItems;
	private PullToRefreshGridView mPullToRefresh;
	private GridView mGridView;
	private SimpleAdapter mAdapter;
	View view;
	String columns = "视频";
	String uid = null;
	ImageLoader imageLoader;

	/**
	 * Last page that loaded successfully; reset to 0 by viewPage and set only in onSuccess, so a
	 * failed pull-up retries the same page.
	 */
	int pages;

	public GeRenFragmentThird() {
	}

	/** uid, the profile owner's, is kept in the arguments for a fragment the system re-creates. */
	public GeRenFragmentThird(String uid) {
		super();
		this.uid = uid;
		Bundle arguments = new Bundle();
		arguments.putString("uid", uid);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both constructors end with the uid stored in the arguments, so it is read back from
		// there.
		uid = getArguments().getString("uid");
		view = inflater.inflate(R.layout.activity_geren_fragment_third,
				container, false);

		// imageLoader must be set before rows are drawn, because the binder in viewPage uses it
		// for thumbnails.
		imageLoader();
		viewPage();
		return view;
	}

	/**
	 * suid and countPage (as page) are sent. Rows are read from the "join" array, not
	 * "visitor".
	 */
	private void getInitData(final int countPage) {

		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an active, available network no request is sent.
		if (info != null && info.isAvailable()) {
			THttp.TRequestParams params = new THttp.TRequestParams();
			params.put("suid", uid);
			params.put("page", countPage);

			THttp.asyncPost("http://www.livestream.example/mobile/usercommentlist.php",
					params, new THttp.TResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// 解析json
							JSONArray lives = response.optJSONArray("join");

							// pages follows the page just answered, so the next pull-up goes one
							// further.
							pages = countPage;

							if (lives != null) {
								for (int i = 0; i < lives.length(); i++) {
									HashMap<String, String> live = new HashMap<String, String>();
									// 创建一个Live的HashMap，用来存放JSON解析后的

									JSONObject info = lives.optJSONObject(i);

									// liveid, uid and video are kept for the tap handler; subject
									// and picurl feed the adapter.
									live.put("liveid",
											info.optString("liveid"));
									live.put("subject",
											info.optString("subject"));
									live.put("viewnum",
											info.optString("viewnum"));
									live.put("picurl", info.optString("picurl"));
									live.put("uid", info.optString("uid"));
									live.put("video", info.optString("video"));
									gridItems.add(live);
								}
							}

							// At least 8 rows counts as a full page and keeps pulling up on; fewer
							// leaves only pull-down, with the end-of-list toast shown for pages
							// after 0.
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

							// The adapter holds the same list that rows were appended to, so
							// notifying redraws the grid.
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
							// The refresh indicator stops on failure as well; existing rows and
							// pages are unchanged.
							mPullToRefresh.onRefreshComplete();
						}
					});

		} else {
			Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			mPullToRefresh.onRefreshComplete();

		}
	}

	private void viewPage() {
		pages = 0;
		// The adapter below is built on this list, and the refresh listeners clear and fill it in
		// place.
		gridItems = new ArrayList<HashMap<String, String>>();

		mPullToRefresh = (PullToRefreshGridView) view
				.findViewById(R.id.geren_video_list);
		mGridView = mPullToRefresh.getRefreshableView();

		// subject fills the title view and picurl the image view of each cell.
		mAdapter = new SimpleAdapter(getActivity(), gridItems,
				R.layout.geren_fragment_adapter_third, new String[] {
						"subject", "picurl" }, new int[] {
						R.id.geren_canyuhuati_title, R.id.geren_canyuhuati_img });

		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView)) {
					ImageView iv = (ImageView) view;

					if (textRepresentation == null) {

					} else {
						switch (view.getId()) {
						case R.id.geren_canyuhuati_img:

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.displayer(new RoundedBitmapDisplayer(5))
									.build();
							String datas = data.toString();
							imageLoader.displayImage(datas,
									iv, options);
							break;
						}
					}
					// True is returned for every ImageView, even without text, so the adapter
					// never binds images itself.
					return true;
				}
				// False hands text views back to the adapter, which sets the title text.
				return false;
			}
		});
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Clearing and notifying first empties the grid before page 0 is requested
						// again.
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

		// parent is the GridView inside the refresh wrapper, and getItemAtPosition gives the
		// tapped row's map from gridItems.
		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				GridView gv = (GridView) parent;
				HashMap<String, String> map = (HashMap<String, String>) gv
						.getItemAtPosition(position);
				String username = map.get("username");
				String liveid = map.get("liveid");
				String uid = map.get("uid");
				String video = map.get("video");

				Intent intent = new Intent(getActivity(),
						ZhiBoXiangQing.class);
				intent.putExtra("username", username);
				intent.putExtra("liveid", liveid);
				intent.putExtra("uid", uid);
				intent.putExtra("video", video);
				startActivity(intent);
			}

		});

		// The adapter is attached after the listeners are set, and page 0 is requested last.
		mGridView.setAdapter(mAdapter);

		getInitData(0);
	}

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

		// init has no effect once the shared ImageLoader is configured, so the first fragment to
		// call it sets the configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * Waits one second in the background, then ends the grid's refresh on the main thread.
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
