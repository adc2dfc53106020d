/*
 * Shows a pull-to-refresh grid of live entries, fetched page by page from a server using the fixed
 * category value set in the constructor. onCreateView inflates the layout and builds an image
 * loader. viewPage then wires the adapter, image binder, refresh and click listeners and requests
 * page 1. getInitData posts the category and page number; its callback appends rows to the shared
 * gridItems list, records the loaded page in pages and switches the refresh mode by how many rows
 * came back. Tapping a cell opens ZhiBoXiangQing with that row's uid, liveid and video.
 */
package com.prirara.app;

import android.content.Intent;
import android.graphics.Bitmap;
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

public class HotFragmentFirst extends Fragment
{

	View view;
	private GridView mGridView;

	/* 自定义gridview的控件 */
	private PullToRefreshGridView mPullToRefresh;
	private SimpleAdapter mAdapter;
	/**
	 * Category sent as the work parameter on every request; the constructor fixes it.
	 */
	String columns;
	/**
	 * Last page the server answered for. Pull-up asks for pages + 1, and only onSuccess updates
	 * it, so a failed request leaves it unchanged.
	 */
	int pages;
	/**
	 * Rows backing mAdapter, each map holding strings under the keys written in onSuccess. Each
	 * instance has its own, and each call to viewPage replaces it.
	 */
	private ArrayList<HashMap<String, String>> gridItems;
	ImageLoader imageLoader;

	public HotFragmentFirst()
	{
		columns = "身边";
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.activity_hot_fragment_first, container, false);
		// Must exist before viewPage, because the view binder uses imageLoader for every image
		// cell.
		imageLoader = new ImageTool().getImageLoader(getActivity());
		viewPage();
		return view;
	}

	/**
	 * 把所有数据渲染到当前页面
	 */
	private void viewPage()
	{
		// Reset so each viewPage starts again from the first page with a fresh, empty row list.
		pages = 1;
		gridItems = new ArrayList<>();
		mPullToRefresh = (PullToRefreshGridView) view.findViewById(R.id.pull_video_list);

		mGridView = mPullToRefresh.getRefreshableView();
		// Binds six row keys to six view ids by position, e.g. picUri to R.id.pic and username to
		// R.id.userName. Keys not listed, such as uid or video, stay in the row only for the click
		// handler.
		mAdapter = new SimpleAdapter(getActivity(), gridItems, R.layout.hotpot_fragment_adapter,
				new String[] { "counts", "picUri", "classify", "mTitleUri",
						"username", "liveTitle" }, new int[] { R.id.counts,
						R.id.pic, R.id.text, R.id.userPic, R.id.userName,R.id.liveTitle });

		if (gridItems != null)
		{
			mAdapter.setViewBinder(new SimpleAdapter.ViewBinder()
			{
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation)
				{
					// Returning true for any ImageView stops SimpleAdapter from binding it itself;
					// other views return false and keep the default text binding.
					if (view instanceof ImageView)
					{
						if (textRepresentation != null)
						{
							int id = view.getId();

							if (id == R.id.pic)
							{
								// Of the three displayer calls, the builder keeps the last one
								// set, so thumbnails show with corners of radius 5. Loading, empty
								// and failed images all fall back to unthumb.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.unthumb)
										.showImageForEmptyUri(R.drawable.unthumb)
										.showImageOnFail(R.drawable.unthumb).cacheInMemory(true)
										.displayer(new FadeInBitmapDisplayer(150))
										.bitmapConfig(Bitmap.Config.RGB_565)
										.displayer(new FadeInBitmapDisplayer(50))
										.delayBeforeLoading(100)
										.displayer(new RoundedBitmapDisplayer(5)).build();
								ImageView imageView = (ImageView) view;
								String datas = data.toString();
								imageLoader.displayImage(datas, imageView, options);

							}
							else if (id == R.id.userPic)
							{
								// The last displayer set, RoundedBitmapDisplayer(360), is the one
								// used for the user picture; unuserround stands in while loading
								// or on failure.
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
				// Clears the rows and redraws before asking again for page 1, so fresh results
				// replace the old ones rather than follow them.
				gridItems.removeAll(gridItems);
				mAdapter.notifyDataSetChanged();
				getInitData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Requests the page after the last one loaded; onSuccess appends its rows to the
				// end of gridItems.
				getInitData(pages + 1);
			}
		});

		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				GridView gridView = (GridView) parent;
				// Each grid item is a HashMap row built in onSuccess, so these ids are the strings
				// stored there, empty when the server omitted them.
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

		// Attached before the first request so that notifyDataSetChanged in the callback refreshes
		// this grid.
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
		// Sends the category and requested page as POST parameters; the result arrives later in
		// the handler below.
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
				JSONArray lives = response.optJSONArray("lives");
				// Recorded on success even when the page was empty, so the next pull-up continues
				// from this page.
				pages = countPage;
				// optJSONArray yields null when lives is missing or not an array, and then no rows
				// are added.
				if (lives != null)
				{
					for (int i = 0; i < lives.length(); i++)
					{
						HashMap<String, String> mMap = new HashMap<String, String>();
						JSONObject live = lives.optJSONObject(i);
						// optString gives an empty string for missing fields, so every row holds
						// all ten keys.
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

				// Eight or more rows are taken to mean more pages may follow, which enables
				// pull-up; fewer rows end paging. For example, page 3 returning 5 rows sets
				// pull-down only and shows the end toast, while page 1 with 5 rows shows none.
				if (lives != null && lives.length() > 0 && lives.length() >= 8)
				{
					mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
				}
				else
				{
					mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					// getActivity is checked because the response may arrive after the fragment
					// has detached.
					if (pages != 1 && getActivity() != null)
					{
						Toast.makeText(getActivity(), "已经到结尾了", Toast.LENGTH_SHORT).show();
					}
				}
				GridView refreshableView = mPullToRefresh.getRefreshableView();

				// Redraws with the appended rows, then stops the refresh indicator started by the
				// pull.
				mAdapter.notifyDataSetChanged();
				mPullToRefresh.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
				// Ending the refresh on failure as well keeps the indicator from spinning on;
				// pages and rows stay as they were.
				mPullToRefresh.onRefreshComplete();
			}
		});
	}

	/**
	 * 实现异步加载 UI控件刷新
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{

		/**
		 * Waits one second off the main thread and returns no data; an interrupt just ends the
		 * wait early.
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
		 * Runs on the main thread after the wait and ends the pull-to-refresh indicator there.
		 */
		@Override
		protected void onPostExecute(String[] result)
		{
			// Call onRefreshComplete when the list has been refreshed.
			mPullToRefresh.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
