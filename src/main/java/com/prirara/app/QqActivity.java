/*
 * Edits the user's QQ number. The submit button trims the input, rejects it if empty or not 5 to
 * 10 digits, and otherwise posts the uid and number to the server when a network is active. The
 * save handler is given result code 114 and an intent carrying "qq", which PerInformActivity's 114
 * branch uses to update its row. The back key closes the screen without a result, so the caller
 * sees RESULT_CANCELED and ignores it.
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

public class QqActivity extends Activity {

	private ImageView imageView;
	private EditText mEditText;
	private Button login;
	private String qq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启标题栏颜色支持
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_qq);
		mEditText=(EditText) findViewById(R.id.mEditText);
		login=(Button) findViewById(R.id.login);
		login.setOnClickListener(Tijiao);
		imageView=(ImageView) findViewById(R.id.returnKey);
		imageView.setOnClickListener(mReturnKey);
	}
	private View.OnClickListener Tijiao =new Button.OnClickListener(){  
		  
        public void onClick(View v) {  
        	
        	// Examples: "1234" fails the format check (4 digits), "12345" passes, and
        	// "12345678901" fails (11 digits).
        	qq=mEditText.getText().toString().trim();
        	if ("".equals(qq)) {
				Toast.makeText(QqActivity.this, "号码不能为空", Toast.LENGTH_LONG).show();
			}  
        	else if(!isQqNO(qq)){
    			Toast.makeText(QqActivity.this, "QQ号格式不正确", Toast.LENGTH_SHORT).show();
    		}
			
        	else {
        		ConnectivityManager cwjManager = (ConnectivityManager) QqActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				// Without an active network a toast is shown and the screen stays open for another
				// try.
				if (info != null && info.isAvailable()) {
					
					THttp.TRequestParams requestParams = new THttp.TRequestParams();
							requestParams.put("uuid", THttp.uid); 
							requestParams.put("qq", qq);
							// the number is handed back and the screen closes once the server has saved it
							Intent intent = new Intent();
							intent.putExtra("qq", qq);
							THttp.asyncPost("http://www.liveshow.example/mobile/EditMyInfo.php", requestParams,
									new THttp.TSaveHandler(QqActivity.this, 114, intent));
							}  
	            else {  
	            	
	                Toast.makeText(QqActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();  
	            }  
			}         
        }  
    };  
    
    public boolean isQqNO(String qqNo) {
		// `matches()` requires the whole string to fit, so any letter, space or sign rejects the
		// input.
		Pattern p = Pattern.compile("^\\d{5,10}$");
		Matcher m = p.matcher(qqNo);

		return m.matches();
	}  
	private android.view.View.OnClickListener mReturnKey = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishes without `setResult`, so the caller receives RESULT_CANCELED and leaves the
			// QQ row unchanged.
			finish();

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qq, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume()  {
	    super.onResume();
	    MobclickAgent.onResume(QqActivity.this);
	}

	public void onPause() {
	    super.onPause();
		MobclickAgent.onPause(QqActivity.this);
	}
	
}
