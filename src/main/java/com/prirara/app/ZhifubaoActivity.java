/*
 * Collects a payment account (an email address or mobile number) and the holder's real name and
 * validates them in turn. When a network is available, it posts both with the device's uuid to the
 * profile-edit endpoint. The response goes to THttp.TSaveHandler with request code 115 and an
 * intent carrying the account under the zhifubao key. The back icon simply closes the screen.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Context;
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

public class ZhifubaoActivity extends Activity {
	private Button login;
	private EditText mEditText,zfbname;
	private ImageView imageView;
	private String zhifubaohaoma,zhifubaoname;
	
	private View.OnClickListener Tijiao = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		zhifubaohaoma=mEditText.getText().toString().trim();
		zhifubaoname=zfbname.getText().toString().trim();
		// Fields are checked in order: account empty, account format, then name empty; the first
		// failure shows a toast and nothing is sent.
		if("".equals(zhifubaohaoma)){
			Toast.makeText(ZhifubaoActivity.this, "支付宝账号不能为空", Toast.LENGTH_LONG).show();
		}else if(!ZhiFuBo(zhifubaohaoma)){
			Toast.makeText(ZhifubaoActivity.this, "支付宝格式不正确", Toast.LENGTH_SHORT).show();
		}else if("".equals(zhifubaoname)){
			Toast.makeText(ZhifubaoActivity.this, "姓名不能为空", Toast.LENGTH_LONG).show();
		}else{
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		       NetworkInfo info = cwjManager.getActiveNetworkInfo();
		       // With no active or available network nothing is posted and the entered values stay
		       // on screen.
		       if (info != null && info.isAvailable()) {
		    	   THttp.TRequestParams params = new THttp.TRequestParams();
		    	   params.put("uuid", THttp.uid);
		    	   params.put("alipay", zhifubaohaoma);
		    	   params.put("realname", zhifubaoname);
		    	   // the account is handed back and the screen closes once the server has saved it
		    	   Intent intent=new Intent();
		    	   intent.putExtra("zhifubao", zhifubaohaoma);
		    	   THttp.asyncPost("https://www.live-app.example/mobile/EditMyInfo.php", params, new THttp.TSaveHandler(ZhifubaoActivity.this, 115, intent));
		       }else{
		    	   Toast.makeText(ZhifubaoActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
		       }
		}
	}
};

private View.OnClickListener mReturnKey = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		finish();
	}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // A translucent status bar lets the layout draw beneath it.
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_zhifubao);
		 
		mEditText=(EditText) findViewById(R.id.mEditText); //账号
		zfbname=(EditText) findViewById(R.id.zfbname); //姓名
		login=(Button) findViewById(R.id.login); //确定
		login.setOnClickListener(Tijiao);
		imageView=(ImageView) findViewById(R.id.returnKey); //返回
		imageView.setOnClickListener(mReturnKey);
	}
	
	//支付宝账号须为邮箱或手机号
	private boolean ZhiFuBo(String zhifubo) {

		 // Either alternative must match the whole string. The second accepts 11 digits starting
		 // with 1 and then 3, 5, 7 or 8: 13812345678 passes, 14812345678 fails on its second
		 // digit, and 1381234567 fails with only 10 digits.
		 Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}|[1][3578]\\d{9}");  
		 // The pattern is applied to the zhifubaohaoma field, so that field must be set before
		 // this is called, as Tijiao does.
		 Matcher m = p.matcher(zhifubaohaoma);
	      return m.matches();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zhifubao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
