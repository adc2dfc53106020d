/*
 * Shows the current user's videos in a pull-to-refresh list and opens a detail screen for a tapped
 * row. onCreate reads the launch type, wires the back key and calls initData, which builds a
 * SimpleAdapter over listItems and starts loadList(0). loadList posts the user id and an offset.
 * Its success handler turns each row of the JSON video array into a map, adds it, then notifies
 * the adapter and ends the refresh.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyvideoActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
	 */
	public static MyvideoActivity instance = null;
	/** 返回键、头像控件 */
	private ImageView imageView,myImageHead;
	/**
	 * Overwritten for every parsed row, so after a load they hold the values of the last row in
	 * the response.
	 */
	public String liveid,suid,video;
 
	
	private Boolean isCheck = false;
	private Button guanzhu;
	
	private SimpleAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The adapter keeps this same list, so loads change it in place (add, removeAll) and then call
	 * notifyDataSetChanged; it is replaced only in initData, before the adapter is built.
	 */
	private static ArrayList<HashMap<String, Object>> listItems;
	private int page_offset;//内存中第一条数据序号，从０开始计算
	/**
	 * Rows in a full page; a later page shorter than this ends with the no-more-data toast.
	 */
	static int page_count = 10;//页面加载数据个数
	static String mainPage;
	/**
	 * Static, so when the launch intent has no type extra it keeps the value from an earlier
	 * launch, starting at 1.
	 */
	static int type=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明化状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_myvideo);
		instance = this;
		Intent intent=this.getIntent();	
		type=intent.getIntExtra("type", type);
		//设置返回键,点击时关闭
		imageView = (ImageView) findViewById(R.id.returnKey);
		//返回中控,点击时是关闭窗口的
		imageView.setOnClickListener(mReturnKey);
		
		initData();
	}
	 
	//返回中控,点击时，关闭窗口
	private View.OnClickListener mReturnKey = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//关注中控
	private View.OnClickListener mGuanzhu = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			isCheck = false;
			if(isCheck==true){
				guanzhu.setBackgroundResource(R.drawable.guanzhu1);
				isCheck=true;
			}else{
				guanzhu.setBackgroundResource(R.drawable.guanzhu2);
				isCheck=false;
			}
		
		}
	};
	ImageLoader imageLoader;
	void imageLoader()
	{
		// 1.创建ImageLoaderConfiguration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();

		// 2.初始化ImageLoader
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	private void initData(){
		page_offset=0;
		listItems = new ArrayList<HashMap<String, Object>>();
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new SimpleAdapter(this, listItems, R.layout.activity_inform_list_content2,
				new String[] { "img","title","cishu","pingluncishu"}, new int[] { R.id.myImageHead,R.id.dianjidenglu,R.id.bofangcounts,R.id.pinglun });
		// Returns true only for ImageViews, so SimpleAdapter skips its own image binding and
		// ImageLoader shows the "img" URL with 5-pixel rounded corners; text views get false and
		// keep the default text binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean tishi=false;
				// 图片控件由ImageLoader加载
				if(view instanceof ImageView)
				{

					ImageView iv = (ImageView) view;
					
					imageLoader();
					
					//为ImageView设置图片
					if (textRepresentation != null)
					{
						switch(view.getId())
						{

							case R.id.myImageHead:
								String uri = data.toString();
								DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(5)).build();
								imageLoader.displayImage(uri, iv, options);
							break;
						}
					}
					tishi=true;
				}
				return tishi;
			}});
		mPullToRefreshListView.setAdapter(adapter);

		// 上拉加载、下拉刷新事件监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down empties and redraws the list at once, then reloads from 0; the other
				// mode is pull-up, which asks for the block of 10 after the current offset, e.g.
				// offset 10 requests 20.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					listItems.removeAll(listItems);
					adapter.notifyDataSetChanged();
					loadList(0);
				} else {
					loadList(page_offset + 10);
				}
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView actualListView = (ListView) parent;
				// Each row is the HashMap built in loadList; its liveid, video and uid entries
				// become the detail screen's extras, with uid sent under the name suid.
				HashMap<String, Object> listItem = (HashMap<String, Object>) actualListView.getItemAtPosition(position);
				String url = (String) listItem.get("id");
				Intent intent = new Intent();
				intent.setClass(MyvideoActivity.this, ZhiBoXiangQing.class);
				intent.putExtra("liveid", (String) listItem.get("liveid"));
				intent.putExtra("video", (String) listItem.get("video"));
				intent.putExtra("suid", (String) listItem.get("uid"));
				startActivity(intent);
			}
		});
		loadList(0);
	}

	void loadList(final int _page_offset) {
		THttp.TRequestParams params = new THttp.TRequestParams();
		params.put("myuid", THttp.uid);
		params.put("page_offset", _page_offset);
		THttp.asyncPost("http://www.liveshow.example/mobile/Myvideolist.php", params,new THttp.TResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				//视频用video
				JSONArray jsonArray = response.optJSONArray("video");
				// The offset is committed only on success, so a failed request leaves it unchanged
				// and the next pull-up asks for the same block again.
				page_offset = _page_offset;
				if (page_offset == 0) {
					listItems.removeAll(listItems);
				}
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject info = jsonArray.optJSONObject(i);
						HashMap<String, Object> user = new HashMap<String, Object>();
						liveid=info.optString("liveid");
						suid=info.optString("uid");
						video=info.optString("videos");
						user.put("liveid", liveid);
						user.put("uid", suid);
						user.put("video", video);
						user.put("img", info.optString("pic"));
						// optString yields the text "null" for a JSON null; such fields are left
						// out of the map, and SimpleAdapter then shows empty text for them.
						if (!"null".equals(info.optString("subject")))
							user.put("title", info.optString("subject"));
						if (!"null".equals(info.optString("viewnum")))
							user.put("cishu", Html.fromHtml(info.optString("viewnum")) + "次播放");
						if (!"null".equals(info.optString("con")))
							user.put("pingluncishu", "评论"+ Html.fromHtml(info.optString("con")) + "条");
	
		
						listItems.add(user);
					}
				}
				// 为无数据页面加载提示
				if (page_offset != 0) {
					if (jsonArray != null && jsonArray.length() > 0 && jsonArray.length() >= page_count) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						Toast.makeText(MyvideoActivity.this, "已经没有数据了", Toast.LENGTH_SHORT).show();
					}
				}
				ListView actualListView = mPullToRefreshListView.getRefreshableView();
				adapter.notifyDataSetChanged();
				// Hides the refresh indicator on success, as the failure handler does.
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MyvideoActivity.this, "连接错误，获取数据异常!", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	
	View view;

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
