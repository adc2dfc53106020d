// Stand-in for Umeng's update service (an outside service, not available here): it never finds an
// update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
