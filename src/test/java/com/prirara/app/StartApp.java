package com.prirara.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the stand-in server comes up, MainActivity is launched as a user's first launch
 * does (the guide opens and is closed), the first page's lists load from the server, and the screen
 * is saved to target/start-screen.png. Run it with `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		if (read(() -> server.lives.isEmpty())) {
			int uid = registerUser(unique("host"), "secret1", "主播", uniqueMobile());
			post("http://www.livehost.example/mobile/CreateLive.php", "project", "第一场直播", "work", "身边", "myuid", String.valueOf(uid));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent guideIntent = shadowOf(main).getNextStartedActivity();
		if (guideIntent != null) {
			GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, guideIntent).setup().get();
			guide.findViewById(R.id.guideClose).performClick();
			shadowOf(main).receiveResult(guideIntent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		}
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_video_list)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		waitFor(() -> true);
		save(main, "target/start-screen.png");
	}

	static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
