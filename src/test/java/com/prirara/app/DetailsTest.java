/*
 * Launches the details screen with a uid, live id and video URL in its intent. It then checks that
 * the video view was given that exact URL and is playing, that the podcast tab moves the pager to
 * page 1 and colours its underline, and that the gift button shows a BottomPopMenu popup.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTestBase {

	@Test
	public void detailsPlayTheVideoSwitchTabsAndOpenTheGiftMenu() {
		String video = "http://www.liveapp.example/upload/1_clip.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiBoXiangQing.class)
				.putExtra("uid", "5").putExtra("liveid", "3").putExtra("video", video);
		ZhiBoXiangQing details = Robolectric.buildActivity(ZhiBoXiangQing.class, intent).setup().get();
		VideoView videoView = (VideoView) details.findViewById(R.id.surface_view);
		// The shadow reports the URI the screen handed to the VideoView, so this checks that the
		// intent extra reached the player unchanged.
		assertEquals(video, shadowOf(videoView).getVideoURIString());
		assertTrue(videoView.isPlaying());

		click(details, R.id.podcast);
		assertEquals(1, ((ViewPager) details.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(details.getResources().getColor(R.color.color_textview_true),
				((ColorDrawable) details.findViewById(R.id.podcastLine).getBackground()).getColor());

		click(details, R.id.comment);
		click(details, R.id.mygift);
		// Robolectric records the most recently shown PopupWindow on the application shadow, and
		// the gift menu is expected to be that one.
		PopupWindow gifts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(gifts instanceof com.prirara.app.zhiboliu.BottomPopMenu);
		assertTrue(gifts.isShowing());
	}
}
