/*
 * Runs a keyword search and shows the results as two lists, one of members and one of lives. A tap
 * on the search button trims the input, builds a fresh empty list, adapter and row click handler
 * for each list, and only then posts the query. The response callback fills those same lists and
 * adapters from the "member" and "live" arrays. Each section is hidden when its array is absent. A
 * row tap opens the profile or live screen with the values kept in that row's map. Pictures load
 * through the singleton ImageLoader, configured in imageLoader().
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.MyListView;
import com.prirara.app.tools.THttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mRelativeLayout;
	ImageLoader imageLoader;
	private ImageView returnKey;
	private ImageView searchBtn;
	private EditText mEditText;
	private SimpleAdapter mAdapter, lAdapter;
	/**
	 * Each search swaps in a new list here, and the pending response callback appends to whichever
	 * list is current when it runs.
	 */
	private static ArrayList<HashMap<String, String>> memberListItems = null;
	private static ArrayList<HashMap<String, String>> listItems = null;
	private MyListView listview, listviewMember;
	private JSONArray members, lives;
	private JSONObject liveinfo, memberinfo;
	private RelativeLayout list, member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Sets the imageLoader field before any list exists, because the live row binder uses that
		// field without configuring it again.
		imageLoader();
		getInitView();
	}

	private void getInitView() {
		returnKey = (ImageView) findViewById(R.id.returnKey);
		mEditText = (EditText) findViewById(R.id.mEditText);
		searchBtn = (ImageView) findViewById(R.id.searchBtn);
		View view = findViewById(R.id.mInclude);
		list = (RelativeLayout) view.findViewById(R.id.list);
		member = (RelativeLayout) view.findViewById(R.id.member);
		returnKey.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnKey:
			this.finish();
			break;
		case R.id.searchBtn:
			// Trimming makes whitespace-only input count as empty, so it gets the toast and no
			// request is sent.
			String value = mEditText.getText().toString().trim();
			if (value == null || "".equals(value)) {
				Toast.makeText(this, "输入不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// Both lists and adapters must exist before the request goes out, since the
				// success callback adds rows to them and calls notifyDataSetChanged on them.
				getMemberList();
				getLiveList();
				getInitData(value);
				break;
			}
		}

	}

	/**
	 * Back finishes the screen only when the input method is active and the focused view has a
	 * window token, and the keyboard is hidden first. Back always returns false here, and every
	 * other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						this.finish();
					}
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void getMemberList() {
		memberListItems = new ArrayList<HashMap<String, String>>();
		listviewMember = (MyListView) findViewById(R.id.listviewMember);
		mAdapter = new SimpleAdapter(this,
				memberListItems,
				R.layout.search_listview_member,
				new String[] { "tp", "username", },
				new int[] { R.id.memberPic, R.id.memberName });
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning true for every ImageView keeps SimpleAdapter from binding the string
				// itself as a resource id or URI. Returning false lets text views take the default
				// text binding.
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					// Configures the loader again and refreshes the imageLoader field each time a
					// member picture is bound.
					imageLoader();
					if (textRepresentation != null) {
						switch (view.getId()) {
						case R.id.memberPic:
							// A corner radius of 360 draws any square picture up to 720 pixels
							// across as a circle.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.displayer(new RoundedBitmapDisplayer(360))
									.build();
							String memberPic = data.toString();
							imageLoader.displayImage(memberPic, iv, options);
						}
					}
					return true;
				} else {
					return false;
				}
			}
		});

		listviewMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent;
				// The map is the row as stored in memberListItems. The member screen receives the
				// keys "uid", "username" and "tp".
				HashMap<String, String> member = (HashMap<String, String>) listView
						.getItemAtPosition(position);

				// The row's "uid" is sent under "suid", and its "tp" under "pic".
				String uid = member.get("uid");
				String username = member.get("username");
				String tp = member.get("tp");
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, GeRenFragment.class);
				intent.putExtra("suid", uid);
				intent.putExtra("username", username);
				intent.putExtra("pic", tp);
				startActivity(intent);
			}
		});
		listviewMember.setAdapter(mAdapter);
	}

	private void getLiveList() {
		listItems = new ArrayList<HashMap<String, String>>();
		listview = (MyListView) findViewById(R.id.listview);
		lAdapter = new SimpleAdapter(this,
				listItems,
				R.layout.search_listview_live,
				new String[] { "pic", "subject", "viewnum", "con" },
				new int[] { R.id.mVideoPic, R.id.mVideoTitle, R.id.watchCount,
						R.id.comment });
		lAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;

					// textRepresentation is null when the row has no value for the bound key, and
					// then the image is left as it is.
					if (textRepresentation != null) {
						switch (view.getId()) {
						case R.id.mVideoPic:
							String mVideoPic = data.toString();
							// No options are passed, so the thumbnail uses the simple default
							// options set in imageLoader(), without rounding.
							imageLoader.displayImage(mVideoPic, iv);
						}
					}
					return true;
				} else {
					return false;
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent;
				HashMap<String, String> live = (HashMap<String, String>) listView
						.getItemAtPosition(position);

				// These keys are filled in by the success callback of getInitData.
				String uid = live.get("uid");
				String liveid = live.get("liveid");
				String video = live.get("video");
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, ZhiBoXiangQing.class);
				intent.putExtra("uid", uid);
				intent.putExtra("liveid", liveid);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		listview.setAdapter(lAdapter);
	}

	private void getInitData(String value) {
		final String values = value;
		ConnectivityManager cwjManager;
		cwjManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
		// Without an active network no request is sent, and both lists stay as the empty ones just
		// built.
		if (networkInfo != null && networkInfo.isAvailable()) {
			THttp.TRequestParams params = new THttp.TRequestParams();
			// The trimmed query goes to the server as the form field "findit".
			params.put("findit", values);
			THttp.asyncPost("http://www.liveapp.example/mobile/Search.php", params,
					new THttp.TResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// optJSONArray returns null when the key is missing or is not an
							// array. If both are null, only a toast appears and the sections keep
							// their current visibility.
							members = response.optJSONArray("member");
							lives = response.optJSONArray("live");
							if (lives == null && members == null) {
								Toast.makeText(SearchActivity.this, "无搜索内容！",
										Toast.LENGTH_SHORT).show();
							} else {
								if (lives != null) {
									list.setVisibility(View.VISIBLE);
									// Each live object is flattened into a map of seven strings.
									// optString fills in a missing key rather than throwing.
									for (int i = 0; i < lives.length(); i++) {
										HashMap<String, String> live = new HashMap<String, String>();
										liveinfo = lives.optJSONObject(i);
										live.put("liveid", liveinfo
												.optString("liveid"));
										live.put("uid",
												liveinfo.optString("uid"));
										live.put("subject",
												liveinfo.optString("subject"));
										live.put("pic",
												liveinfo.optString("pic"));
										live.put("viewnum",
												liveinfo.optString("viewnum"));
										live.put("con",
												liveinfo.optString("con"));
										live.put("video",
												liveinfo.optString("video"));
										listItems.add(live);
									}
									// The adapter holds the same list that was filled in place, so
									// it only needs to be told to redraw.
									lAdapter.notifyDataSetChanged();
								}else{
									list.setVisibility(View.GONE);
								}
								if (members != null) {
									member.setVisibility(View.VISIBLE);
									for (int i = 0; i < members.length(); i++) {
										// This local map hides the RelativeLayout field named
										// member inside the loop. The setVisibility calls act on
										// the field.
										HashMap<String, String> member = new HashMap<String, String>();
										memberinfo = members.optJSONObject(i);
										member.put("uid", memberinfo.optString("uid"));
										member.put("username",
												memberinfo.optString("username"));
										member.put("tp", memberinfo.optString("tp"));
										memberListItems.add(member);
									}
									mAdapter.notifyDataSetChanged();
								}else{
									member.setVisibility(View.GONE);
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// On failure only a toast appears, and the lists stay empty.
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(SearchActivity.this, "网络错误，连接异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets up 4 loader threads at priority NORM_PRIORITY minus 2, which is 3. The memory cache
	 * holds 2 * 1024 * 1024 = 2097152 bytes and evicts the least used images. LIFO order loads the
	 * newest requests, usually the rows just scrolled into view, first. The disc cache holds up to
	 * 100 files, and debug logs are on.
	 */
	private void imageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				SearchActivity.this)
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
