/*
 * Shows a pull-to-refresh list of the users the signed-in account follows, loaded in pages of 10
 * from the follow-list endpoint with the session uid from THttp. onCreate builds the image loader
 * before initData, because the row binder uses it to draw avatars. initData wires the adapter and
 * refresh listener over the static listItems, then loadList fetches pages and appends rows. Each
 * row's button posts an unfollow request for that row's uid and, on success, removes the row from
 * the shared list.
 */
package com.prirara.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.ImageTool;
import com.prirara.app.tools.THttp;
import com.prirara.app.tools.TSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuanzhuActivity extends Activity implements View.OnClickListener {
	
	private ImageView imageView;
	
	private SimpleAdapter adapter;
	
	/**
	 * Static, yet initData replaces it on every create, so rows from an earlier instance are
	 * dropped rather than shown again.
	 */
	private static ArrayList<HashMap<String, Object>> listItems;
	
	private ImageView myImageHead;
	private PullToRefreshListView mPullToRefreshListView;
	
	
	/**
	 * Offset of the last page that loaded; it changes only in onSuccess, so a failed load-more
	 * asks for the same offset again. Example: after page 0 loads, pull-up requests 0+10=10, and
	 * success sets this to 10, so the next pull-up requests 20.
	 */
	private int page_offset;
	/**
	 * Both the offset step and the row count a loaded page needs for load-more to stay on.
	 */
	static int page_count=10;
	private Button guanzhu;
	private String uid;
	//判断粉丝、关注
	static int type=1;
	private String uids;
	//访问者
	private String vuid;
	private Boolean isCheck=false;
	private Boolean guanzhubtn=true;
	public static GuanzhuActivity instance = null;
	HashMap<String, Object> live;
	View view;
	//判断跳转到哪个界面
	 static String mainPage;
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//使状态栏透明
		setContentView(R.layout.activity_guanzhu);
		instance = this;
		Intent intent = getIntent();
		// Reads the extra after setContentView and before any loading starts.
		type = intent.getIntExtra("type", type);
		
		imageView = (ImageView) findViewById(R.id.returnKey);
		imageView.setOnClickListener(mReturnKey);
		imageLoader = new ImageTool().getImageLoader(GuanzhuActivity.this);
		
		initData();
		
	}
	
	
	 private void initData() {
		 page_offset = 0;
		 
		 listItems = new ArrayList();
		 mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		 // Maps each row's "img", "username" and "guanzhu" values to the avatar, name and button
		 // views of the row layout.
		 adapter = new TSimpleAdapter(GuanzhuActivity.this, listItems,
		 R.layout.activity_inform_list_content,new String[] { "img",
		 "username" ,"guanzhu" },new int[] {
		 R.id.myImageHead, R.id.dianjidenglu ,R.id.guanzhu});
		 adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		 // Returns true for every ImageView, loading the URL only into myImageHead when its text
		 // is non-null. For a Button it sets a click listener and returns false, so the adapter
		 // still writes the button's label.
		 public boolean setViewValue(View view, Object data,
		 String textRepresentation) {
			 
		 if (view instanceof ImageView) {
		 	ImageView iv = (ImageView) view;
		 	if (textRepresentation != null) {
		 		if (view.getId() == R.id.myImageHead) {
		 			String datas = data.toString();
		 			imageLoader.displayImage(datas, iv);
		 		}
		 	}
		 	return true;
		 }else if(view instanceof Button){
			 view.setOnClickListener(new View.OnClickListener() {
					Button tv;
					RelativeLayout listItem;

					{
						// Runs once when the listener is created, so the button's parent must be a
						// RelativeLayout or the cast throws.
						listItem = (RelativeLayout) view.getParent();
						tv = (Button) listItem.findViewById(R.id.guanzhu);
					}

					@Override
					public void onClick(View v) {

						// The row position comes from the TSimpleAdapter.ViewHolder tag; with no
						// tag, row is null and uid keeps the value from an earlier click.
						TSimpleAdapter.ViewHolder vh = (TSimpleAdapter.ViewHolder) v.getTag();
						final Object row = vh == null ? null : adapter.getItem(vh.position);
						if (vh != null) {
							HashMap<String, Object> user = (HashMap<String, Object>) adapter
									.getItem(vh.position);
							if (user != null) {
								uid = (String) user.get("uid");
								Log.i("test uid====", uid);
							}
						}
						// Same endpoint as the list load; a "deluid" parameter is sent here in
						// place of "page_offset".
						THttp.TRequestParams trp = new THttp.TRequestParams();
						trp.put("deluid", uid);
						trp.put("myuid", THttp.uid);

						THttp.asyncPost(
								"http://www.liveapp.example/mobile/Myfollowlist.php",
								trp, new THttp.TResponseHandler() {

									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										tv.setBackgroundResource(R.drawable.guanzhu1);
										tv.setText("关注");
										guanzhubtn=false;
										// the user is no longer followed: the row leaves the list
										listItems.remove(row);
										adapter.notifyDataSetChanged();
									}

								});

					}
				});
		 }
		 return false;
		 }
		 });
		 mPullToRefreshListView.setAdapter(adapter);
		 mPullToRefreshListView
		 .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		 @Override
		 public void onRefresh(
		 PullToRefreshBase<ListView> refreshView) {
		 // Pulling from the top clears the list and reloads offset 0; pulling from the bottom asks
		 // for the next page.
		 if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
		 listItems.removeAll(listItems);
		 adapter.notifyDataSetChanged();
		 loadList(0);
		 } else {
		 loadList(page_offset + page_count);
		 }
		 }
		 });
		 loadList(0);
		 
	 }
	 void loadList(final int _page_offset) {
		 THttp.TRequestParams trp = new THttp.TRequestParams();
		 trp.put("myuid", THttp.uid);
		 trp.put("page_offset", _page_offset);

		 THttp.asyncPost("http://www.liveapp.example/mobile/Myfollowlist.php", trp,
				 new THttp.TResponseHandler() {

					 public void onSuccess(int statusCode,
							 Header[] headers, JSONObject response) {
						 super.onSuccess(statusCode, headers,
								 response);

						 // Rows come from the "visitor" array; a missing array adds no rows, but
						 // the refresh still completes.
						 JSONArray jsonArray = response
								 .optJSONArray("visitor");
						 
						 page_offset = _page_offset;

						 // Clearing again for offset 0 drops any rows added between the pull and
						 // this reply.
						 if (page_offset == 0) listItems.removeAll(listItems);

						 if (jsonArray != null) {
							 for (int i = 0; i < jsonArray.length(); i++) {
								 JSONObject info = jsonArray
										 .optJSONObject(i);
								 HashMap<String, Object> user = new HashMap<String, Object>();
								 user.put("uid", info.optString("uid"));
								 user.put("img", info.optString("tp"));
								 // A JSON null comes back from optString as the text "null"; the
								 // name is then left out of the row.
								 if (!"null".equals(info.optString("username")))
									 user.put("username", info
											 .optString("username"));
								 // Every row is a followed user, so each button starts with the
								 // unfollow label.
								 user.put("guanzhu", "取消关注");
								 listItems.add(user);
							 }
						 }
						 // Only for load-more replies: a full page (10 or more) keeps both pull
						 // directions; a shorter one shows the no-more-data toast.
						 if (page_offset!=0) {
							if(jsonArray!=null&&jsonArray.length()>0&&jsonArray.length()>=page_count){
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							 }else{
							 
							 Toast.makeText(GuanzhuActivity.this, "已经没有数据了", Toast.LENGTH_SHORT).show();
						 }
						 }

						 ListView actualListView = mPullToRefreshListView
								 .getRefreshableView();
						 adapter.notifyDataSetChanged();
						 // Called on both success and failure so the refresh indicator always
						 // stops.
						 mPullToRefreshListView.onRefreshComplete();

					 }

					 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						 super.onFailure(statusCode, headers, throwable, errorResponse);
						 Toast.makeText(GuanzhuActivity.this, "连接错误，获取数据异常!", Toast.LENGTH_SHORT).show();
						 mPullToRefreshListView.onRefreshComplete();
					 }
				 });
	 }



	public void onClick(View v) {
		
	}
	private View.OnClickListener mGuanzhu=new View.OnClickListener(){

		public void onClick(View v) {
			isCheck=false;
			if(isCheck){
				guanzhu.setBackgroundResource(R.drawable.guanzhu1);
				isCheck=true;
			}else{
				guanzhu.setBackgroundResource(R.drawable.guanzhu2);
				isCheck=false;
			}
		}
		
	};
	
	private View.OnClickListener mReturnKey=new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; onPause ends it.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Set in onCreate before initData, and read by the row binder.
	 */
	ImageLoader imageLoader;
}
