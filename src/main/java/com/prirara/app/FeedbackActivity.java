package com.prirara.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The opinion screen: it shows its layout, and the return key closes it.
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		findViewById(R.id.returnKey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected int layoutId() {
		return R.layout.activity_feedback;
	}
}
