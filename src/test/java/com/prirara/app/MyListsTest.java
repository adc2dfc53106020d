package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirara.app.tools.THttp;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Following, fans and my videos. */
public class MyListsTest extends AppTestBase {

	/**
	 * All three screens use the same pull_refresh_list id, so one helper serves them all.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Makes myuid follow suid directly on the stub server, without going through the app's UI.
	 */
	private static void follow(int myuid, int suid) throws Exception {
		post("http://www.live-app.example/mobile/Attention.php", "myuid", String.valueOf(myuid), "suid", String.valueOf(suid));
	}

	@Test
	public void followingListsWhatFollowsMadeAndTheRowButtonUnfollows() throws Exception {
		int me = registerUser(unique("fan"), "secret1", "粉丝甲", uniqueMobile());
		int star = registerUser(unique("idol"), "secret1", "明星", uniqueMobile());
		follow(me, star);
		THttp.uid = me;
		GuanzhuActivity following = Robolectric.buildActivity(GuanzhuActivity.class).setup().get();
		ListView list = list(following);
		waitFor(() -> rows(list) == 1);
		// Data rows start at position 1, because position 0 is not a data row of this list.
		HashMap<?, ?> row = (HashMap<?, ?>) list.getItemAtPosition(1);
		assertEquals("明星", row.get("username"));

		// Lets the list lay out its rows so that the button inside a row can be found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Button button = (Button) list.findViewById(R.id.guanzhu);
		assertEquals("取消关注", button.getText().toString());
		button.performClick();
		// Once the button is back to the follow label, the server must no longer hold the follow
		// and the list must be empty.
		waitFor(() -> "关注".equals(button.getText().toString()));
		assertFalse(read(() -> server.following(me).contains(star)));
		assertEquals(0, rows(list));
	}

	@Test
	public void fansListsWhoFollowsMeAndEachRowButtonTogglesFollowingThatFan() throws Exception {
		int me = registerUser(unique("star"), "secret1", "被关注", uniqueMobile());
		int fan = registerUser(unique("fan"), "secret1", "粉丝乙", uniqueMobile());
		int second = registerUser(unique("fan"), "secret1", "粉丝丙", uniqueMobile());
		follow(fan, me);
		follow(second, me);
		THttp.uid = me;
		FensiActivity fans = Robolectric.buildActivity(FensiActivity.class).setup().get();
		ListView list = list(fans);
		waitFor(() -> rows(list) == 2);
		assertEquals("粉丝乙", ((HashMap<?, ?>) list.getItemAtPosition(1)).get("username"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children 1 and 2 are the two fan rows, matching item positions 1 and 2.
		Button button = (Button) list.getChildAt(1).findViewById(R.id.guanzhu);
		Button other = (Button) list.getChildAt(2).findViewById(R.id.guanzhu);
		assertEquals("关注", button.getText().toString());
		button.performClick();
		// The label is checked straight after the click with no wait, while the server state is
		// awaited afterwards.
		assertEquals("取消关注", button.getText().toString());
		other.performClick();
		assertEquals("取消关注", other.getText().toString());
		waitFor(() -> server.following(me).contains(fan) && server.following(me).contains(second));
		button.performClick();
		assertEquals("关注", button.getText().toString());
		waitFor(() -> !server.following(me).contains(fan));
		// Unfollowing one fan must leave that fan's own follow of me in place, and also my follow
		// of the other fan.
		assertTrue(read(() -> server.following(fan).contains(me) && server.following(me).contains(second)));
	}

	@Test
	public void myVideosListTheUploadedVideosAndATapOpensThatRowsDetails() throws Exception {
		int me = registerUser(unique("maker"), "secret1", "作者", uniqueMobile());
		post("http://www.liveapp.example/mobile/intolive.php", "uuid", String.valueOf(me),
				"videourl", "http://www.liveapp.example/upload/5_a.mp4", "subject", "视频甲", "check", "影视");
		String video = "http://www.liveapp.example/upload/6_b.mp4";
		String liveid = post("http://www.liveapp.example/mobile/intolive.php", "uuid", String.valueOf(me),
				"videourl", video, "subject", "视频乙", "check", "影视").getString("liveid");
		THttp.uid = me;
		MyvideoActivity mine = Robolectric.buildActivity(MyvideoActivity.class).setup().get();
		ListView list = list(mine);
		waitFor(() -> rows(list) == 2);
		HashMap<?, ?> row = (HashMap<?, ?>) list.getItemAtPosition(1);
		assertEquals("视频乙", row.get("title"));
		// A fresh upload is expected to show zero plays in the cishu field.
		assertEquals("0次播放", row.get("cishu"));

		// not the last row: the details get this row's own ids
		list.performItemClick(null, 1, 0);
		Intent details = nextStarted(mine);
		assertEquals(ZhiBoXiangQing.class.getName(), details.getComponent().getClassName());
		assertEquals(liveid, details.getStringExtra("liveid"));
		assertEquals(video, details.getStringExtra("video"));
		assertEquals(String.valueOf(me), details.getStringExtra("suid"));

		pull((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> rows(list) == 2 && !((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).isRefreshing());
		assertEquals("视频乙", ((HashMap<?, ?>) list.getItemAtPosition(1)).get("title"));
		// A successful refresh shows no toast at all.
		assertTrue(ShadowToast.shownToastCount() == 0);

		whileRequestsFail(() -> {
			pull((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list), false);
			// This screen shows its own error toast text, which differs from the one the grids
			// show.
			waitForToast("连接错误，获取数据异常!");
			assertFalse(((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).isRefreshing());
		});
	}
}
