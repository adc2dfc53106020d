/*
 * Fragment showing a streamer's page: name, follower count, title and avatar come from one server
 * call, and a follow button shows and changes whether the current user follows that streamer.
 * onCreateView sets up the image loader, then finds the views, then runs the follow check. The
 * follow check also copies liveid and suid from VideoViewDemo's static fields. Last comes the page
 * data request, which needs that liveid. Both requests answer later into the views found earlier,
 * and ifAttention from the follow check decides whether a tap sends a follow.
 */
package com.prirara.app.zhiboliu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prirara.app.R;
import com.prirara.app.tools.THttp;
import com.prirara.app.tools.THttp.TRequestParams;
import com.prirara.app.tools.THttp.TResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPodcastPageActivity extends Fragment implements View.OnClickListener{
	 View view;
	 private ImageView family;
	 private LinearLayout gzBtn;
	 private ImageView userpic;
	 ImageLoader imageLoader;
	 private TextView username;
	 private TextView fenSiCount;
	 private TextView liveTitle;
	 private TextView message;
	 String liveid;
	 String suid;
	 String myuid;
	 String counts;
	 boolean ifAttention;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,   
	            Bundle savedInstanceState) {  
	 	view = inflater.inflate(R.layout.activity_my_podcast_page, container, false);    	
	 	imageLoader();
	 	getViews();
	 	judgeAttention();
    	getHomePagePlayData();    	
   	 	return view;  
	} 
     private void judgeAttention(){
    	 liveid = VideoViewDemo.liveid;
    	 suid = VideoViewDemo.uid;
    	 // THttp.uid as text, e.g. 42 becomes "42"; setCommonParams also sends this same value as
    	 // ident.
    	 myuid = String.valueOf(THttp.uid);
    	 TRequestParams params = new TRequestParams();
 		params.put("suid", suid); 	
 		params.put("myuid", myuid); 	 		
 		THttp.asyncPost("http://www.live-app.example/mobile/checkfollow.php", params, new TResponseHandler() {
 			@Override
 			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
 				super.onSuccess(statusCode, headers, response);
 				JSONArray judges = response
 						.optJSONArray("visitor");

 				// Any non-empty "visitor" array counts as following; a missing or empty one means
 				// not following.
 				if (judges == null || judges.length() == 0) {  //没有关注
 					ifAttention = false;

 				} else {  //已关注
 					ifAttention = true;
 				}	
		    	 // The selector background marks a follow button that can still be pressed, and
		    	 // the text_guanzhu colour marks one already followed; onClick sets the same
		    	 // colour after a follow.
		    	 if(ifAttention==false){//点击关注
		    		gzBtn.setBackgroundResource(R.drawable.selector);
		    	 }else{//取消关注
		    		gzBtn.setBackgroundResource(R.color.text_guanzhu);
		    	 }
 			
 			}
 			@Override
 			// 请求失败
 			public void onFailure(int statusCode, Header[] headers,
 					Throwable throwable, JSONObject errorResponse) {
 				super.onFailure(statusCode, headers, throwable,
 						errorResponse);
 					Toast.makeText(getActivity(),
 							"连接错误，获取数据异常!", Toast.LENGTH_SHORT)
 							.show();

 			}
 		});
 	}
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			;
		} else {
			int oriention = getResources().getConfiguration().orientation;
		}
		if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			int keyboardHidden = newConfig.hardKeyboardHidden;
		} else {
			;
		}
	}

    private void getViews(){
    	userpic =(ImageView)view.findViewById(R.id.userpic);
    	username =(TextView)view.findViewById(R.id.username);
    	fenSiCount =(TextView)view.findViewById(R.id.fenSiCount);
    	liveTitle =(TextView)view.findViewById(R.id.liveTitle);
    	message = (TextView)view.findViewById(R.id.message);	  
    	gzBtn = (LinearLayout)view.findViewById(R.id.gzLayout);
    	// The fragment itself handles the clicks; onClick only acts on gzLayout.
    	gzBtn.setOnClickListener(this);
    	
    }
     private void getHomePagePlayData(){
		    // 以post方式请求json数据
			TRequestParams params = new TRequestParams();
			params.put("liveid", liveid);
			THttp.asyncPost("http://www.live-app.example/mobile/HomePagePlay.php", params,
					new TResponseHandler() {
				@Override
				// 请求成功后，将json作为参数传到该回调函数中
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONArray jsonArray = response
							.optJSONArray("live");
					
					// Every element writes into the same views, so with several entries the last
					// one stays shown. suid is replaced by each entry's "uids", which addAttention
					// then sends.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						//获取某一个直播的信息
						JSONObject  info = jsonArray.optJSONObject(i);
					    username.setText(info.optString("username"));
					    fenSiCount.setText("粉丝：" + info.optString("counts"));
					    liveTitle.setText(info.optString("subject"));
					    suid = info.optString("uids");
					    // Avatars are kept in the memory cache and drawn with a 360 px corner
					    // radius.
					    DisplayImageOptions option = new DisplayImageOptions.Builder()
						.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(360))
						.build();
					    imageLoader.displayImage(info.optString("tp").toString(), userpic,
						option);

					}					
				}
				@Override
				// 请求失败
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
						Toast.makeText(getActivity(),
								"连接错误，获取数据异常!", Toast.LENGTH_SHORT)
								.show();

				}
			});	  	
     }
     
  	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gzLayout:
				// Only the not-yet-followed state sends a request. The button turns to the
				// followed colour before the server answers, and ifAttention keeps the value
				// judgeAttention gave it.
				if(ifAttention==false){//点击关注
					addAttention();
					gzBtn.setBackgroundResource(R.color.text_guanzhu);
				}
		    	 
			break;
		default:
			break;
		}
	}
     //加关注：
    	private void addAttention(){
    		// Sends the current user and the streamer held in suid. A "success" state and an
    		// "error" state each show a message; any other state shows nothing.
    		TRequestParams params = new TRequestParams();
    		params.put("myuid", myuid); 	
    		params.put("suid", suid); 	
    		
    		THttp.asyncPost("http://www.live-app.example/mobile/Attention.php", params, new TResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    				super.onSuccess(statusCode, headers, response);
    				String state = response.optString("state");
    				
    				if("success".equals(state)){	
    					Toast.makeText(getActivity(),
        						"关注成功", Toast.LENGTH_SHORT)
        						.show();
    				}else if ("error".equals(state)) {	
    					Toast.makeText(getActivity(),
        						"数据异常", Toast.LENGTH_SHORT)
        						.show();
    				}
    			}
    			@Override
    			// 请求失败
    			public void onFailure(int statusCode, Header[] headers,
    					Throwable throwable, JSONObject errorResponse) {
    				super.onFailure(statusCode, headers, throwable,
    						errorResponse);
    					Toast.makeText(getActivity(),
    							"连接错误，获取数据异常!", Toast.LENGTH_SHORT)
    							.show();

    			}
    		});
    	}
     /**
      * Sets up the shared ImageLoader singleton with 4 threads, a 2 MB frequency-limited memory
      * cache, up to 100 disc cache files and debug logs. Universal Image Loader ignores a second
      * init, so if the singleton was already configured, for example by ImageTool, the earlier
      * settings stay.
      */
     void imageLoader(){
     	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())    	
     	.threadPoolSize(4)    	
     	.threadPriority(Thread.NORM_PRIORITY - 2) 	
     	.denyCacheImageMultipleSizesInMemory()    	
     	.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))    	
     	.tasksProcessingOrder(QueueProcessingType.LIFO)
     	.discCacheFileCount(100) //缓存的文件数量
     	.defaultDisplayImageOptions(DisplayImageOptions.createSimple())    
     	.writeDebugLogs()    	
     	.build();
    	ImageLoader.getInstance().init(config);
    	imageLoader =ImageLoader.getInstance();	
     }
}
