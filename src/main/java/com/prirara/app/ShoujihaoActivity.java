/*
 * Takes a number, checks its format, and posts it with the shared THttp.uid to the profile-edit
 * endpoint. The save itself, the result code 113 and closing the screen are left to
 * THttp.TSaveHandler, which receives this activity and the result intent. The return icon just
 * closes the screen.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShoujihaoActivity extends Activity {

	private ImageView imageView;
	private Button login;
	private String shoujihao;
	private EditText mEditText;
	private View.OnClickListener Tijiao = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimmed input goes through three checks in order: empty, then the pattern in
			// isMobileNO, then length.
			shoujihao = mEditText.getText().toString().trim();
			if ("".equals(shoujihao)) {
				Toast.makeText(ShoujihaoActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (isMobileNO(shoujihao)) {
				if (shoujihao.length() > 11) {
					Toast.makeText(ShoujihaoActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					ConnectivityManager cwjManager;
					cwjManager = (ConnectivityManager) getSystemService(
							ShoujihaoActivity.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
					// A missing or unavailable network shows a long toast, and nothing is posted.
					if (networkInfo != null && networkInfo.isAvailable()) { 
						THttp.TRequestParams params = new THttp.TRequestParams();
						// THttp.uid is a static value shared across screens and is sent as "uuid".
						params.put("uuid", THttp.uid);
						params.put("mobile", shoujihao);
						// The number is returned and the screen closes once the server has saved
						// it. The caller receives result code 113, with the number under
						// "shoujihao".
						Intent intent = new Intent();
						intent.putExtra("shoujihao", shoujihao);
						THttp.asyncPost("https://www.liveapp.example/mobile/EditMyInfo.php", params,
								new THttp.TSaveHandler(ShoujihaoActivity.this, 113, intent));
					} else {
						Toast.makeText(ShoujihaoActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(ShoujihaoActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	private View.OnClickListener mReturnKey = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShoujihaoActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_shoujihao);
		mEditText = (EditText) findViewById(R.id.mEditText);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(Tijiao);
		imageView = (ImageView) findViewById(R.id.returnKey);
		imageView.setOnClickListener(mReturnKey);

	}

	/**
	 * Matches exactly 11 digits: a 1, then one of 3, 5, 7 or 8, then nine more. For example
	 * "13812345678" matches, while "12812345678" and the 12-digit "138123456789" do not, because
	 * matches() needs the whole string to fit. Matching runs against the shoujihao field, which
	 * the click handler sets just before calling.
	 */
	public boolean isMobileNO(String mobiles) { 
		Pattern p = Pattern 
				.compile("[1][3578]\\d{9}"); 
		
		Matcher m = p.matcher(shoujihao);
		return m.matches(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shoujihao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed, and nothing else happens.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics session tracking, paired with onPause.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
