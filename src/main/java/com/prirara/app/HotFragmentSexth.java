/*
 * Shows a pull-to-refresh grid of live entries for one fixed category, loaded page by page from a
 * remote JSON endpoint, but only when the device reports an available network. onCreateView
 * inflates the layout and hands off to viewPage. viewPage creates a fresh row list, binds a
 * SimpleAdapter to it, installs the image binder and the refresh and click listeners, and requests
 * page 1. getInitData checks connectivity, posts the category and page, and appends each returned
 * entry to the shared list. It records the page and picks two-way or pull-down-only refresh from
 * the row count. Tapping a row opens ZhiBoXiangQing with that row's uid, liveid and video values.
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

public class HotFragmentSexth extends Fragment {

    private PullToRefreshGridView mPullToRefresh;
    private GridView mGridView;
    /**
     * This instance's list. Each viewPage call replaces it
     * with a new empty list, and the adapter built after it holds that same reference, so rows
     * must be added to this list itself.
     */
    private ArrayList<HashMap<String, String>> gridItems;
    private SimpleAdapter mAdapter;
    private ImageLoader imageLoader;
    View view;
    /**
     * Sent as the "work" field of every request, so this value alone decides which category this
     * fragment lists.
     */
    String columns= "影视";
    /**
     * Last page that loaded successfully. It is reset to 1 in viewPage and otherwise changed only
     * in onSuccess, so neither a failed request nor a missing network advances it.
     */
    int pages;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_hot_fragment_sexth, container, false);
        // Created before viewPage, because the binder installed there calls this loader for each
        // image cell.
        imageLoader = new ImageTool().getImageLoader(getActivity());
        viewPage();
        return view;
    }

    private void viewPage() {
        pages=1;
        gridItems = new ArrayList<HashMap<String, String>>();
        mPullToRefresh = (PullToRefreshGridView)view. findViewById(R.id.pull_video_list);

        mGridView = mPullToRefresh.getRefreshableView();

        // Keys pair with view ids by position: "counts" goes to R.id.counts, "picUri" to R.id.pic
        // and so on. Row entries without a key here, such as "uid" and "video", are kept only for
        // the click handler.
        mAdapter = new SimpleAdapter(
                getActivity(),
                gridItems,
                R.layout.hotpot_fragment_adapter,
                new String[]{"counts","picUri","classify","mTitleUri","username","liveTitle"},
                new int[]{R.id.counts,R.id.pic,R.id.text,R.id.userPic,R.id.userName,R.id.liveTitle});
        if(gridItems!=null){
            mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // 判断是否为我们要处理的对象
                    if (!(view instanceof ImageView)) {
                        return false;
                    }
                    ImageView iv = (ImageView) view;
                    // A missing text value leaves the image untouched but still marks the view as
                    // handled.
                    if (textRepresentation == null) {
                        return true;
                    }
                    // Grid thumbnails use a radius of 5 and avatars a radius of 360. Each kind
                    // uses its own placeholder for loading, an empty URI and failures.
                    if(view.getId()==R.id.pic){
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.unthumb) //设置图片在下载期间显示的图片
                                .showImageForEmptyUri(R.drawable.unthumb)//设置图片Uri为空或是错误的时候显示的图片
                                .showImageOnFail(R.drawable.unthumb)  //设置图片加载/解码过程中错误时候显示的图片
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .displayer(new FadeInBitmapDisplayer(50))//是否图片加载好后渐入的动画时间
                                .delayBeforeLoading(100)  //设置下载延迟时间
                                .displayer(new RoundedBitmapDisplayer(5))//设置圆角图片
                                .build();//构建完成
                        String datas=data.toString();
                        imageLoader.displayImage(datas, iv,options);
                    }else if(view.getId()==R.id.userPic){
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.unuserround) //设置图片在下载期间显示的图片
                                .showImageForEmptyUri(R.drawable.unuserround)//设置图片Uri为空或是错误的时候显示的图片
                                .showImageOnFail(R.drawable.unuserround)  //设置图片加载/解码过程中错误时候显示的图片
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .displayer(new FadeInBitmapDisplayer(50))//是否图片加载好后渐入的动画时间
                                .delayBeforeLoading(100)  //设置下载延迟时间
                                .displayer(new RoundedBitmapDisplayer(360))//设置圆角图片
                                .build();//构建完成
                        String datas=data.toString();
                        imageLoader.displayImage(datas, iv, options);
                    }
                    return true;
                }
            });
        }
        mPullToRefresh .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Do work to refresh the list here.
                gridItems.removeAll(gridItems);
                // Empties the grid immediately and then reloads from page 1. Without a network, or
                // if the request fails, it stays empty until a later refresh succeeds.
                mAdapter.notifyDataSetChanged();
                getInitData(1);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Continues from the last successful page. For example, with pages at 2 this asks
                // for page 3, and pages becomes 3 only if that reply arrives.
                getInitData(pages + 1);
            }
        });
        mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GridView gridView = (GridView) parent;
                // Returns the row HashMap filled in onSuccess, so these keys must match the ones
                // written there.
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
        // Requested after the adapter is attached, so the first batch of rows is drawn as soon as
        // onSuccess notifies.
        getInitData(1);
    }

    private void getInitData(final int countPage) {
        // The connectivity check needs the hosting activity, so this method must run while the
        // fragment is attached.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A request is sent only when an active network is reported available. Otherwise the else
        // branch just informs the user and stops the indicator.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            THttp.TRequestParams  params=new THttp.TRequestParams();
            params.put("work", columns);
            params.put("page", countPage);
            // The handler runs after the request completes, possibly once the fragment is
            // detached, hence the getActivity() checks before the Toasts inside it.
            THttp.asyncPost("http://www.live-portal.example/mobile/HotIndex.php", params, new THttp.TResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray array = response.optJSONArray("lives");
                    // Recorded before the array is inspected, so even a reply with no "lives"
                    // entries counts as that page having loaded.
                    pages =countPage;
                    if(array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> obj = new HashMap<String, String>();
                            JSONObject json_data = array.optJSONObject(i);
                            // optString returns an empty string for an absent field, so each row
                            // carries all ten keys regardless of what the server sent.
                            obj.put("uid", json_data.optString("uid"));
                            obj.put("liveid", json_data.optString("liveid"));
                            obj.put("counts", json_data.optString("counts"));
                            obj.put("liveTitle", json_data.optString("subject"));
                            obj.put("guanZhuNum", json_data.optString("viewnum"));
                            obj.put("picUri",json_data.optString("pic"));
                            obj.put("classify",json_data.optString("work"));
                            obj.put("mTitleUri",json_data.optString("tp"));
                            obj.put("username",json_data.optString("username"));
                            obj.put("video",json_data.optString("video"));
                            // Appending lets pull-up pages accumulate. A pull-down refresh avoids
                            // duplicates only because its listener cleared the list first.
                            gridItems.add(obj);
                        }
                    }
                    // Eight or more rows keep both pull directions. For example, 8 rows give BOTH,
                    // while 3 rows or a missing array leave only pull-down.
                    if(array!=null&&array.length()>0&&array.length()>=8){
                        mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else{
                        mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        // No toast for page 1, so a short first page is not treated as the end.
                        // For example, page 2 with 4 rows shows it, and page 1 with 4 rows does
                        // not.
                        if(pages!=1&&getActivity()!=null){
                            Toast.makeText(getActivity(),"已经到结尾了",Toast.LENGTH_SHORT).show();
                        }
                    }
                    GridView mAdapterView = mPullToRefresh.getRefreshableView();
                    mAdapter.notifyDataSetChanged();
                    // Releases the pull indicator after the adapter has been told about the new
                    // rows.
                    mPullToRefresh.onRefreshComplete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "网络错误，连接异常!", Toast.LENGTH_SHORT).show();
                    // Also released on failure so the gesture does not stay stuck in its
                    // refreshing state.
                    mPullToRefresh.onRefreshComplete();
                }


            });
        } else {
            // Shown whenever there is no usable network. The request is skipped entirely, so pages
            // and the row list keep their current state.
            Toast mToast = Toast.makeText(getActivity(), "网络异常，请检查网络连接!", Toast.LENGTH_LONG);
            mToast.show();
            // Needed here too, because a pull that found no network would otherwise leave the
            // refresh indicator running.
            mPullToRefresh.onRefreshComplete();
        }
    }


    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        // Simulates a background job.
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }
}
