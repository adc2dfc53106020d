package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchOpensGuideAndLaterLaunchHidesSplash() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Intent guide = nextStarted(first.get());
		assertEquals(GuideViewActivity.class.getName(), guide.getComponent().getClassName());
		first.pause().stop().destroy();

		ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = later.get();
		assertEquals(null, nextStarted(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mImage).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.GONE, main.findViewById(R.id.mImage).getVisibility());
	}
}
