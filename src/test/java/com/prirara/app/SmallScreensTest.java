package com.prirara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The wallet, the about screen and its links, the opinion screen and the layout-only screens. */
public class SmallScreensTest extends AppTestBase {

	@Test
	public void walletChecksTheAmountAndOpensThePaymentWhichAnswersUnpaid() {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The first check is clicking with no amount entered at all.
		click(wallet, R.id.login);
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		// A non-digit amount and a negative amount get the same message.
		for (String bad : new String[] { "12a", "-50" }) {
			type(wallet, R.id.mEditText, bad);
			click(wallet, R.id.login);
			assertEquals("金额输入不正确", ShadowToast.getTextOfLatestToast());
		}
		// offline, the payment does not open
		type(wallet, R.id.mEditText, "5");
		// The amount 5 is valid here, so the network toast is the only thing that stops the
		// payment from starting.
		whileOffline(wallet, () -> {
			click(wallet, R.id.login);
			assertEquals("网络异常，请检查网络连接!", ShadowToast.getTextOfLatestToast());
			assertEquals(null, nextStarted(wallet));
		});
		// Back online, the same amount starts the payment screen and is passed along as the text
		// extra balance.
		click(wallet, R.id.login);
		Intent pay = nextStarted(wallet);
		assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5", pay.getStringExtra("balance"));

		PayDemoActivity payment = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertTrue(((TextView) ((android.view.ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0)).getText().toString()
				.contains("未支付"));
	}

	@Test
	public void aboutOpensBothLinksAndEachSimpleScreenClosesWithItsReturnKey() {
		CompanyProfileActivity about = Robolectric.buildActivity(CompanyProfileActivity.class).setup().get();
		click(about, R.id.weibo_sina);
		assertEquals(AboutUsShareWeiboActivity.class.getName(), nextStarted(about).getComponent().getClassName());
		click(about, R.id.tieba);
		assertEquals(AboutUsShareTiebaActivity.class.getName(), nextStarted(about).getComponent().getClassName());

		// Each screen is built fresh and alone, including the about screen again, and the only
		// check is that returnKey finishes it.
		for (Class<? extends Activity> screen : new Class[] { AboutUsShareWeiboActivity.class, AboutUsShareTiebaActivity.class,
				FeedbackActivity.class, CompanyProfileActivity.class }) {
			Activity opened = Robolectric.buildActivity(screen).setup().get();
			click(opened, R.id.returnKey);
			assertTrue(screen.getSimpleName(), opened.isFinishing());
		}
	}

	@Test
	public void layoutOnlyScreensOpen() {
		for (Class<? extends Activity> screen : new Class[] { VideoLiveLookingActivity.class, MyFragmentVideo.class,
				MyFragmentFenSi.class, MyFragmentGuanZhu.class }) {
			Activity opened = Robolectric.buildActivity(screen).setup().get();
			// These screens are checked only to inflate: the content view must exist and hold at
			// least one child.
			assertNotNull(opened.findViewById(android.R.id.content));
			assertTrue(((android.view.ViewGroup) opened.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
