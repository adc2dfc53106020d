package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The first-launch guide. Closing it tells MainActivity, through the "result" extra, to start its
 * splash timer.
 */
public class GuideViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		findViewById(R.id.guideClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		Intent intent = new Intent();
		intent.putExtra("result", "guidePageClose");
		setResult(RESULT_OK, intent);
		finish();
	}
}
