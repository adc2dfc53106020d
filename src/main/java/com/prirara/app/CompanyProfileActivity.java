/*
 * Shows a static profile page with a translucent status bar. Two text links each start their own
 * share activity through an explicit intent, and the return icon closes the page. Resume and pause
 * are reported to MobclickAgent.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class CompanyProfileActivity extends Activity implements View.OnClickListener{
	private TextView weibo_sina = null;
	private TextView tieba = null;
	private ImageView returnKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent flag is added before setContentView so the layout is drawn under the
		// status bar from the start.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_company_profile);
		weibo_sina = (TextView) findViewById(R.id.weibo_sina);
		tieba = (TextView) findViewById(R.id.tieba);
		returnKey = (ImageView) findViewById(R.id.returnKey);
		weibo_sina.setOnClickListener(new TextViewListener1());
		tieba.setOnClickListener(new TextViewListener2());
		returnKey.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only returnKey uses this listener, so the switch has a single case.
		switch (v.getId()) {
		case R.id.returnKey:
			 finish();
		}

	}

	/**
	 * Each link gets its own inner listener class rather than going through the activity's
	 * onClick.
	 */
	class TextViewListener1 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CompanyProfileActivity.this, AboutUsShareWeiboActivity.class);
			startActivity(intent);
		}
	}

	class TextViewListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CompanyProfileActivity.this, AboutUsShareTiebaActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
