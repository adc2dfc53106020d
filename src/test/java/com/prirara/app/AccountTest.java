/*
 * Drives the login, registration and forgotten-password screens through their views against the
 * StubServer. Each test first creates its own members with unique accounts and phone numbers, so
 * tests sharing the server don't collide. SMS codes are read back from the messages the server
 * recorded. forgetTls runs just before the step whose request must go over https.
 */
package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.prirara.app.tools.THttp;
import com.prirara.stub.StubServer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and the forgotten password, through their screens. */
public class AccountTest extends AppTestBase {

	/**
	 * Keeps the last matching message, so a number texted twice gives its newer code. The list is
	 * copied under the server lock because the server records messages while the test runs. If
	 * nothing matched, last stays null and reading its content throws.
	 */
	private static String smsCode(String mobile) {
		StubServer.Sms last = null;
		for (StubServer.Sms sms : read(() -> new ArrayList<>(server.sms))) {
			last = mobile.equals(sms.mobile) ? sms : last;
		}
		// Takes the shortest text between the message's fixed prefix and the next full-width stop.
		// assertTrue fails the test when the message has another shape.
		Matcher m = Pattern.compile("验证码是：(.+?)。").matcher(last.content);
		assertTrue(m.find());
		return m.group(1);
	}

	/**
	 * Builds a fresh LoginActivity on each call. click idles the main looper, so a toast from a
	 * local check is already shown on return, while a server answer still needs waitFor.
	 */
	private static LoginActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginUser, account);
		type(login, R.id.loginPassword, password);
		click(login, R.id.login);
		return login;
	}

	@Test
	public void loginChecksItsFieldsAndTheServerAndReturnsTheMember() throws Exception {
		String account = unique("login");
		int uid = registerUser(account, "secret1", "登录者", uniqueMobile());

		// The empty account and the one-space password are refused without the server, so their
		// toasts are read at once. The wrong password needs the server's answer.
		login("", "secret1");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(account, " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(account, "wrong1");
		waitForToast("用户名或密码错误");

		// Clearing the recorded paths here means the https check proves this login's request was
		// the one sent over https.
		forgetTls();
		LoginActivity login = login(account, "secret1");
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// the password goes over https
		assertTrue(read(() -> server.overTls.contains("/mobile/Login.php")));
		// Result code 1 is Activity.RESULT_FIRST_USER; the intent carries the name, uid and
		// picture as the server holds them, and credit "0" for a new member.
		assertEquals(1, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("登录者", result.getStringExtra("username"));
		assertEquals(uid, result.getIntExtra("uid", 0));
		assertEquals(read(() -> server.users.get(uid).tp), result.getStringExtra("pic"));
		assertEquals("0", result.getStringExtra("credit"));
		assertEquals(uid, THttp.uid);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals(account, saved.getString("USER_NAME", null));
		assertEquals("secret1", saved.getString("PASSWORD", null));
	}

	@Test
	public void registerSendsAnSmsCodeChecksItAndCreatesAMemberWhoCanLogIn() throws Exception {
		String known = uniqueMobile();
		registerUser(unique("known"), "secret1", "已注册", known);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.loginUser, known);
		click(register, R.id.login);
		waitForToast("手机已经注册，请更换手机!");
		assertEquals(View.GONE, register.findViewById(R.id.mTableRow).getVisibility());

		String mobile = uniqueMobile();
		type(register, R.id.loginUser, mobile);
		click(register, R.id.login);
		waitFor(() -> register.findViewById(R.id.mTableRow).getVisibility() == View.VISIBLE);
		waitFor(() -> server.sms.stream().anyMatch(s -> mobile.equals(s.mobile)));
		String code = smsCode(mobile);
		// The wrong code can never equal the real one: "000000", or "111111" when the real code is
		// "000000".
		type(register, R.id.loginUser2, "000000".equals(code) ? "111111" : "000000");
		click(register, R.id.login3);
		assertEquals("验证码填写不正确", ShadowToast.getTextOfLatestToast());
		// The right code paired with a different number is refused and nothing is started, so a
		// code only counts for the number it was sent to.
		type(register, R.id.loginUser2, code);
		// the code holds only for the number it was sent to
		type(register, R.id.loginUser, uniqueMobile());
		click(register, R.id.login3);
		assertEquals("验证码填写不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(register));
		type(register, R.id.loginUser, mobile);
		click(register, R.id.login3);
		Intent next = nextStarted(register);
		assertEquals(RegisterInforActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("phonenumber"));

		RegisterInforActivity infor = Robolectric.buildActivity(RegisterInforActivity.class, next).setup().get();
		String account = unique("new");
		// Each row holds account, password, confirmation, email and the expected toast, and breaks
		// one rule: a 3-character account, a 5-character password, a mismatched confirmation, a
		// malformed email, an empty email.
		String[][] rejected = {
				{ "abc", "secret1", "secret1", "a@b.cn", "用户名不能小于4个字符" },
				{ account, "12345", "12345", "a@b.cn", "密码长度应在6～15位！" },
				{ account, "secret1", "secret2", "a@b.cn", "两次密码输入不一致" },
				{ account, "secret1", "secret1", "not-an-email", "邮箱格式不正确" },
				{ account, "secret1", "secret1", "", "请输入邮箱号" } };
		for (String[] fields : rejected) {
			fill(infor, fields[0], fields[1], fields[2], fields[3], "新人");
			click(infor, R.id.login);
			assertEquals(fields[4], ShadowToast.getTextOfLatestToast());
		}
		fill(infor, account, "secret1", "secret1", "new@mail.example", "新人");
		forgetTls();
		click(infor, R.id.login);
		waitForToast("注册成功，请登录");
		assertTrue(read(() -> server.overTls.contains("/mobile/Register.php")));
		assertEquals(LoginActivity.class.getName(), nextStarted(infor).getComponent().getClassName());
		// The server stores the verified number with the new account.
		assertEquals(mobile, read(() -> server.byAccount(account).mobile));

		LoginActivity login = login(account, "secret1");
		waitFor(login::isFinishing);
		assertEquals("新人", shadowOf(login).getResultIntent().getStringExtra("username"));
	}

	private static void fill(RegisterInforActivity infor, String account, String password, String again, String email, String nickname) {
		type(infor, R.id.zhucezhanghao, account);
		type(infor, R.id.zhucemima, password);
		type(infor, R.id.querenmima, again);
		type(infor, R.id.youxiang, email);
		type(infor, R.id.nicheng, nickname);
	}

	@Test
	public void aTakenAccountAndAChineseAccountAreRefused() throws Exception {
		// A taken account and an account of Chinese characters are each refused; both toasts are
		// awaited.
		String account = unique("taken");
		registerUser(account, "secret1", "先来", uniqueMobile());
		RegisterInforActivity infor = Robolectric.buildActivity(RegisterInforActivity.class,
				new Intent().putExtra("phonenumber", uniqueMobile())).setup().get();
		fill(infor, account, "secret1", "secret1", "t@mail.example", "后到");
		click(infor, R.id.login);
		waitForToast("此用户已存在，请登录");
		fill(infor, "中文账号名", "secret1", "secret1", "t@mail.example", "后到");
		click(infor, R.id.login);
		waitForToast("请检查账号是否包含汉字");
	}

	@Test
	public void forgottenPasswordChangesItAfterTheSmsCode() throws Exception {
		String account = unique("forget");
		String mobile = uniqueMobile();
		registerUser(account, "oldpass1", "忘了", mobile);
		// A wrong code, then the right code with another number, leave the password area
		// INVISIBLE; only the texted number with its code shows it.
		MyForgetPasswordActivity forget = Robolectric.buildActivity(MyForgetPasswordActivity.class).setup().get();
		type(forget, R.id.logenuser, mobile);
		click(forget, R.id.login);
		waitFor(() -> server.sms.stream().anyMatch(s -> mobile.equals(s.mobile)));
		type(forget, R.id.yanzhengma, "wrong");
		click(forget, R.id.login2);
		assertEquals("验证码填写不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.yanzhengma, smsCode(mobile));
		type(forget, R.id.logenuser, uniqueMobile());
		click(forget, R.id.login2);
		assertEquals("验证码填写不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, forget.findViewById(R.id.mima).getVisibility());
		type(forget, R.id.logenuser, mobile);
		click(forget, R.id.login2);
		assertEquals(View.VISIBLE, forget.findViewById(R.id.mima).getVisibility());

		// Mismatched new passwords are refused locally. An unknown account is refused once the
		// server answers. The right account changes the password over https and opens
		// LoginActivity.
		type(forget, R.id.zhanghao, account);
		type(forget, R.id.xinmima, "newpass1");
		type(forget, R.id.querenxinmima, "newpass2");
		click(forget, R.id.querenmima);
		assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.zhanghao, "someone-else");
		type(forget, R.id.querenxinmima, "newpass1");
		click(forget, R.id.querenmima);
		waitForToast("请确认账户名正确");
		type(forget, R.id.zhanghao, account);
		forgetTls();
		click(forget, R.id.querenmima);
		waitForToast("新密码修改成功，请登录");
		assertTrue(read(() -> server.overTls.contains("/mobile/FindPass.php")));
		assertEquals(LoginActivity.class.getName(), nextStarted(forget).getComponent().getClassName());

		// After the change the old password fails and the new one logs in.
		login(account, "oldpass1");
		waitForToast("用户名或密码错误");
		LoginActivity login = login(account, "newpass1");
		waitFor(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}
}
