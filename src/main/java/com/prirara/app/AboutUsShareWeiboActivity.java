package com.prirara.app;

/**
 * A link of the profile screen: it shows its layout, and the return key closes it.
 */
public class AboutUsShareWeiboActivity extends FeedbackActivity {

	@Override
	protected int layoutId() {
		return R.layout.activity_about_us_share_weibo;
	}
}
