/*
 * Lets the user enter an email address, checks it is non-empty, fits a simple address pattern and
 * is at most 31 characters, then, if a network is available, posts it with the device's uuid to
 * the profile-edit endpoint. The response is handled by THttp.TSaveHandler with request code 112
 * and an intent carrying the address under the youxiang key.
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

public class YouxiangActivity extends Activity {
	private Button login;
	private EditText mEditText;
	private ImageView returnKey;
	private String youxiang;

	private View.OnClickListener fanhui = new View.OnClickListener() {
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
		setContentView(R.layout.activity_youxiang);
		
		mEditText=(EditText) findViewById(R.id.mEditText);
		login=(Button) findViewById(R.id.login); //确定
		login.setOnClickListener(Tijiao);
		
		returnKey=(ImageView) findViewById(R.id.returnKey); //返回
		returnKey.setOnClickListener(fanhui);
	}
	
	private View.OnClickListener Tijiao = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			youxiang=mEditText.getText().toString().trim();
			// Checks run in order and stop at the first failure, so an empty field gets its own
			// message rather than the format message.
			if("".equals(youxiang)){
				Toast.makeText(YouxiangActivity.this, "邮箱号不能为空", Toast.LENGTH_LONG).show();
			}else if(!(EmailFormat(youxiang) && youxiang.length()<=31)){
				Toast.makeText(YouxiangActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			       NetworkInfo info = cwjManager.getActiveNetworkInfo();
			       // With no active or available network nothing is sent and the screen stays
			       // open.
			       if (info != null && info.isAvailable()) {
			    	   
			    	   THttp.TRequestParams params = new THttp.TRequestParams();
			    	   params.put("uuid", THttp.uid);
			    	   params.put("email", youxiang);
			    	   // the email is handed back and the screen closes once the server has saved it
			    	   Intent intent=new Intent();
			    	   intent.putExtra("youxiang", youxiang);
			    	   THttp.asyncPost("http://www.live-app.example/mobile/EditMyInfo.php", params, new THttp.TSaveHandler(YouxiangActivity.this, 112, intent));
			    	   
			       }else{
			    	   Toast.makeText(YouxiangActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			       }
			}
		}
	};
	//正则表达式验证邮箱格式
		private boolean EmailFormat(String email) {

			Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");   
			 // The pattern is applied to the youxiang field, so that field must be set before this
			 // is called, as Tijiao does.
			 Matcher mc = pattern.matcher(youxiang);   
			  return mc.matches();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.youxiang, menu);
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
