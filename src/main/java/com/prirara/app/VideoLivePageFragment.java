/*
 * Shows a paged list of live streams fetched from a server, with pull-down to reload from page one
 * and pull-up to append the next page. initData builds a SimpleAdapter over the shared listItems
 * list, wires the refresh and item-click listeners and requests page 1. loadList posts a page
 * request and, on success, turns each JSON entry into a row map, records the page in page_offset
 * and refreshes the adapter. Tapping a row opens the player screen with that row's liveid and uid.
 */
package com.prirara.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.prirara.app.zhiboliu.VideoViewDemo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLivePageFragment extends Fragment {
	
	View view;
	public static MyvideoActivity instance = null;	
    private ListView mListView;
    private SimpleAdapter adapter;
    private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Static, so every instance of this fragment shares it; initData replaces it with a fresh list
	 * each time a view is created, and the adapter built right after reads from that same list.
	 */
	private static ArrayList<HashMap<String,Object>> listItems;
	
	
    /**
     * Row count that marks a full page: a shorter response is taken as the last page, so this must
     * agree with the scount sent in loadList.
     */
    static int page_count = 10;
    /**
     * Last page number that loaded successfully; pull-up asks for page_offset+1.
     */
    private int page_offset;
    static int type = 1;
    
    
	private String pic;
	private ImageView imageView;	
	
	private ImageView myImageHead;
	ImageLoader imageLoader;
	static String mainPage;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 view=inflater.inflate(R.layout.activity_video_live_page_fragment,container,false);
		 // initData looks up the list inside view, so it must run after the inflate above.
		 initData();
	     return view;
	  }

	 //初始化ImageLoader
		void imageLoader(){
			// Initialises the shared ImageLoader singleton with a simple display policy and keeps
			// a reference in imageLoader for the view binder.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.denyCacheImageMultipleSizesInMemory()//内存中不缓存同一图片的多种尺寸
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())// 图片显示的策略
			.writeDebugLogs() //打印调试日志
			.build(); //开始构建
			ImageLoader.getInstance().init(config);
			imageLoader=ImageLoader.getInstance();	
		}
	
	 
	 //加载数据
	    private void initData() {
	    	// Paging restarts at page 1 for each new view.
	    	page_offset=1;
			listItems=new ArrayList<HashMap<String,Object>>();
			//生成动态数组，加入数据
			adapter= new SimpleAdapter(getActivity(),
									listItems,
			
                                    R.layout.activity_inform_list_main,
                                    new String[]{"img","title","timeago","renshu","fenlei","name"},
                                    new int[]{R.id.myImageHead,R.id.biaoti,R.id.timeago,R.id.renshu,R.id.fenlei,R.id.name}
                                    );
			//图片控件由ImageLoader加载，其余控件交给默认绑定
			adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
				@Override
				public boolean setViewValue(View view, Object data,String textRepresentation){
					// Returning false hands the view back to SimpleAdapter's default binding,
					// which is what happens for every text view in the row.
					boolean bool=false;
					if(view instanceof ImageView){
						ImageView iv=(ImageView) view;
						imageLoader();
							
						if(textRepresentation!=null){
							if(view.getId()==R.id.myImageHead){
								String datas=data.toString(); // 取到图片地址
								// These rounded-corner options apply only to this load; other
								// settings come from the configuration built in imageLoader().
								DisplayImageOptions options = new DisplayImageOptions.Builder()
								.displayer(new RoundedBitmapDisplayer(5)) // 设置图片圆角
								.build();
								imageLoader.displayImage(datas, (ImageView)iv,options);	
							}
						}								
						// Every ImageView is reported as handled, even when its value is null or
						// it is not myImageHead, so SimpleAdapter never binds images itself.
						bool=true;
					}
					return bool;
				}		
			});
			mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
			mPullToRefreshListView.setAdapter(adapter);
			// BOTH enables pull-down (reload) and pull-up (next page); loadList narrows this to
			// PULL_FROM_START once the server runs out of rows.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {	
					if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
						// Clearing before the request empties the screen at once; the success
						// handler for page 1 clears again so rows are not duplicated.
						listItems.removeAll(listItems);
						adapter.notifyDataSetChanged();
						loadList(1);
					}else{
						// Example: after pages 1 to 3 have loaded, page_offset is 3 and a pull-up
						// requests page 4; if that request fails page_offset stays 3, so the next
						// pull-up asks for page 4 again.
						loadList(page_offset+1);
					}
				}
			});
			
			mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ListView listView = (ListView)parent;
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
					String liveid = map.get("liveid");
					String uid = map.get("uid");
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), VideoViewDemo.class);
					intent.putExtra("liveid", liveid);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			});
			
			loadList(1);
		}
		
		//加载列表
		void loadList(final int _page_offset){
			THttp.TRequestParams params = new THttp.TRequestParams();
			// list_index is the 1-based page number and scount the page size.
			params.put("list_index",_page_offset);
			params.put("scount",10);
			THttp.asyncPost("http://www.live-app.example/mobile/LiveMore.php", params, new THttp.TResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONArray jsonArray = response.optJSONArray("lives");
					
					// The page counter moves only when a response arrives, so a failed request
					// leaves it unchanged.
					page_offset=_page_offset;
					if(page_offset==1){
						listItems.removeAll(listItems);
					}
					if(jsonArray!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject info = jsonArray.optJSONObject(i);
							HashMap<String,Object> user=new HashMap<String,Object>();
							user.put("img",info.optString("pic"));
							// optString gives the text "null" for a JSON null and an empty string
							// for a missing key, so these tests drop only explicit nulls.
							if(!"null".equals(info.optString("subject"))){
								user.put("title",info.optString("subject"));
							}
							if(!"null".equals(info.optString("sendtime"))){
								// sendtime and work may carry HTML, so they are turned into styled
								// text before display.
								user.put("timeago", Html.fromHtml(info.optString("sendtime")));
							}
							if(!"null".equals(info.optString("viewnum"))){
								user.put("renshu", info.optString("viewnum")+"人");
							}
							if(!"null".equals(info.optString("work"))){
								user.put("fenlei", "分类："+Html.fromHtml(info.optString("work")));
							}
							if(!"null".equals(info.optString("username"))){
								user.put("name", info.optString("username"));
							}
							if(!"null".equals(info.optString("uid"))){
								user.put("uid", info.optString("uid"));
							}
							if(!"null".equals(info.optString("liveid"))){
								user.put("liveid", info.optString("liveid"));
							}
							listItems.add(user);
						}
					}
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//加载完毕后，可以上拉下拉
					// A short or empty page ends paging. Example: with page_count 10, a page 3
					// response of 7 rows is shown, the spinner stops, the user is told there is no
					// more data and pull-up is switched off until a pull-down reloads page 1,
					// whose success sets BOTH again.
					if(jsonArray == null || jsonArray.length()<=0 || jsonArray.length()<page_count ||"".equals(jsonArray)){
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();//刷新完毕
						// A short first page is shown without the toast and keeps pull-up enabled.
						if(page_offset!=1){
							// The fragment may be detached when the response arrives, in which
							// case getActivity returns null and the toast is skipped.
							if(getActivity()!=null)
								Toast.makeText(getActivity(), "已经没有数据了", Toast.LENGTH_SHORT).show();
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//已经没有数据了，不再进行上拉加载页面
						}
					}else{
						ListView listView = mPullToRefreshListView.getRefreshableView();		
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if(getActivity()!=null)
						Toast.makeText(getActivity(),"连接错误，获取数据异常!",Toast.LENGTH_SHORT).show();
					// Each failure path ends the refresh so the list can be pulled again, leaving
					// page_offset and listItems as they were.
					mPullToRefreshListView.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,throwable);
					commonFailure(statusCode, headers, throwable);
					mPullToRefreshListView.onRefreshComplete();
				}
				
			});
		}

		@Override
		public void onResume() {
			super.onResume();
			// Paired with onPause so the analytics SDK can time each visit to this screen.
			MobclickAgent.onResume(getActivity());
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(getActivity());
		}
}
