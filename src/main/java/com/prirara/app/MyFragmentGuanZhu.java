/*
 * Displays the activity_my_fragment_guanzhu layout and attaches no listeners or data to it.
 */
package com.prirara.app;

import android.app.Activity;
import android.os.Bundle;

public class MyFragmentGuanZhu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fragment_guanzhu);
	}
}
