// Stand-in for Umeng analytics (an outside analytics service, not available here): it sends and
// keeps nothing, so the screens that call it run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
	}

	public static void onProfileSignOff() {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
