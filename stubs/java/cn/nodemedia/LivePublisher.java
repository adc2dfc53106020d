// Stand-in for the NodeMedia live publisher (camera, encoder and RTMP sender, not available here).
// It captures and sends nothing: it keeps the settings it is given, logs each preview and publish
// step and tells the delegate, with the real publisher's event numbers (2000 connecting, 2004
// ended).
package cn.nodemedia;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class LivePublisher {
	public interface LivePublishDelegate {
		void onEventCallback(int event, String msg);
	}

	private static final String TAG = "LivePublisher";
	private static LivePublishDelegate delegate;
	private static boolean flash;
	private static String publishing;

	public static void init(Context context) {
		delegate = null;
		publishing = null;
	}

	public static void setDelegate(LivePublishDelegate publishDelegate) {
		delegate = publishDelegate;
	}

	public static void setAudioParam(int sampleRate, int channels) {
		Log.i(TAG, "audio " + sampleRate + "Hz x" + channels);
	}

	public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
		Log.i(TAG, "video " + width + "x" + height + " " + fps + "fps " + bitrate + "bps");
	}

	public static void setDenoiseEnable(boolean enable) {
	}

	public static int startPreview(SurfaceView view, int rotation, int cameraId) {
		Log.i(TAG, "preview camera " + cameraId);
		return 0;
	}

	public static void setCameraOrientation(int rotation) {
	}

	public static void setVideoOrientation(int orientation) {
	}

	public static int stopPreview() {
		Log.i(TAG, "preview stopped");
		return 0;
	}

	public static int switchCamera() {
		Log.i(TAG, "camera switched");
		return 0;
	}

	public static int setFlashEnable(boolean enable) {
		flash = enable;
		return flash ? 1 : 0;
	}

	public static int startPublish(String rtmpUrl) {
		publishing = rtmpUrl;
		Log.i(TAG, "publish " + rtmpUrl);
		event(2000, rtmpUrl);
		return 0;
	}

	public static int stopPublish() {
		if (publishing != null) {
			Log.i(TAG, "publish stopped " + publishing);
			event(2004, publishing);
			publishing = null;
		}
		return 0;
	}

	private static void event(int id, String msg) {
		if (delegate != null) {
			delegate.onEventCallback(id, msg);
		}
	}
}
