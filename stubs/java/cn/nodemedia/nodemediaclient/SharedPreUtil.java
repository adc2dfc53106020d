// Replacement for NodeMedia's settings helper (part of its demo client, not available here). It
// does the real work over the app's default SharedPreferences: a stored value, or the default when
// the key is absent. "playUrl", "pubUrl" and "bufferTime" are read through it.
package cn.nodemedia.nodemediaclient;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreUtil {
	public static Object get(Context context, String key, Object defaultValue) {
		Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
		return value != null ? value : defaultValue;
	}
}
