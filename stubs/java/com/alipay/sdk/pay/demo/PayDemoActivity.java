// Stand-in for the Alipay payment screen (a billing service, not available here). It shows the
// amount it was opened with and always answers unpaid: no payment is ever made.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PayDemoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView status = new TextView(this);
		status.setText("充值 " + getIntent().getStringExtra("balance") + " 元：未支付");
		setContentView(status);
		setResult(RESULT_CANCELED);
	}
}
