// Stand-in for Umeng analytics (an outside analytics service, not available here): it only records
// what the app reports, so the screens that call it run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static String profile;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
		profile = id;
	}

	public static void onProfileSignOff() {
		profile = null;
	}

	public static void updateOnlineConfig(Context context) {
	}
}
