/*
 * Shows one user's videos in a pull-to-refresh grid and opens a video's detail screen on tap.
 * onCreateView reads the user id from the arguments, inflates the layout, sets up the image loader
 * and calls viewPage, which builds the row list and adapter, wires the pull and tap listeners and
 * loads page 0. getInitData posts the id and a page number; on success it appends one row per
 * entry of the reply's "lives" array, records the page and decides from the row count whether
 * pull-up stays on. Pull-down clears the rows and reloads page 0, and pull-up asks for the page
 * after the last one that loaded.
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

/**
 * 直播列表页面
 */
public class GeRenFragmentFirst extends Fragment {
    private PullToRefreshGridView mPullToRefresh;
    private GridView mGridView;
    private SimpleAdapter mAdapter;
    /**
     * This instance's row list. viewPage replaces it each time a view is created.
     */
    private ArrayList<HashMap<String, String>> gridItems;
    String columns = "视频";
    /**
     * Page number of the last successful load; pull-up requests pages + 1.
     */
    int pages; // 页数
    /**
     * Root of the inflated layout; viewPage finds its views in it, so it must be set before
     * viewPage runs.
     */
    View view;

    ImageLoader imageLoader;
    String uid = null;

    /**
     * The system needs a no-argument constructor to re-create the fragment; onCreateView then
     * reads uid from the saved arguments.
     */
    public GeRenFragmentFirst() {
    }

    /**
     * uid is the profile owner's id and is sent to the server as "suid". It is kept in the
     * arguments, so a fragment that the system re-creates has it too.
     */
    public GeRenFragmentFirst(String uid) {
        this.uid = uid;
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Overwrites the field with the argument copy, which survives re-creation where the field
        // does not.
        uid = getArguments().getString("uid");
        view = inflater.inflate(R.layout.activity_geren_fragment_first,
                container, false);

        // Must run before viewPage, whose binder uses the imageLoader field.
        imageLoader();
        viewPage();
        return view;
    }

