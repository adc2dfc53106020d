package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirara.app.tools.THttp;
import com.prirara.app.zhiboliu.VideoViewDemo;
import com.prirara.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WatchTest extends AppTestBase {

	/**
	 * Returns the newest message logged under the tag. With none logged, get(-1) throws
	 * IndexOutOfBoundsException, so call it only once a log is expected.
	 */
	private static String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Every live made here has the category 约吧, which the list shows as 分类：约吧. The liveid comes
	 * back as a string.
	 */
	private static String createLive(int uid, String title) throws Exception {
		return post("http://www.livehost.example/mobile/CreateLive.php", "project", title, "work", "约吧", "myuid", String.valueOf(uid)).getString("liveid");
	}

	@Test
	public void liveTabListsTheLivesAndOpensThePlayer() throws Exception {
		int host = registerUser(unique("live"), "secret1", unique("直播主"), uniqueMobile());
		String liveid = createLive(host, unique("现场"));
		// This live's title is the literal word null, and it is created last, so it is the newest.
		String untitled = createLive(host, "null");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.zhiBoLayout);
		// The live tab switches the main pager to page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.v4pager_main)).getCurrentItem());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// the newest live comes first, after the list's header
		waitFor(() -> rows(list) > 1 && untitled.equals(((HashMap<?, ?>) list.getItemAtPosition(1)).get("liveid")));
		// the word null stands for no title
		assertFalse(((HashMap<?, ?>) list.getItemAtPosition(1)).containsKey("title"));
		// Row 2 is the older live: position 0 is the header and position 1 the untitled one.
		HashMap<?, ?> row = (HashMap<?, ?>) list.getItemAtPosition(2);
		assertEquals(liveid, row.get("liveid"));
		assertEquals("分类：约吧", row.get("fenlei").toString());

		// Clicking position 2 must open the player for that live, with its id and its host's uid
		// as text extras.
		list.performItemClick(null, 2, 0);
		Intent player = nextStarted(main);
		assertEquals(VideoViewDemo.class.getName(), player.getComponent().getClassName());
		assertEquals(liveid, player.getStringExtra("liveid"));
		assertEquals(String.valueOf(host), player.getStringExtra("uid"));
	}

	@Test
	public void liveListPagesByTenAndEndsOnAShortPage() throws Exception {
		// Live broadcasts left by other tests are deleted first, so the list holds only the twelve
		// below. The values are copied because each delete changes the server's map while the loop
		// would still be walking it.
		for (StubServer.Live live : read(() -> new ArrayList<>(server.lives.values()))) {
			if (live.live) {
				post("http://www.livehost.example/mobile/DeleteLive.php", "liveid", String.valueOf(live.liveid));
			}
		}
		int host = registerUser(unique("pages"), "secret1", unique("多场"), uniqueMobile());
		// The twelve lives are 第0场 to 第11场. Newest first, page one holds 第11场 down to 第2场, and
		// page two holds only 第1场 and 第0场.
		for (int i = 0; i < 12; i++) {
			createLive(host, "第" + i + "场");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.zhiBoLayout);
		PullToRefreshListView lives = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		ListView list = lives.getRefreshableView();
		// The adapter counts ten lives plus two rows of the list's own. Mode BOTH means loading
		// more is still allowed.
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		assertEquals(PullToRefreshBase.Mode.BOTH, lives.getMode());

		// The next page brings only two lives, fewer than ten, which ends paging: the toast
		// appears and the mode narrows to pulling from the start.
		pull(lives, true);
		waitFor(() -> list.getAdapter().getCount() == 12 + 2);
		assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lives.getMode());

		// Pulling from the start reloads page one, back to ten lives with the newest, 第11场, first
		// after the header.
		pull(lives, false);
		waitFor(() -> list.getAdapter().getCount() == 10 + 2 && !lives.isRefreshing());
		assertEquals("第11场", ((HashMap<?, ?>) list.getItemAtPosition(1)).get("title"));
	}

	@Test
	public void playerPlaysTheSettingOrTheLivesStreamShowsTheHostAndFollows() throws Exception {
		String hostName = unique("主播");
		int host = registerUser(unique("anchor"), "secret1", hostName, uniqueMobile());
		int viewer = registerUser(unique("viewer"), "secret1", unique("观众"), uniqueMobile());
		String liveid = createLive(host, "follow me");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class)
				.putExtra("liveid", liveid).putExtra("uid", String.valueOf(host));

		// The follow below lands in the viewer's following set, so the player acts as the uid set
		// here.
		THttp.uid = viewer;
		org.robolectric.android.controller.ActivityController<VideoViewDemo> watching = Robolectric.buildActivity(VideoViewDemo.class, intent).setup();
		VideoViewDemo player = watching.get();
		// With no settings stored, the stream url appends liveid and host uid directly, and the
		// buffer is 1000. For example, liveid 7 and host 12 end the url in zhiboapp712.
		assertEquals("play rtmp://203.0.113.10:1935/live/zhiboapp" + liveid + host + " buffer 1000", lastLog("LivePlayer"));
		// Page 1 of the player's pager shows the host, and its fields fill once the server
		// answers.
		View podcast = ((FragmentPagerAdapters) ((ViewPager) player.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
		waitFor(() -> hostName.equals(text(podcast, R.id.username)));
		// No one follows the host yet, so the fan count reads 0.
		assertEquals("粉丝：0", text(podcast, R.id.fenSiCount));
		assertEquals("follow me", text(podcast, R.id.liveTitle));

		// The toast confirms the follow, and the server's own set proves it was stored.
		podcast.findViewById(R.id.gzLayout).performClick();
		waitForToast("关注成功");
		assertTrue(read(() -> server.following(viewer).contains(host)));

		// Full screen turns the player landscape. The first returnKey only leaves full screen,
		// restoring portrait and a frame as wide as the display; the second one closes the player.
		click(player, R.id.fullButton);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		click(player, R.id.returnKey);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertEquals(player.getWindowManager().getDefaultDisplay().getWidth(), player.findViewById(R.id.mFrameLayout).getLayoutParams().width);
		assertFalse(player.isFinishing());
		click(player, R.id.returnKey);
		assertTrue(player.isFinishing());
		watching.pause().stop().destroy();
		assertEquals("stop", lastLog("LivePlayer"));

		// Stored playUrl and bufferTime replace the default url and the 1000 buffer. commit writes
		// them before the next player is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("playUrl", "rtmp://127.0.0.1:1935/live/local").putString("bufferTime", "500").commit();
		VideoViewDemo again = Robolectric.buildActivity(VideoViewDemo.class, intent).setup().get();
		assertEquals("play rtmp://127.0.0.1:1935/live/local buffer 500", lastLog("LivePlayer"));
		View followed = ((FragmentPagerAdapters) ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
		// The viewer now follows the host, so the count reads 1 and the follow button gets a plain
		// text_guanzhu colour as its background.
		waitFor(() -> "粉丝：1".equals(text(followed, R.id.fenSiCount)));
		waitFor(() -> followed.findViewById(R.id.gzLayout).getBackground() instanceof ColorDrawable);
		assertEquals(again.getResources().getColor(R.color.text_guanzhu),
				((ColorDrawable) followed.findViewById(R.id.gzLayout).getBackground()).getColor());
	}
}
