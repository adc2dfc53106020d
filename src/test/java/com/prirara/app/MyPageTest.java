/*
 * Checks the personal entries on MainActivity. With saved credentials in the user preferences, the
 * app logs in at startup and the gated entries open their screens. Logged out, those entries open
 * LoginActivity until a login result is handed back to MainActivity.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirara.app.tools.THttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyPageTest extends AppTestBase {

	/**
	 * Clicks entry and returns the short class name of the activity it started. That name is
	 * relative to the app package, so it begins with a dot.
	 */
	private static String opened(Activity main, int entry) {
		click(main, entry);
		return nextStarted(main).getComponent().getShortClassName();
	}

	@Test
	public void savedCredentialsLogInByThemselvesAndOpenTheGatedEntries() throws Exception {
		String account = unique("mine");
		int uid = registerUser(account, "secret1", "自动登录", uniqueMobile());
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", account).putString("PASSWORD", "secret1").commit();
		forgetTls();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the intent MainActivity starts during setup, so each opened() call sees only the
		// start its own click caused.
		nextStarted(main);
		waitFor(() -> THttp.uid == uid);
		// The startup login is expected to go over TLS. Clearing the TLS record just before launch
		// ties this entry to that login.
		assertTrue(read(() -> server.overTls.contains("/mobile/Login.php")));
		assertEquals("自动登录", text(main.getWindow().getDecorView(), R.id.yonghuming));
		assertEquals("0", text(main.getWindow().getDecorView(), R.id.syccounts));
		assertEquals(View.GONE, main.findViewById(R.id.dianjidenglu).getVisibility());

		assertEquals(".PerInformActivity", opened(main, R.id.loginLayout));
		assertEquals(".GuanzhuActivity", opened(main, R.id.guanZhu));
		assertEquals(".FensiActivity", opened(main, R.id.fenSi));
		assertEquals(".MyvideoActivity", opened(main, R.id.myVieos));
		assertEquals(".CompanyProfileActivity", opened(main, R.id.aboutUs));
		assertEquals(".FeedbackActivity", opened(main, R.id.mOpinion));
	}

	@Test
	public void loggedOutTheEntriesOpenLoginWhoseResultShowsTheMember() throws Exception {
		String account = unique("later");
		int uid = registerUser(account, "secret1", "后登录", uniqueMobile());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		nextStarted(main);
		assertEquals(".LoginActivity", opened(main, R.id.guanZhu));
		assertEquals(".LoginActivity", opened(main, R.id.fenSi));
		assertEquals(".LoginActivity", opened(main, R.id.myVieos));
		// aboutUs stays open to logged-out users, unlike the three gated entries above it.
		assertEquals(".CompanyProfileActivity", opened(main, R.id.aboutUs));

		click(main, R.id.loginLayout);
		Intent loginIntent = nextStarted(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		type(login, R.id.loginUser, account);
		type(login, R.id.loginPassword, "secret1");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		// Robolectric does not pass results between separately built activities, so the login's
		// result code and intent are handed to MainActivity by hand.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("后登录", text(main.getWindow().getDecorView(), R.id.yonghuming));
		waitFor(() -> "0".equals(text(main.getWindow().getDecorView(), R.id.syccounts)));
		assertEquals(uid, THttp.uid);
		assertEquals(".GuanzhuActivity", opened(main, R.id.guanZhu));
	}
}
