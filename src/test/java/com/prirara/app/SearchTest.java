package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prirara.stub.StubServer;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	@Test
	public void aQueryListsMatchingLivesAndMembersWhichOpenTheirScreens() throws Exception {
		// A fresh word keeps members and lives that other tests left on the server from matching,
		// so each list can be expected to hold exactly one row.
		String word = unique("星");
		int uid = registerUser(unique("star"), "secret1", word + "主播", uniqueMobile());
		String liveid = post("http://www.livehost.example/mobile/CreateLive.php", "project", "今晚" + word, "work", "游戏",
				"myuid", String.valueOf(uid)).getString("liveid");
		StubServer.User member = read(() -> server.users.get(uid));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The spaces around the word must be dropped before the query is sent: the server matches
		// by substring, and the nickname word+主播 does not contain the padded text.
		type(search, R.id.mEditText, " " + word + " ");
		ListView lives = (ListView) search.findViewById(R.id.listview);
		ListView members = (ListView) search.findViewById(R.id.listviewMember);
		// the lists are told of the rows that the answer adds; the answer waits for the looper
		assertTrue(search.findViewById(R.id.searchBtn).performClick());
		// A one-element array lets the anonymous observer count, since an inner class can only
		// capture effectively final locals.
		int[] changes = new int[1];
		android.database.DataSetObserver observer = new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		};
		lives.getAdapter().registerDataSetObserver(observer);
		members.getAdapter().registerDataSetObserver(observer);
		// Both adapters share one observer, so two changes means each list was told once of its
		// new row.
		waitFor(() -> changes[0] == 2 && lives.getCount() == 1 && members.getCount() == 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.list).getVisibility());
		assertEquals("今晚" + word, ((HashMap<?, ?>) lives.getItemAtPosition(0)).get("subject"));

		// Position 0 is the single matching live; no view or id is needed for the click.
		lives.performItemClick(null, 0, 0);
		Intent details = nextStarted(search);
		assertEquals(ZhiBoXiangQing.class.getName(), details.getComponent().getClassName());
		assertEquals(liveid, details.getStringExtra("liveid"));
		assertEquals(String.valueOf(uid), details.getStringExtra("uid"));

		members.performItemClick(null, 0, 0);
		Intent page = nextStarted(search);
		assertEquals(GeRenFragment.class.getName(), page.getComponent().getClassName());
		assertEquals(String.valueOf(uid), page.getStringExtra("suid"));
		assertEquals(word + "主播", page.getStringExtra("username"));
		// The picture extra is compared with the member's stored tp, read from the server before
		// the screen opened, rather than with a literal.
		assertEquals(member.tp, page.getStringExtra("pic"));
	}

	@Test
	public void anEmptyQueryAndAQueryWithoutResultsToast() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Blank input is refused on the spot, so its toast can be read at once. The next query
		// goes to the server, whose reply comes later, hence waitForToast.
		type(search, R.id.mEditText, "   ");
		click(search, R.id.searchBtn);
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());

		type(search, R.id.mEditText, unique("nothing-matches-"));
		click(search, R.id.searchBtn);
		waitForToast("无搜索内容！");
		// With no rows the result area is left not visible, whether GONE or INVISIBLE.
		assertTrue(search.findViewById(R.id.list).getVisibility() != View.VISIBLE);
	}
}
