/*
 * Shows a pull-to-refresh grid of live streams in one category, fetched from the hot-index
 * endpoint in 1-based pages. viewPage creates the grid items, adapter and listeners, then loads
 * page 1. getInitData checks for an active network, posts the category and page number, and
 * appends each returned stream as a row; pages records the last page that loaded. The number of
 * items a page returns decides whether load-more stays on. Tapping a cell opens ZhiBoXiangQing
 * with that stream's uid, liveid and video.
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

public class HotFragmentFifth extends Fragment {

	private SimpleAdapter mAdapter;
	private ImageLoader imageLoader;
	private GridView mGridView;
	View view;
	private PullToRefreshGridView mPullToRefresh;
	private ArrayList<HashMap<String, String>> gridItems;
	/**
	 * Sent as the "work" value that picks the category.
	 */
	String columns = "草根";
	/**
	 * Last page that loaded; pull-up asks for pages + 1, and it advances only on success, so a
	 * failed request is retried with the same number.
	 */
	int pages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_hot_fragment_fifth, container,
				false);
		
		// Created before viewPage because the binder uses it for every image cell.
		imageLoader = new ImageTool().getImageLoader(getActivity());
		viewPage();
		return view;

	}

	private void viewPage() {
		pages = 1;
		gridItems = new ArrayList<HashMap<String, String>>();
		mPullToRefresh = (PullToRefreshGridView) view
				.findViewById(R.id.pull_video_list);
		mGridView = mPullToRefresh.getRefreshableView();
		// Keys map each stream's count, cover, category, avatar URL, name and title onto the cell
		// views.
		mAdapter = new SimpleAdapter(getActivity(), gridItems,
				R.layout.hotpot_fragment_adapter,
				new String[] { "counts", "picUri", "classify", "mTitleUri",
						"username", "liveTitle" }, new int[] { R.id.counts,
						R.id.pic, R.id.text, R.id.userPic, R.id.userName,
						R.id.liveTitle });
		if (gridItems != null) {
			mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				// Builds display options per bind: the cover uses the unthumb placeholder with
				// corner radius 5, the avatar uses unuserround with radius 360 so it draws round.
				// Every ImageView returns true; other views return false so SimpleAdapter sets
				// their text.
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if (view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						if (textRepresentation != null) {
							if (view.getId() == R.id.pic) {
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.unthumb)
										.showImageForEmptyUri(
												R.drawable.unthumb)
										.showImageOnFail(R.drawable.unthumb)
										.cacheInMemory(true)
										.displayer(new FadeInBitmapDisplayer(50))
										.delayBeforeLoading(100)
										.displayer(
												new RoundedBitmapDisplayer(5))
										.build();
								String datas = data.toString();
								imageLoader.displayImage(datas, iv, options);
							} else if (view.getId() == R.id.userPic) {
								
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.unuserround)
										.showImageForEmptyUri(
												R.drawable.unuserround)
										.showImageOnFail(R.drawable.unuserround)
										.cacheInMemory(true)
										.displayer(new FadeInBitmapDisplayer(50))
										.delayBeforeLoading(100)
										.displayer(
												new RoundedBitmapDisplayer(360))
										.build();
								String datas = data.toString();
								imageLoader.displayImage(datas, iv, options);
							}
						}
						return true;
					}

					return false;

				}
			});
		}

		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						

						// Pull-down empties the grid and reloads page 1; the reply only appends,
						// so this clear keeps rows from doubling.
						gridItems.removeAll(gridItems);
						mAdapter.notifyDataSetChanged();
						getInitData(1);
						

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						
						getInitData(pages + 1);
					}

				});

		mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The cell's data is the HashMap row built in getInitData, read back by position.
				GridView gridView = (GridView) parent;
				HashMap<String, String> map = (HashMap<String, String>) gridView
						.getItemAtPosition(position);
				String uid = map.get("uid");
				String liveid = map.get("liveid");
				String video = map.get("video");
				
				Intent intent = new Intent(getActivity(), ZhiBoXiangQing.class);
				intent.putExtra("uid", uid);
				intent.putExtra("liveid", liveid);
				intent.putExtra("video", video);
				
				startActivity(intent);
			}
		});
		mGridView.setAdapter(mAdapter);
		getInitData(1);

	}

	private void getInitData(final int countPage) {
		
		// With no active network no request is sent: a toast shows and the refresh ends at once.
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			THttp.TRequestParams trp = new THttp.TRequestParams();
			trp.put("work", columns);
			trp.put("page", countPage);
			THttp.asyncPost("http://www.liveapp.example/mobile/HotIndex.php", trp,
					new THttp.TResponseHandler() {

						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// Streams come from the "lives" array; without it no rows are added.
							JSONArray jsonArray = response
									.optJSONArray("lives");
							pages = countPage;

							
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> live = new HashMap<String, String>();
									JSONObject info = jsonArray
											.optJSONObject(i);
									live.put("uid", info.optString("uid"));
									live.put("liveid", info.optString("liveid"));
									live.put("counts", info.optString("counts"));
									live.put("liveTitle", info.optString("subject"));
									live.put("guanZhuNum", info.optString("viewnum"));
									live.put("picUri", info.optString("pic"));
									live.put("classify", info.optString("work"));
									live.put("mTitleUri", info.optString("tp"));
									live.put("username", info.optString("username"));
									live.put("video", info.optString("video"));
									gridItems.add(live);
								}
							}
							// A page of 8 or more keeps both pull directions; fewer turns
							// load-more off until a later full reply. Example: page 3 with 5 items
							// switches to pull-down only and shows the end-of-list toast, which
							// page 1 never shows.
							if (jsonArray!=null&&jsonArray.length() > 0&&jsonArray.length()>=8) {
								
								mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
								// The reply can arrive after the fragment is detached, when
								// getActivity is null.
								if(pages!=1&&getActivity()!=null){
									
								Toast.makeText(getActivity(), "已经到结尾了", Toast.LENGTH_SHORT)
										.show();
								}
							}
							GridView gridView = mPullToRefresh
									.getRefreshableView();

							mAdapter.notifyDataSetChanged();
							// Call onRefreshComplete when the list has been
							// refreshed.
							mPullToRefresh.onRefreshComplete();
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (getActivity() != null)
								Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT)
										.show();
							// Ends the pull indicator even when the request fails.
							mPullToRefresh.onRefreshComplete();
						}

					});

		} else {
			Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG)
					.show();
			mPullToRefresh.onRefreshComplete();
		}
	}

	/**
	 * Sleeps about one second off the main thread and returns null; onPostExecute only passes the
	 * result to the superclass.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);
		}
	}
}
