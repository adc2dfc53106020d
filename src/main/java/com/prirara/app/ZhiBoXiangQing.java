package com.prirara.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

/**
 * Live or video details: NinePointFragment fills the screen and its video area plays the "video"
 * extra.
 */
public class ZhiBoXiangQing extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_bo_xiang_qing);
		String video = getIntent().getStringExtra("video");
		if (video != null && !"".equals(video)) {
			VideoView videoView = (VideoView) findViewById(R.id.surface_view);
			videoView.setVideoURI(Uri.parse(video));
			videoView.start();
		}
	}
}
