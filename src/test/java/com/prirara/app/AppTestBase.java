package com.prirara.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirara.app.tools.THttp;
import com.prirara.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server once, and gives the tests the user's ways to act and wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start();
		}
		THttp.uid = 0;
	}

	@After
	public void releaseImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (read(condition::getAsBoolean)) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the steps while every request fails (the server answers 500), then brings the server back. */
	protected static void whileRequestsFail(Runnable steps) throws Exception {
		server.stop();
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", StubServer.TLS_PORT), 50);
		tls.setHttpsConfigurator(new HttpsConfigurator(StubServer.tls()));
		HttpServer[] failing = { HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 50), tls };
		for (HttpServer each : failing) {
			each.createContext("/", exchange -> {
				exchange.sendResponseHeaders(500, 2);
				exchange.getResponseBody().write("{}".getBytes());
				exchange.close();
			});
			each.start();
		}
		try {
			steps.run();
		} finally {
			for (HttpServer each : failing) {
				each.stop(0);
			}
			server.listen();
		}
	}

	/** Runs the steps with no active network, as the app's connectivity check sees it, then brings it back. */
	protected static void whileOffline(Activity activity, Runnable steps) {
		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		try {
			steps.run();
		} finally {
			shadowOf(network).setActiveNetworkInfo(online);
		}
	}

	/** Forgets the paths asked for over https so far. */
	protected static void forgetTls() {
		read(() -> {
			server.overTls.clear();
			return null;
		});
	}

	/** Reads the server's state under its lock, as its handler changes it. */
	protected static <T> T read(Supplier<T> state) {
		synchronized (server) {
			return state.get();
		}
	}

	/** A list's rows, past its header and footer. */
	protected static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String unique(String prefix) {
		return prefix + serial.incrementAndGet();
	}

	/** A fresh phone number that the server does not know yet. */
	protected static String uniqueMobile() {
		return String.format("138%08d", serial.incrementAndGet());
	}

	/** Posts a form to the server as the app does, for arranging what a test starts from. */
	protected static JSONObject post(String url, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Registers a member through the server and returns its uid. */
	protected static int registerUser(String account, String password, String nickname, String mobile) throws Exception {
		post("http://www.appserver.example/mobile/Register.php", "usernameR", account, "passwordR", password,
				"emailR", account + "@mail.example", "sexR", "女", "mobileR", mobile, "nameR", nickname);
		return post("http://api.liveshow.example/mobile/Login.php", "username", account, "password", password).getInt("uid");
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the pull-to-refresh view down (a refresh) or up (the next page) and lets it go. */
	protected static void pull(PullToRefreshBase<? extends AbsListView> view, boolean up) {
		AbsListView list = view.getRefreshableView();
		// a list's loading header and footer can't be selected: aim at its first or last row
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		list.setSelection(up ? list.getCount() - 1 - footers : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		float step = up ? -50 : 50;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + step * 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
