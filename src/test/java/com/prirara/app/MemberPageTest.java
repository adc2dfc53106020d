/*
 * Exercises the member page GeRenFragment, an activity hosting a ViewPager with three grids: the
 * member's videos, the users they follow, and the lives they have joined. Data is set up on the
 * stub server by posting uploads, lives and follows, and by running VideoViewDemo as the member so
 * that a join is recorded. The second test checks paging, a failing refresh, following from the
 * follows tab as a different viewer, and recreation.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.app.tools.THttp;
import com.prirara.app.zhiboliu.VideoViewDemo;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MemberPageTest extends AppTestBase {

	private static GridView tab(GeRenFragment page, int index) {
		return pullView(page, index).getRefreshableView();
	}

	/**
	 * Reaches a tab's pull-to-refresh grid through the fragment the pager adapter returns for
	 * index and that fragment's view. Tabs 1 and 2 are read only after their tab has been clicked.
	 */
	private static PullToRefreshGridView pullView(GeRenFragment page, int index) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		View view = ((FragmentPagerAdapters) pager.getAdapter()).getItem(index).getView();
		return (PullToRefreshGridView) view.findViewById(R.id.geren_video_list);
	}

	@Test
	public void theThreeTabsListTheMembersVideosFollowsAndTopics() throws Exception {
		String name = unique("成员");
		int member = registerUser(unique("member"), "secret1", name, uniqueMobile());
		int other = registerUser(unique("other"), "secret1", unique("别人"), uniqueMobile());
		post("http://www.liveapp.example/mobile/intolive.php", "uuid", String.valueOf(member), "videourl",
				"http://www.liveapp.example/upload/9_mine.mp4", "subject", "我的视频", "check", "草根");
		String othersLive = post("http://www.livehost.example/mobile/CreateLive.php", "project", "别人的直播", "work", "身边",
				"myuid", String.valueOf(other)).getString("liveid");
		post("http://www.live-app.example/mobile/Attention.php", "myuid", String.valueOf(member), "suid", String.valueOf(other));
		// the member watches the other's live: it becomes one of the member's topics
		THttp.uid = member;
		Robolectric.buildActivity(VideoViewDemo.class, new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class)
				.putExtra("liveid", othersLive).putExtra("uid", String.valueOf(other))).setup();
		// The join reaches the server asynchronously, so the test waits until the member's joined
		// list has its one entry before changing THttp.uid.
		waitFor(() -> server.users.get(member).joined.size() == 1);
		// Set back to 0 so that later requests in this test are not made as the member.
		THttp.uid = 0;

		// The page takes its member id, name and avatar from the intent, and the name is checked
		// on screen just after setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeRenFragment.class)
				.putExtra("suid", String.valueOf(member)).putExtra("username", name).putExtra("pic", read(() -> server.users.get(member).tp));
		GeRenFragment page = Robolectric.buildActivity(GeRenFragment.class, intent).setup().get();
		assertEquals(name, text(page.getWindow().getDecorView(), R.id.geren_nickname));

		GridView videos = tab(page, 0);
		waitFor(() -> videos.getCount() == 1);
		// The video uploaded through intolive.php appears with its subject under the liveTitle
		// key.
		assertEquals("我的视频", ((HashMap<?, ?>) videos.getItemAtPosition(0)).get("liveTitle"));

		click(page, R.id.guanzhu);
		GridView follows = tab(page, 1);
		waitFor(() -> follows.getCount() == 1);
		assertEquals(String.valueOf(other), ((HashMap<?, ?>) follows.getItemAtPosition(0)).get("uid"));

		click(page, R.id.canyuhuati);
		GridView topics = tab(page, 2);
		waitFor(() -> topics.getCount() == 1);
		// The joined live is listed by its project title, under the subject key.
		assertEquals("别人的直播", ((HashMap<?, ?>) topics.getItemAtPosition(0)).get("subject"));

		click(page, R.id.returnKey);
		assertTrue(page.isFinishing());
	}

	@Test
	public void tabsPageFollowAsTheViewerFailQuietlyAndSurviveRecreation() throws Exception {
		int member = registerUser(unique("member"), "secret1", unique("成员"), uniqueMobile());
		int other = registerUser(unique("other"), "secret1", unique("别人"), uniqueMobile());
		int viewer = registerUser(unique("viewer"), "secret1", unique("访客"), uniqueMobile());
		// Nine uploads is one more than the 8-row page, so a pull-up must fetch a second page
		// holding just one.
		for (int i = 0; i < 9; i++) {
			post("http://www.liveapp.example/mobile/intolive.php", "uuid", String.valueOf(member), "videourl",
					"http://www.liveapp.example/upload/v" + i + ".mp4", "subject", "视频" + i, "check", "草根");
		}
		post("http://www.live-app.example/mobile/Attention.php", "myuid", String.valueOf(member), "suid", String.valueOf(other));
		// For the rest of this test the viewer, not the member, is the logged-in user.
		THttp.uid = viewer;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeRenFragment.class)
				.putExtra("suid", String.valueOf(member)).putExtra("username", "成员").putExtra("pic", "");
		ActivityController<GeRenFragment> controller = Robolectric.buildActivity(GeRenFragment.class, intent).setup();
		GeRenFragment page = controller.get();

		// the next page comes from the server's next page, not the first one again
		PullToRefreshGridView videos = pullView(page, 0);
		waitFor(() -> videos.getRefreshableView().getCount() == 8);
		assertEquals(PullToRefreshBase.Mode.BOTH, videos.getMode());
		pull(videos, true);
		waitFor(() -> "已经到结尾了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, videos.getRefreshableView().getCount());

		// a failed refresh empties the grid at once and ends the pull
		whileRequestsFail(() -> {
			pull(videos, false);
			waitForToast("网络错误，连接异常!");
			assertEquals(0, videos.getRefreshableView().getCount());
			assertFalse(videos.isRefreshing());
		});

		// the follows tab shows the viewer's own follow state; a tap follows, and the tab stays the member's
		click(page, R.id.guanzhu);
		GridView follows = tab(page, 1);
		waitFor(() -> follows.getCount() == 1);
		assertEquals("关注", ((HashMap<?, ?>) follows.getItemAtPosition(0)).get("guanzhu"));
		// Idling the main looper for 100 ms lets the grid lay out its rows, so getChildAt(0)
		// returns a view.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		android.widget.TextView attention = (android.widget.TextView) follows.getChildAt(0).findViewById(R.id.attention);
		assertEquals("关注", attention.getText().toString());
		attention.performClick();
		// The tap must both record the follow for the viewer on the server and update the row's
		// data to the followed state.
		waitFor(() -> server.following(viewer).contains(other)
				&& "已关注".equals(((HashMap<?, ?>) follows.getItemAtPosition(0)).get("guanzhu")));
		// The refresh reloads from the server, and the single row must still be the other user.
		pull(pullView(page, 1), false);
		waitFor(() -> follows.getCount() == 1 && !pullView(page, 1).isRefreshing());
		assertEquals(String.valueOf(other), ((HashMap<?, ?>) follows.getItemAtPosition(0)).get("uid"));

		// Recreating the activity, as on a configuration change, must not make it finish.
		controller.recreate();
		assertFalse(controller.get().isFinishing());
	}
}
