/*
 * Tests the personal info screen PerInformActivity and its edit screens. Each edit is opened from
 * an entry on the info screen and fed invalid inputs, which must toast and keep it open. It is
 * then tried offline and with failing requests, and finally saved. The result code and extra it
 * finishes with are handed back to the info screen, which must show the new value, and the stub
 * server's user record must hold it. Other checks cover logout and replacing the avatar through an
 * album pick and crop.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.prirara.app.tools.THttp;
import com.prirara.stub.StubServer;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalInfoTest extends AppTestBase {

	/**
	 * The info screen under test. Each test sets it before calling edit(), and edit() starts every
	 * edit screen from it.
	 */
	private PerInformActivity info;

	/** Opens the edit screen from its entry, checks that each bad input toasts, then saves the good one. */
	private <T extends Activity> void edit(int entry, Class<T> screen, String[][] bad, String good, int code, String extra,
			Supplier<String> stored, int field) throws Exception {
		click(info, entry);
		Intent intent = nextStarted(info);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T edit = Robolectric.buildActivity(screen, intent).setup().get();
		// Each bad entry pairs an input with the toast it must raise, for example {"me@",
		// "邮箱格式不正确"} on the email screen.
		for (String[] input : bad) {
			type(edit, R.id.mEditText, input[0]);
			click(edit, R.id.login);
			assertEquals(input[1], ShadowToast.getTextOfLatestToast());
			assertFalse(edit.isFinishing());
		}
		type(edit, R.id.mEditText, good);
		// offline or on a failed request the screen stays, and hands back nothing
		whileOffline(edit, () -> {
			click(edit, R.id.login);
			assertEquals("网络异常，请检查网络连接!", ShadowToast.getTextOfLatestToast());
		});
		whileRequestsFail(() -> {
			click(edit, R.id.login);
			waitForToast("网络错误，连接异常!");
		});
		assertFalse(edit.isFinishing());
		click(edit, R.id.login);
		waitFor(edit::isFinishing);
		// Each edit finishes with its own result code (111 to 114) and carries the new value under
		// its own extra key.
		assertEquals(code, shadowOf(edit).getResultCode());
		assertEquals(good, shadowOf(edit).getResultIntent().getStringExtra(extra));
		// stored reads a field of the user object taken from the server, and it is polled until
		// the save shows there.
		waitFor(() -> good.equals(stored.get()));
		// The result is handed to the info screen by hand, since Robolectric does not route it
		// between separately built activities.
		shadowOf(info).receiveResult(intent, code, shadowOf(edit).getResultIntent());
		assertEquals(good, text(info.getWindow().getDecorView(), field));
	}

	@Test
	public void theProfileShowsMyInfoEachEditIsCheckedStoredAndHandedBackAndLogoutClears() throws Exception {
		String mobile = uniqueMobile();
		int uid = registerUser(unique("info"), "secret1", "资料", mobile);
		StubServer.User user = read(() -> server.users.get(uid));
		THttp.uid = uid;
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", user.account).commit();
		info = Robolectric.buildActivity(PerInformActivity.class).setup().get();
		waitFor(() -> "资料".equals(text(info.getWindow().getDecorView(), R.id.ncname)));
		assertEquals(user.email, text(info.getWindow().getDecorView(), R.id.yxname));
		assertEquals(mobile, text(info.getWindow().getDecorView(), R.id.sjhname));
		// A new account's balance is expected to show as 0 followed by the unit.
		assertEquals("0元", text(info.getWindow().getDecorView(), R.id.yename));

		edit(R.id.nc, NichengActivity.class, new String[][] { { "  ", "昵称不能为空" } }, "新昵称", 111, "nicheng",
				() -> user.nickname, R.id.ncname);
		edit(R.id.yx, YouxiangActivity.class, new String[][] { { "", "邮箱号不能为空" }, { "me@", "邮箱格式不正确" } },
				"me@mail.test", 112, "youxiang", () -> user.email, R.id.yxname);
		// Clearing the TLS record first lets the check after the phone edit tie EditMyInfo.php to
		// that edit.
		forgetTls();
		edit(R.id.sjh, ShoujihaoActivity.class, new String[][] { { "", "手机号不能为空" }, { "12812345678", "手机号格式不正确" } },
				"13912345678", 113, "shoujihao", () -> user.mobile, R.id.sjhname);
		assertTrue(read(() -> server.overTls.contains("/mobile/EditMyInfo.php")));
		edit(R.id.qiuqiu, QqActivity.class, new String[][] { { "", "号码不能为空" }, { "1234", "QQ号格式不正确" } },
				"123456", 114, "qq", () -> user.qq, R.id.qqname);

		click(info, R.id.zfb);
		Intent alipayIntent = nextStarted(info);
		ZhifubaoActivity alipay = Robolectric.buildActivity(ZhifubaoActivity.class, alipayIntent).setup().get();
		// The account is checked before the name. A non-matching account is refused first, and a
		// phone-number-shaped one gets through to the name check.
		type(alipay, R.id.mEditText, "not-an-account");
		click(alipay, R.id.login);
		assertEquals("支付宝格式不正确", ShadowToast.getTextOfLatestToast());
		type(alipay, R.id.mEditText, "13912345678");
		click(alipay, R.id.login);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(alipay, R.id.zfbname, "张三");
		forgetTls();
		whileRequestsFail(() -> {
			click(alipay, R.id.login);
			waitForToast("网络错误，连接异常!");
		});
		assertFalse(alipay.isFinishing());
		click(alipay, R.id.login);
		waitFor(alipay::isFinishing);
		// Unlike the other edits, this result is not handed back to the info screen; only the code
		// and the server fields are checked.
		assertEquals(115, shadowOf(alipay).getResultCode());
		waitFor(() -> "张三".equals(user.realname) && "13912345678".equals(user.alipay));
		assertTrue(read(() -> server.overTls.contains("/mobile/EditMyInfo.php")));

		click(info, R.id.tuichu);
		assertTrue(info.isFinishing());
		assertEquals(0, THttp.uid);
		assertEquals(0, shadowOf(info).getResultCode());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void anAlbumPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
		int uid = registerUser(unique("face"), "secret1", "换头像", uniqueMobile());
		StubServer.User user = read(() -> server.users.get(uid));
		String before = user.tp;
		THttp.uid = uid;
		info = Robolectric.buildActivity(PerInformActivity.class).setup().get();
		click(info, R.id.permaintx);
		// The dialog's negative button starts the album pick, and idling the looper lets that pick
		// intent be started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a picked image URI makes the screen start a crop request, which asks for a
		// 500-pixel output width.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		Intent crop = nextStarted(info);
		assertEquals(500, crop.getIntExtra("outputX", 0));
		Bitmap face = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xFFCC3333);
		// The crop result carries a 60×60 bitmap under data, which the screen uploads. The server
		// then stores the avatar under a path built from the uid.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		waitForToast("上传成功!");
		assertTrue(user.tp.contains("/center/data/avatar/" + uid + "_avatar_middle.jpg"));
		assertFalse(before.equals(user.tp));
	}
}
