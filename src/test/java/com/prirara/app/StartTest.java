/*
 * Covers MainActivity's start. A first launch opens the guide, and closing the guide lets the
 * splash end. A later launch skips the guide and ends its splash between five and seven seconds.
 * The bottom bar switches pages, the big image opens the announcement, and one back press only
 * warns.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchOpensTheGuideWhoseCloseStartsTheSplashTimer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent guideIntent = nextStarted(main);
		assertEquals(GuideViewActivity.class.getName(), guideIntent.getComponent().getClassName());

		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, guideIntent).setup().get();
		click(guide, R.id.guideClose);
		// The guide answers through its result intent, with the extra result set to
		// guidePageClose.
		assertEquals("guidePageClose", shadowOf(guide).getResultIntent().getStringExtra("result"));
		// The two activities are built separately, so the test hands the guide's result to main
		// itself.
		shadowOf(main).receiveResult(guideIntent, Activity.RESULT_OK, shadowOf(guide).getResultIntent());
		// Seven seconds of main-looper time lets the splash run out, so the splash image is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.GONE, main.findViewById(R.id.mImage).getVisibility());
	}

	@Test
	public void laterLaunchShowsTheSplashForSixSecondsAndTheBottomBarSwitchesPages() {
		// This first MainActivity only uses up the first launch, and its guide is never opened;
		// the second launch then starts no guide.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(GuideViewActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(nextStarted(main));
		// At five seconds the splash is still shown, and by seven it has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mImage).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// tv9 selects page 1 and gives tvText the selected colour; zhibo returns the pager to page
		// 0.
		click(main, R.id.tv9);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.bottom_text_true), ((TextView) main.findViewById(R.id.tvText)).getCurrentTextColor());
		click(main, R.id.zhibo);
		assertEquals(0, pager.getCurrentItem());

		click(main, R.id.bigImg);
		assertEquals(AnnounceActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// A single back press only warns, and the activity keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