    /**
     * 初始化数据
     */
    private void getInitData(int countPage) {
        // getActivity is used for the network check, so this only works while the fragment is
        // attached.
        ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // With no active, available network, nothing is sent: the toast shows and a pull ends.
        if (info != null && info.isAvailable()) {
            THttp.TRequestParams params = new THttp.TRequestParams();
            params.put("suid", uid);
            // A page number, not a row offset, is sent: 0 for the first page, then 1, 2 and so on.
            params.put("page", countPage);
            THttp.asyncPost(
                    "http://www.videoapp.example/mobile/uservideolist.php", params,
                    new THttp.TResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers,
                                    response);

                            JSONArray lives = response.optJSONArray("lives");
                            // The page is recorded only on success; after a failure, pull-up asks
                            // for the same page again.
                            pages = countPage;
                            HashMap<String, String> all;
                            // Rows are only appended; page 0 starts from an empty list because
                            // viewPage and pull-down empty it first.
                            if (lives != null) {
                                for (int i = 0; i < lives.length(); i++) {
                                    all = new HashMap<String, String>();
                                    JSONObject info = lives
                                            .optJSONObject(i);
                                    // Every field is read with optString, so a missing key becomes
                                    // an empty string rather than an error.
                                    all.put("liveid", info.optString("liveid"));
                                    all.put("counts", info.optString("counts"));
                                    all.put("liveTitle", info.optString("subject"));
                                    all.put("viewnum", info.optString("viewnum"));
                                    all.put("pic", info.optString("pic"));
                                    all.put("work", info.optString("work"));
                                    all.put("tp", info.optString("tp"));
                                    all.put("username", info.optString("username"));
                                    all.put("video", info.optString("video"));
                                    gridItems.add(all);
                                }
                            }
                            // Eight rows is the full-page mark: with 8 or more both pulls stay on,
                            // and with fewer only pull-down remains and, after page 0, a toast
                            // says the end is reached. For example, page 0 with 8 rows allows a
                            // pull-up for page 1, and 3 rows there turn pull-up off.
                            if (lives != null && lives.length() > 0
                                    && lives.length() >= 8) {
                                mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                // getActivity is checked because the reply can arrive after the
                                // fragment is detached.
                                if (pages != 0 && getActivity() != null)
                                    Toast.makeText(getActivity(), "已经到结尾了",
                                            Toast.LENGTH_SHORT).show();
                            }

                            GridView mActualListView = mPullToRefresh
                                    .getRefreshableView();
                            // Notifying once after the loop redraws the grid for the whole page.
                            mAdapter.notifyDataSetChanged();
                            mPullToRefresh.onRefreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            // A failed request keeps the rows already shown and only ends the
                            // pull.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "网络错误，连接异常!",
                                        Toast.LENGTH_SHORT).show();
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
        // A new list each time a view is created; the adapter below holds this list, so rows added
        // later appear after notifyDataSetChanged.
        gridItems = new ArrayList<HashMap<String, String>>();
        mPullToRefresh = (PullToRefreshGridView) view
                .findViewById(R.id.geren_video_list);
        mGridView = mPullToRefresh.getRefreshableView();
        // Binds each row's pic and liveTitle entries to the thumbnail and title views of its cell.
        mAdapter = new SimpleAdapter(getActivity(), gridItems,
                R.layout.geren_fragment_adapter, new String[]{"pic",
                "liveTitle"}, new int[]{R.id.geren_shipin_iv,
                R.id.geren_shipin_title});
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            public boolean setViewValue(View view, Object data,

                                        String textRepresentation) {

                if (view instanceof ImageView) {

                    ImageView iv = (ImageView) view;

                    // A null value gives a null textRepresentation, so no image is requested for
                    // it.
                    if (textRepresentation != null) {

                        if (view.getId() == R.id.geren_shipin_iv) {

                            // Thumbnails are cached in memory and on disk, so scrolling back
                            // reuses them.
                            DisplayImageOptions option = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true).cacheOnDisk(true).build();

                            String datas = data.toString();
                            imageLoader.displayImage(datas, iv, option);

                        } else if (view.getId() == R.id.geren_touxiang) {
                            // 初始化图片
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .displayer((new RoundedBitmapDisplayer(45)))
                                    .build();
                            String datas = data.toString();
                            imageLoader.displayImage(datas, iv, options);

                        }
                    }
                    // Returning true keeps SimpleAdapter from binding ImageViews itself; other
                    // views, such as the title, get its default text binding.
                    return true;
                } else {
                    return false;
                }

            }
        });

        mPullToRefresh
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {

                        // The grid is told at once that its rows are gone, before page 0 loads.
                        gridItems.removeAll(gridItems);
                        mAdapter.notifyDataSetChanged();
                        getInitData(0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Asks for the page after the last successful one.
                        getInitData(pages + 1);
                    }

                });
        mPullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                GridView lv = (GridView) parent;

                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) lv
                        .getItemAtPosition(position);

                String username = map.get("username");
                String liveid = map.get("liveid");
                String uid = map.get("uid");
                String video = map.get("video");
                // The row's username, liveid, uid and video values are passed to the detail screen
                // as extras of the same names.
                Intent intent = new Intent(getActivity(),
                        ZhiBoXiangQing.class);
                intent.putExtra("username", username);
                intent.putExtra("liveid", liveid);
                intent.putExtra("uid", uid);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });
        mGridView.setAdapter(mAdapter);
        // The first load comes after the adapter is set, so its reply has a grid to fill.
        getInitData(0);

    }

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

    // 初始化IUL图片工具类
    void imageLoader() {
        // Same loader setup as the profile screen but with up to 100 files on disk; because the
        // shared loader keeps its first configuration, whichever screen initializes it first
        // decides the settings.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity())
                // 当线程空闲时，池中有四个线程随时待命
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs().build();
        // 全局初始化此配置
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();

    }

}
