/*
 * Tests the broadcast preparation screen, the local video upload and the live broadcast screen.
 * The gallery and cropper are played by feeding results into the activity, with the Videos
 * provider answering the video query. Server effects are checked through the StubServer's lives.
 * Publishing and preview stops are checked through the "LivePublisher" log, which builds up over a
 * test, so later counts include earlier entries.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prirara.app.tools.THttp;
import com.prirara.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Preparing a broadcast, uploading a local video and broadcasting. */
public class BroadcastTest extends AppTestBase {

	/** The gallery's answer for a picked video: its file path. */
	public static class Videos extends ContentProvider {
		/**
		 * Set by a test before the provider is registered; every query returns it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection and selection, and returns one row whose DATA column is
			// path, which the app reads as the picked file's location.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sets THttp.uid directly, standing for a logged-in member without going through
	 * LoginActivity.
	 */
	private static int loggedIn(String nickname) throws Exception {
		int uid = registerUser(unique("caster"), "secret1", nickname, uniqueMobile());
		THttp.uid = uid;
		return uid;
	}

	/** Picks a cover from the album and answers the crop with a picture, as the gallery and cropper do. */
	private static void chooseCover(AnnounceActivity announce, int addPhoto) {
		// The dialog's getPicture button starts an ACTION_PICK. Answering it with an image uri
		// makes the screen start a crop. That crop is answered with an 80x50 bitmap of one color
		// in the "data" extra.
		click(announce, addPhoto);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().getDecorView().findViewById(R.id.getPicture).performClick();
		Intent pick = nextStarted(announce);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(announce).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = nextStarted(announce);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		shadowOf(announce).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void goingLiveNeedsALoginAndATitleThenOpensTheBroadcastWithTheCategory() throws Exception {
		AnnounceActivity announce = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
		// With THttp.uid still 0 from AppTestBase, going live shows a login prompt and starts
		// LoginActivity.
		click(announce, R.id.recorder_control);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(announce).getComponent().getClassName());

		loggedIn("开播者");
		click(announce, R.id.recorder_control);
		assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());

		// Choosing announceDouBi turns its text white and shenBianText gray. Its category is what
		// the live intent carries.
		click(announce, R.id.announceDouBi);
		assertEquals(announce.getResources().getColor(R.color.white_text), ((TextView) announce.findViewById(R.id.douBiText)).getCurrentTextColor());
		assertEquals(announce.getResources().getColor(R.color.gray_text), ((TextView) announce.findViewById(R.id.shenBianText)).getCurrentTextColor());
		type(announce, R.id.titleContent, "今晚逗你");
		click(announce, R.id.recorder_control);
		Intent live = nextStarted(announce);
		assertEquals(AnnounceVideoLiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("今晚逗你", live.getStringExtra("title"));
		assertEquals("逗比", live.getStringExtra("category"));
		// No cover was chosen, so "ifShow" is false; the later test with a cover expects true.
		assertFalse(live.getBooleanExtra("ifShow", true));
		assertTrue(announce.isFinishing());
	}

	@Test
	public void theLivePageTakesACoverSharesAndShowsTheLocation() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// A last known GPS fix of 31.2, 121.5 is shown as "31.2,121.5" once the screen reads it.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AnnounceActivity announce = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
		waitFor(() -> "31.2,121.5".equals(text(announce.getWindow().getDecorView(), R.id.locationText)));

		click(announce, R.id.weiXinLayout);
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(announce).getAction());

