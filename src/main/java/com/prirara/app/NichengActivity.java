/*
 * Lets the user change their nickname. The submit button trims the input, rejects an empty value
 * and checks for an active network. It then posts the user id and name through a TSaveHandler that
 * carries request code 111 and an intent holding the new name. The back key just finishes the
 * screen.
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

public class NichengActivity extends Activity {

	private EditText mEditText;
	private Button login;     //提交按钮
	private ImageView imageView;   //返回按钮
	private String nicheng;
	//按钮点击事件
	private View.OnClickListener Tijiao =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			nicheng=mEditText.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and is
			// rejected here.
			if("".equals(nicheng))
			{
				Toast.makeText(NichengActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
			}else
			{
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
				// getActiveNetworkInfo returns null when no network is connected, so both null and
				// not-available lead to the network-error toast without any request.
				NetworkInfo info = cwjManager.getActiveNetworkInfo();  
				if (info != null && info.isAvailable()) {  
					THttp.TRequestParams params = new THttp.TRequestParams();
					params.put("uuid", THttp.uid);
					params.put("username", nicheng);
					// The typed name is handed back and the screen closes once the server has
					// saved it; offline or on a failure the screen stays.
					Intent intent=new Intent();
					// The extra is set before the post, so the handler already holds the name when
					// the response arrives.
					intent.putExtra("nicheng", nicheng);
					THttp.asyncPost("http://www.liveshow.example/mobile/EditMyInfo.php", params,new THttp.TSaveHandler(NichengActivity.this, 111, intent));
				}else{
					Toast.makeText(NichengActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	//返回中控,点击时，关闭窗口
	private View.OnClickListener mReturnKey = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//透明化状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nicheng);
		//输入框
		mEditText = (EditText) findViewById(R.id.mEditText);
		//登录按钮
		login=(Button) findViewById(R.id.login);
		//点击事件
		login.setOnClickListener(Tijiao);
		//返回中控
		imageView = (ImageView) findViewById(R.id.returnKey);
		//返回中控,点击时是关闭窗口的
		imageView.setOnClickListener(mReturnKey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nicheng, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
