/*
 * Shows one category of live streams in a pull-to-refresh grid, loaded from the server one page at
 * a time. onCreateView inflates the layout and builds the image loader, then viewPage wires up the
 * adapter, its image binder, and the refresh and click listeners, and asks for page 1. getInitData
 * posts the category and page number. It appends each returned live entry to gridItems as a string
 * map, which the SimpleAdapter reads directly, then updates the pages counter and the pull mode.
 * Tapping a cell opens ZhiBoXiangQing with that entry's uid, liveid and video.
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

public class HotFragmentThird extends Fragment {

    /**
     * Backing list shared by the adapter, the refresh listener and the response handler, one map
     * per live entry with the keys filled in getInitData; every change to it is followed by
     * notifyDataSetChanged so the grid matches.
     */
    private ArrayList<HashMap<String, String>> gridItems;
    private SimpleAdapter mAdapter;

    private ImageLoader imageLoader;

    private PullToRefreshGridView mPullToRefresh;
    private GridView mGridView;
    View view;
    /**
     * Sent as the "work" request parameter, so it decides which category of streams the server
     * returns for this tab.
     */
    String columns = "约吧";
    /**
     * Last page number that got a successful response; it is written only in onSuccess, so a
     * failed load-more retries the same next page on the following pull-up.
     */
    int pages;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_hot_fragment_third, container, false);

        // Created before viewPage runs, because the view binder and the first request depend on
        // it.
        imageLoader = new ImageTool().getImageLoader(getActivity());

        viewPage();
        return view;
    }

    private void viewPage() {
        pages = 1;
        gridItems = new ArrayList<HashMap<String, String>>();

        mPullToRefresh = (PullToRefreshGridView) view.findViewById(R.id.pull_video_list);
        mGridView = mPullToRefresh.getRefreshableView();
        // The from and to arrays pair by index: "counts" goes to R.id.counts, "picUri" to
        // R.id.pic, "mTitleUri" to R.id.userPic, and so on. The uid, liveid, video and guanZhuNum
        // keys stay in each map but are not bound to any view.
        mAdapter = new SimpleAdapter(getActivity(), gridItems, R.layout.hotpot_fragment_adapter,
                new String[]{"counts", "picUri", "classify", "mTitleUri", "username", "liveTitle"}, new int[]{R.id.counts, R.id.pic, R.id.text, R.id.userPic, R.id.userName, R.id.liveTitle});
        if (gridItems != null) {
            mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    // Returning true for every ImageView claims the binding even when the value is
                    // null or the id is neither pic nor userPic, so SimpleAdapter never tries to
                    // treat the URL as a resource. Returning false for other views lets it set
                    // their text as usual.
                    if (view instanceof ImageView) {

                        ImageView iv = (ImageView) view;
                        if (textRepresentation != null) {
                            if (view.getId() == R.id.pic) {

                                // 使用DisplayImageOption.Builder()创建DisplayImageOptions
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.unthumb) // 设置图片下载期间显示的图片
                                        .showImageForEmptyUri(R.drawable.unthumb) // 设置图片Uri为空或是错误的时候显示的图片
                                        .showImageOnFail(R.drawable.unthumb) // 设置图片加载或解码过程中发生错误显示的图片
                                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                        .displayer(new FadeInBitmapDisplayer(50)) // 淡入
                                        .delayBeforeLoading(100)
                                        .displayer(new RoundedBitmapDisplayer(5))
                                        .build(); // 创建配置过得DisplayImageOption对象

                                // Cover URL from the "picUri" key. The builder keeps a single
                                // displayer, so the later RoundedBitmapDisplayer with radius 5 is
                                // the one used, not the fade-in.
                                String datas = data.toString();
                                imageLoader.displayImage(datas
                                        , iv, options);

                            } else if (view.getId() == R.id.userPic) {

                                // 使用DisplayImageOption.Builder()创建DisplayImageOptions
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.unuserround) // 设置图片下载期间显示的图片
                                        .showImageForEmptyUri(R.drawable.unuserround) // 设置图片Uri为空或是错误的时候显示的图片
                                        .showImageOnFail(R.drawable.unuserround) // 设置图片加载或解码过程中发生错误显示的图片
                                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                        .displayer(new FadeInBitmapDisplayer(50)) // 淡入
                                        .delayBeforeLoading(100)
                                        .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                                        .build(); // 创建配置过得DisplayImageOption对象

                                // Avatar URL from the "mTitleUri" key (server field tp). The 360
                                // radius set above draws it as a circle, with unuserround as the
                                // placeholder.
                                String datas = data.toString();
                                imageLoader.displayImage(datas
                                        , iv, options);

                            }
                        }

                        return true;
                    }
                    return false;
                }
            });
        }


        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down empties the list and notifies at once, so the page-1 response replaces
                // the old rows instead of being appended after them.
                gridItems.removeAll(gridItems);//清空原有数据
                mAdapter.notifyDataSetChanged();
                getInitData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Asks for the page after the last successful one; for example, with pages at 2
                // this requests 3.
                getInitData(pages+1);
            }

        });


        mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView mgridView = (GridView) parent;
                // getItemAtPosition returns the map stored in gridItems at that position. Its
                // values come from optString, so a field the server omitted arrives as an empty
                // string rather than null.
                HashMap<String, String> mMap = (HashMap) mgridView.getItemAtPosition(position);
                String uid = mMap.get("uid");
                String liveid = mMap.get("liveid");
                String video = mMap.get("video");

                Intent intent = new Intent(getActivity(),ZhiBoXiangQing.class);
                intent.putExtra("uid",uid);
                intent.putExtra("liveid",liveid);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        mGridView.setAdapter(mAdapter);


        // Initial load; the grid stays empty until this response arrives.
        getInitData(1);

    }

    //获取进入后的初始化数据。以及第二次以上的数据。
    private void getInitData(final int countPage){
        //判断网络
        ConnectivityManager cwjManager = (ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // With no active network the request is skipped, and onRefreshComplete still runs so a
        // pull gesture does not leave the indicator spinning.
        if (info != null && info.isAvailable()) {
            THttp.TRequestParams params = new THttp.TRequestParams();
            params.put("work", columns);
            params.put("page", countPage);

            THttp.asyncPost("http://api.liveshow.example/mobile/HotIndex.php", params, new THttp.TResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // optJSONArray gives null when "lives" is missing or is not an array. In that
                    // case no rows are added and it is handled like an empty page below.
                    JSONArray lives = response.optJSONArray("lives");
                    // Advances even when the page is empty. Example: pages is 2, pull-up requests
                    // 3, and 0 entries come back, so pages becomes 3, pull-up is switched off and
                    // the end-of-list toast shows.
                    pages = countPage;
                    if (lives != null) {
                        for (int i = 0; i < lives.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject info = (JSONObject)lives.optJSONObject(i);
                            map.put("uid", info.optString("uid"));
                            map.put("liveid", info.optString("liveid"));
                            map.put("counts", info.optString("counts"));//点赞话题
                            map.put("liveTitle", info.optString("subject"));//直播标题
                            map.put("guanZhuNum", info.optString("viewnum"));
                            map.put("picUri", info.optString("pic"));//图片地址
                            map.put("classify", info.optString("work"));//分类
                            map.put("mTitleUri", info.optString("tp"));//用户头像
                            map.put("username",info.optString("username"));//用户名
                            map.put("video",info.optString("video"));
                            gridItems.add(map);
                        }
                    }

                    // Eight or more entries count as a full page and keep both pull directions, so
                    // pull-up stays available. For example, 8 or 12 entries give BOTH, while 5
                    // entries, an empty array or a missing array fall to the else branch.
                    if (lives != null && lives.length() > 0 && lives.length() >= 8) {
                        // A full page came back, so more may follow
                        mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        // A short page turns off pull-up. The end-of-list toast shows only for
                        // pages after the first, so a short first page stays silent.
                        mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null, so the toast is skipped then.
                        if (pages != 1 && getActivity() != null) {
                            Toast.makeText(getActivity(), "已经到结尾了", Toast.LENGTH_SHORT).show();
                        }

                    }
                    GridView mV = mPullToRefresh.getRefreshableView();
                    // Notify once after all rows are appended, then hide the refresh indicator.
                    mAdapter.notifyDataSetChanged();
                    mPullToRefresh.onRefreshComplete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure leaves gridItems and pages unchanged. After a pull-down the list
                    // was already cleared, so the grid stays empty until the next success.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
                    mPullToRefresh.onRefreshComplete();

                }
            });
        } else {
            Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
            mPullToRefresh.onRefreshComplete();
        }
    }


    /**
     * Sleeps for one second off the main thread and returns null; onPostExecute only delegates to
     * the superclass.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {


        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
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