		// The cropped cover becomes visible and is written to image.jpg in external storage.
		chooseCover(announce, R.id.nowAddPhoto);
		assertEquals(View.VISIBLE, announce.findViewById(R.id.cover).getVisibility());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "image.jpg").length() > 0);
		loggedIn("有封面");
		type(announce, R.id.titleContent, "有封面的直播");
		click(announce, R.id.recorder_control);
		assertTrue(nextStarted(announce).getBooleanExtra("ifShow", false));
	}

	@Test
	public void aPickedLocalVideoUploadsWithProgressAndIsStoredWithItsCoverTitleAndCategory() throws Exception {
		int uid = loggedIn("上传者");
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		// A 64 KiB file of one repeated byte, so the upload can be checked by length alone.
		byte[] bytes = new byte[64 * 1024];
		Arrays.fill(bytes, (byte) 7);
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(bytes);
		}
		Videos.path = clip.getPath();
		// Registers Videos under the "videos.test" authority that the picked-video uri names.
		Robolectric.setupContentProvider(Videos.class, "videos.test");

		AnnounceActivity announce = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
		click(announce, R.id.localLayout);
		click(announce, R.id.localYingShi);
		type(announce, R.id.LocalTitleContent, "本地影片");
		chooseCover(announce, R.id.localAddPhoto);
		assertEquals(View.VISIBLE, announce.findViewById(R.id.localCover).getVisibility());
		// a failed upload gives the button back: the next tap picks a video again
		click(announce, R.id.uploadBtn);
		Intent failed = nextStarted(announce);
		// Delivering the pick while every request gets 500 shows the failure toast and leaves the
		// progress bar INVISIBLE.
		whileRequestsFail(() -> {
			shadowOf(announce).receiveResult(failed, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos.test/1")));
			waitForToast("网络异常，上传失败!");
		});
		assertEquals(View.INVISIBLE, announce.findViewById(R.id.progressBar).getVisibility());
		click(announce, R.id.uploadBtn);
		Intent pick = nextStarted(announce);
		// The second pick asks MediaStore's external video uri; its answer again points at the
		// test provider.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(announce).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos.test/1")));

		waitFor(() -> server.lives.values().stream().anyMatch(l -> l.uid == uid));
		waitForToast("视频上传成功");
		// The upload logs its progress under this tag at least once.
		assertTrue(ShadowLog.getLogsForTag("上传 Progress>>>>>").size() > 0);
		StubServer.Live video = read(() -> server.lives.values().stream().filter(l -> l.uid == uid).findFirst().get());
		assertEquals("本地影片", video.subject);
		assertEquals("影视", video.work);
		// The stored live has the typed title as subject, the localYingShi category as work, and
		// an uploaded cover path. Its video url serves back all 64 KiB.
		assertTrue(video.pic.contains("/uploadimg/"));
		assertEquals(bytes.length, new URL(video.video).openStream().readAllBytes().length);
	}

	@Test
	public void broadcastingCreatesTheLivePublishesItAndClosingDeletesIt() throws Exception {
		int uid = loggedIn("直播者");
		// A real JPEG at image.jpg serves as the cover that the broadcast uploads.
		File cover = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnounceVideoLiveActivity.class)
				.putExtra("title", "深夜游戏").putExtra("category", "游戏").putExtra("ifShow", true);
		ActivityController<AnnounceVideoLiveActivity> controller = Robolectric.buildActivity(AnnounceVideoLiveActivity.class, intent).setup();
		AnnounceVideoLiveActivity live = controller.get();
		// The broadcast screen fetches the member and shows the nickname before recording starts.
		waitFor(() -> "直播者".equals(text(live.getWindow().getDecorView(), R.id.myName)));

		click(live, R.id.startRecord);
		// Waits until the live exists with an uploaded cover, which means both the creation and
		// the cover upload have finished.
		waitFor(() -> server.lives.values().stream().anyMatch(l -> l.uid == uid && l.pic.contains("/uploadimg/")));
		StubServer.Live created = read(() -> server.lives.values().stream().filter(l -> l.uid == uid).findFirst().get());
		assertEquals("深夜游戏", created.subject);
		assertEquals("游戏", created.work);
		// The publish url ends in "zhiboapp" followed by liveid and then uid; liveid 5 and uid 12
		// give a path ending "zhiboapp512".
		assertTrue(ShadowLog.getLogsForTag("LivePublisher").stream()
				.anyMatch(l -> l.msg.equals("publish rtmp://203.0.113.10:1935/live/zhiboapp" + created.liveid + uid)));
		assertEquals(View.VISIBLE, live.findViewById(R.id.zhiboTime).getVisibility());
		// The new live shows up in search by its subject, first in its category's hot list, and
		// first in the general list.
		assertEquals("深夜游戏", post("http://www.liveapp.example/mobile/Search.php", "findit", "深夜游戏").getJSONArray("live")
				.getJSONObject(0).getString("subject"));
		assertEquals(String.valueOf(created.liveid), post("http://www.zhibo.example/mobile/HotIndex.php", "work", "游戏", "page", "1")
				.getJSONArray("lives").getJSONObject(0).getString("liveid"));
		assertEquals(String.valueOf(created.liveid), post("http://www.live-app.example/mobile/LiveMore.php", "list_index", "1",
				"scount", "10").getJSONArray("lives").getJSONObject(0).getString("liveid"));

		click(live, R.id.closeBtn);
		assertTrue(live.isFinishing());
		// Closing and destroying deletes the live on the server and stops the preview once.
		controller.pause().stop().destroy();
		waitFor(() -> !server.lives.containsKey(created.liveid));
		assertEquals(1, ShadowLog.getLogsForTag("LivePublisher").stream().filter(l -> l.msg.equals("preview stopped")).count());

		// With "pubUrl" saved in the default preferences, the second broadcast publishes to that
		// url instead of one built from liveid and uid.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pubUrl", "rtmp://127.0.0.1:1935/live/mine").commit();
		ActivityController<AnnounceVideoLiveActivity> secondLive = Robolectric.buildActivity(AnnounceVideoLiveActivity.class, intent).setup();
		AnnounceVideoLiveActivity again = secondLive.get();
		// without its cover file, the cover upload tells so and sends nothing
		assertTrue(cover.delete());
		click(again, R.id.startRecord);
		waitFor(() -> ShadowLog.getLogsForTag("LivePublisher").stream().anyMatch(l -> l.msg.equals("publish rtmp://127.0.0.1:1935/live/mine")));
		waitForToast("封面上传失败!");

		// The back key is consumed and finishes the screen like the close button.
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(again.isFinishing());
		secondLive.pause().stop().destroy();
		// Two stops in total: one from each broadcast, since the log keeps the first one's entry.
		assertEquals(2, ShadowLog.getLogsForTag("LivePublisher").stream().filter(l -> l.msg.equals("preview stopped")).count());
	}
}
