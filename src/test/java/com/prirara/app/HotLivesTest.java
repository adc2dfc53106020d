/*
 * Drives the category grids on MainActivity's pager against the stub server. Lives are created per
 * category through CreateLive.php, and then each grid's item count is awaited. The tests also open
 * a row and check paging by pull-up and pull-down. Failed or offline refreshes must empty the grid
 * or end the pull. Expected counts are capped at 8, the most one page of these grids shows.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HotLivesTest extends AppTestBase {

	/**
	 * Registers a fresh host and creates count lives in category, titled category plus index (for
	 * example 逗比0 and 逗比1). It returns the host's uid so the details intent can be checked against
	 * it.
	 */
	private static int createLives(String category, int count) throws Exception {
		int uid = registerUser(unique("hot"), "secret1", unique("主播"), uniqueMobile());
		for (int i = 0; i < count; i++) {
			post("http://www.livehost.example/mobile/CreateLive.php", "project", category + i, "work", category, "myuid", String.valueOf(uid));
		}
		return uid;
	}

	/**
	 * Counts every live on the stub server whose work equals category, so the expectation follows
	 * the server's contents rather than only what this test created.
	 */
	private static int inCategory(String category) {
		int n = 0;
		for (StubServer.Live live : read(() -> new ArrayList<>(server.lives.values()))) {
			n += category.equals(live.work) ? 1 : 0;
		}
		return n;
	}

	private static PullToRefreshGridView grid(MainActivity main, int page) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.v4pager_main)
				.findViewById(R.id.viewpager);
		// Fails at once if the tab click did not move the pager to the page whose fragment is
		// about to be read.
		assertEquals(page, pager.getCurrentItem());
		View view = ((FragmentPagerAdapters) pager.getAdapter()).getItem(page).getView();
		return (PullToRefreshGridView) view.findViewById(R.id.pull_video_list);
	}

	@Test
	public void categoryGridsListTheirLivesAndOpenDetails() throws Exception {
		createLives("身边", 1);
		int host = createLives("逗比", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		PullToRefreshGridView near = grid(main, 0);
		// A page holds at most 8 lives: with 3 on the server the grid should show 3, and with 12
		// it should show 8.
		int expected = Math.min(inCategory("身边"), 8);
		waitFor(() -> near.getRefreshableView().getCount() == expected);

		click(main, R.id.doubi);
		PullToRefreshGridView funny = grid(main, 1);
		waitFor(() -> funny.getRefreshableView().getCount() == Math.min(inCategory("逗比"), 8));
		HashMap<?, ?> row = (HashMap<?, ?>) funny.getRefreshableView().getItemAtPosition(0);
		// Row 0 is expected to be 逗比1, the later of the two lives created, so the grid is expected
		// to list the newest first.
		assertEquals("逗比1", row.get("liveTitle"));

		funny.getRefreshableView().performItemClick(null, 0, 0);
		Intent details = nextStarted(main);
		assertEquals(ZhiBoXiangQing.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(host), details.getStringExtra("uid"));
		assertEquals(row.get("liveid"), details.getStringExtra("liveid"));
		// No video was posted with these lives, and the details intent is expected to carry an
		// empty string for it.
		assertEquals("", details.getStringExtra("video"));
	}

	@Test
	public void aFullPageKeepsPullUpAndAShortOneEndsTheList() throws Exception {
		createLives("影视", 9);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.yingshi);
		PullToRefreshGridView films = grid(main, 5);
		// With 9 lives, the first page fills to 8, and a full page keeps pull-up enabled
		// (Mode.BOTH).
		waitFor(() -> films.getRefreshableView().getCount() == 8);
		assertEquals(PullToRefreshBase.Mode.BOTH, films.getMode());

		pull(films, true);
		// The next page holds the 1 remaining live. A page shorter than 8 drops pull-up and shows
		// the end-of-list toast.
		waitFor(() -> films.getRefreshableView().getCount() == 9);
		assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, films.getMode());
		assertEquals("已经到结尾了", ShadowToast.getTextOfLatestToast());

		pull(films, false);
		// Pull-down reloads from the first page, so the count goes back to 8 and pull-up returns.
		waitFor(() -> films.getRefreshableView().getCount() == 8 && !films.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, films.getMode());
	}

	@Test
	public void aFailedOrOfflineRefreshEmptiesTheGridAndEndsThePull() throws Exception {
		createLives("游戏", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.games);
		PullToRefreshGridView games = grid(main, 3);
		waitFor(() -> games.getRefreshableView().getCount() > 0);

		// With failing requests, the refresh must toast, clear the grid to 0 items and stop
		// refreshing. Offline, the network toast is expected straight after the pull, with no
		// wait.
		whileRequestsFail(() -> {
			pull(games, false);
			waitForToast("网络错误，连接异常!");
			assertEquals(0, games.getRefreshableView().getCount());
			assertFalse(games.isRefreshing());
		});

		whileOffline(main, () -> {
			pull(games, false);
			assertEquals("网络异常，请检查网络连接!", ShadowToast.getTextOfLatestToast());
			assertFalse(games.isRefreshing());
		});
	}
}
