/*
 * Collects a top-up amount and checks that it is a plain decimal number and that a network is
 * available. It then passes the amount as the "balance" extra to the payment demo activity. The
 * submit listener is a field, so it exists before onCreate attaches it, and the back icon closes
 * the screen through onClick.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 我的钱包
 */
public class MyWalletActivity extends Activity implements OnClickListener {

	private EditText mEditText;
	private Button login;
	private String balance;
	private ImageView returnKey;
	private int requestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag is set before setContentView so the layout is drawn under
		// the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_my_wallet);
		mEditText = (EditText) findViewById(R.id.mEditText);
		login = (Button) findViewById(R.id.login);
		// Tijiao is built by a field initializer, so it already exists when onCreate runs.
		login.setOnClickListener(Tijiao);
		
		returnKey = (ImageView) findViewById(R.id.returnKey);
		returnKey.setOnClickListener(this);
	}

	/**
	 * 正则表达式判断充值金额是否合法
	 */
	private boolean ChongZhi(String chongzhi) {
		// Matches digits with an optional dot followed by more digits: "12" and "12.50" pass,
		// while "12." and ".5" fail. It tests the balance field, which the click handler assigns
		// just before calling.
		Pattern p = Pattern.compile("^\\d+(\\.\\d+)?$|^.{0}$");
		Matcher m = p.matcher(balance);
		return m.matches();
	}

	/**
	 * 提交充值金额
	 */
	private OnClickListener Tijiao = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimmed so that surrounding spaces neither count as input nor fail the pattern.
			balance = mEditText.getText().toString().trim();

			if ("".equals(balance)) {
				Toast.makeText(MyWalletActivity.this, "充值金额不能为空",
						Toast.LENGTH_LONG).show();
			} else if (!ChongZhi(balance)) {
				Toast.makeText(MyWalletActivity.this, "金额输入不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				// With no active network, or one that is not available, the handler stops here
				// before the payment screen starts.
				if (info == null || !info.isAvailable()) {
					Toast.makeText(MyWalletActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(MyWalletActivity.this, PayDemoActivity.class);
				// The amount is passed as the validated string, not as a parsed number.
				intent.putExtra("balance", balance);
				startActivity(intent);

			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnKey:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track the time this screen spends in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
