/*
 * Shows a pull-to-refresh grid of live entries, loaded page by page from a server for the fixed
 * category set in the constructor. onCreateView inflates the layout and builds an image loader.
 * viewPage then creates the row list and adapter, installs the image binder and listeners, and
 * asks for page 1. getInitData first checks the active network: without one it shows a notice and
 * ends the refresh, otherwise it posts the category and page. Its callback appends rows to
 * gridItems, stores the page in pages and picks the refresh mode from the row count.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prirara.app.tools.ImageTool;
import com.prirara.app.tools.THttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragmentFourth extends Fragment
{
	View view;
	private GridView mGridView;

	// 自定义gridview的控件
	private PullToRefreshGridView mPullToRefresh;
	// 数据适配器
	private SimpleAdapter mAdapter;
	/**
	 * Category posted as the work parameter with each request; set once by the constructor.
	 */
	String columns;
	/**
	 * Page number of the last successful response. Pull-up requests pages + 1, and a failed or
	 * skipped request does not change it.
	 */
	int pages;
	/**
	 * Rows backing mAdapter, keyed as in onSuccess. Each instance has its own list, and viewPage
	 * replaces it each time it runs.
	 */
	private ArrayList<HashMap<String, String>> gridItems;
	private ImageLoader imageLoader;

	public HotFragmentFourth()
	{
		columns = "游戏";
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.activity_hot_fragment_fourth, container, false);
		// Created ahead of viewPage because the image binder calls imageLoader for every thumbnail
		// and avatar.
		imageLoader = new ImageTool().getImageLoader(getActivity());
		viewPage();
		return view;
	}

	/**
	 * 把所有数据渲染到当前页面
	 */
	private void viewPage()
	{
		// Restarts paging at page 1 and gives the adapter a new empty list each time viewPage
		// runs.
		pages = 1;
		gridItems = new ArrayList<>();
		mPullToRefresh = (PullToRefreshGridView) view.findViewById(R.id.pull_video_list);

		mGridView = mPullToRefresh.getRefreshableView();
		// Keys and view ids pair up by position, e.g. counts to R.id.counts and liveTitle to
		// R.id.liveTitle. Row keys outside this list are read only when a cell is clicked.
		mAdapter = new SimpleAdapter(getActivity(), gridItems, R.layout.hotpot_fragment_adapter,
				new String[] { "counts", "picUri", "classify", "mTitleUri",
						"username", "liveTitle" }, new int[] { R.id.counts, R.id.pic, R.id.text,
						R.id.userPic, R.id.userName, R.id.liveTitle });

		if (gridItems != null)
		{
			mAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
			{
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation)
				{
					// Claiming every ImageView with true keeps SimpleAdapter from trying to bind
					// it as text; non-image views return false and get default text binding.
					if (view instanceof ImageView)
					{
						if (textRepresentation != null)
						{
							int id = view.getId();

							if (id == R.id.pic)
							{
								// The builder keeps only the last displayer given, so thumbnails
								// fade nothing and get corners of radius 5. unthumb covers
								// loading, empty and failed URIs.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.unthumb)
										.showImageForEmptyUri(R.drawable.unthumb)
										.showImageOnFail(R.drawable.unthumb).cacheInMemory(true)
										.displayer(new FadeInBitmapDisplayer(50))
										.delayBeforeLoading(100)
										.displayer(new RoundedBitmapDisplayer(5)).build();

								ImageView imageView = (ImageView) view;
								String datas = data.toString();
								imageLoader.displayImage(datas, imageView, options);

							}
							else if (id == R.id.userPic)
							{
								// Avatar options: unuserround covers loading and failure, and the
								// final RoundedBitmapDisplayer(360) is the displayer applied.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.unuserround)
										.showImageForEmptyUri(R.drawable.unuserround)
										.showImageOnFail(R.drawable.unuserround).cacheInMemory(true)
										.displayer(new FadeInBitmapDisplayer(50))
										.delayBeforeLoading(100)
										.displayer(new RoundedBitmapDisplayer(360)).build();

								ImageView imageView = (ImageView) view;
								String datas = data.toString();
								imageLoader.displayImage(datas, imageView, options);
							}
						}

						return true;
					}
					return false;
				}
			});
		}
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Empties the rows and redraws first, so the page-1 reload replaces the grid
				// instead of appending to it.
				gridItems.removeAll(gridItems);
				mAdapter.notifyDataSetChanged();
				getInitData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Continues paging from the last page loaded; the new rows are appended after the
				// existing ones.
				getInitData(pages + 1);
			}
		});

		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				GridView gridView = (GridView) parent;
				// The item is the HashMap row added in onSuccess, so missing server fields arrive
				// as empty strings in the intent extras.
				HashMap<String, String> hashMap = (HashMap<String, String>) gridView
						.getItemAtPosition(position);
				String uid = hashMap.get("uid");
				String liveId = hashMap.get("liveid");
				String video = hashMap.get("video");
				Intent intent = new Intent(getActivity(), ZhiBoXiangQing.class);
				intent.putExtra("uid", uid);
				intent.putExtra("liveid", liveId);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// Set before the first request so the callback's notifyDataSetChanged updates the visible
		// grid.
		mGridView.setAdapter(mAdapter);
		getInitData(1);
	}

	/**
	 * 获取服务器端数据
	 * 
	 * @param countPage
	 *            当前页
	 */
	private void getInitData(final int countPage)
	{
		// getActiveNetworkInfo returns null when no network is active, and that case takes the
		// else branch without sending anything.
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if ((info != null) && info.isAvailable())
		{
			THttp.TRequestParams mTRequestParams = new THttp.TRequestParams();
			mTRequestParams.put("work", columns);
			mTRequestParams.put("page", countPage);
			THttp.asyncPost("http://www.zhibo.example/mobile/HotIndex.php", mTRequestParams, new THttp.TResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					// A missing or non-array lives value gives null, and the loop is skipped.
					JSONArray lives = response.optJSONArray("lives");
					// Stored even for an empty page, so a later pull-up asks for the page after
					// this one.
					pages = countPage;
					if (lives != null)
					{
						for (int i = 0; i < lives.length(); i++)
						{
							HashMap<String, String> mMap = new HashMap<>();
							JSONObject live = lives.optJSONObject(i);
							// optString yields an empty string for absent fields, so each row
							// carries all ten keys.
							mMap.put("uid", live.optString("uid"));
							mMap.put("liveid", live.optString("liveid"));
							mMap.put("counts", live.optString("counts"));
							mMap.put("liveTitle", live.optString("subject"));
							mMap.put("guanZhuNum", live.optString("viewnum"));
							mMap.put("picUri", live.optString("pic"));
							mMap.put("classify", live.optString("work"));
							mMap.put("mTitleUri", live.optString("tp"));
							mMap.put("username", live.optString("username"));
							mMap.put("video", live.optString("video"));
							gridItems.add(mMap);
						}
					}

					// With 8 or more rows, both pull directions stay enabled; fewer rows leave
					// only pull-down. For example, page 2 with 3 rows disables pull-up and shows
					// the end toast because pages is 2.
					if (lives != null && lives.length() > 0 && lives.length() >= 8)
					{
						mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
					}
					else
					{
						mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						// The activity is checked since the callback can arrive after the fragment
						// is detached.
						if (pages != 1 && getActivity() != null)
						{
							Toast.makeText(getActivity(), "已经到结尾了", Toast.LENGTH_SHORT).show();
						}
					}
					GridView refreshableView = mPullToRefresh.getRefreshableView();
					// Shows the new rows, then stops the indicator started by the pull.
					mAdapter.notifyDataSetChanged();
					mPullToRefresh.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// The toast needs an attached activity; ending the refresh afterwards stops
					// the indicator whether or not it was shown.
					if (getActivity() != null)
						Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
					mPullToRefresh.onRefreshComplete();
				}
			});
		}
		else
		{
			// The refresh is ended here too, so a pull with no network does not leave the
			// indicator running.
			Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			mPullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * 实现异步加载 UI控件刷新
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{

		/**
		 * Sleeps one second in the background and returns null; an interrupt simply ends the
		 * sleep.
		 */
		@Override
		protected String[] doInBackground(Void... params)
		{
			// Simulates a background job.
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{

			}
			return null;
		}

		/**
		 * Only passes the result to the superclass; it does not touch the refresh indicator.
		 */
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);
		}
	}
}
