// Stand-in for the NodeMedia live player (a native RTMP decoder and renderer, not available here).
// It renders nothing: it keeps the settings it is given, logs the stream it is asked to play or stop, and
// tells the delegate that it is connecting (event 1000), as the real player does first.
package cn.nodemedia;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class LivePlayer {
	public interface LivePlayerDelegate {
		void onEventCallback(int event, String msg);
	}

	private static final String TAG = "LivePlayer";
	private static LivePlayerDelegate delegate;
	private static int bufferTime;

	public static void init(Context context) {
		delegate = null;
	}

	public static void setDelegate(LivePlayerDelegate playerDelegate) {
		delegate = playerDelegate;
	}

	public static void setUIVIew(SurfaceView surfaceView) {
	}

	public static void setBufferTime(int milliseconds) {
		bufferTime = milliseconds;
	}

	public static int startPlay(String rtmpUrl, String pageUrl, String swfUrl) {
		Log.i(TAG, "play " + rtmpUrl + " buffer " + bufferTime);
		if (delegate != null) {
			delegate.onEventCallback(1000, rtmpUrl);
		}
		return 0;
	}

	public static int stopPlay() {
		Log.i(TAG, "stop");
		return 0;
	}
}
