/*
 * Shows the activity_video_live_looking layout and holds no state or logic of its own.
 */
package com.prirara.app;

import android.app.Activity;
import android.os.Bundle;

public class VideoLiveLookingActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_live_looking);
	}

}
