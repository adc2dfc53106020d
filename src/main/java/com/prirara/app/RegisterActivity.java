/*
 * Verifies a phone number before registration in two steps. The send buttons first check
 * connectivity and ask the server whether the number is free. Only an allow reply reveals the code
 * row and register button, starts a resend countdown, stores a locally generated code with the
 * number it was sent to, and posts an SMS carrying that code. The register button compares the
 * typed code and current number against that stored pair. On a match it opens the account-details
 * screen with the number.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	private Button registerBtn;// 注册按钮
	private EditText loginUser, loginUser2;// 手机号码,验证码
	private ImageView returnKey;
	private String phonenumber;
	private String yanzhengma;
	private Button login,login2;
	private TableRow mTableRow;
	private RandomCode code;
	 /**
	  * Holds the code from the latest allow reply. It stays null until then, so any typed code
	  * fails the comparison in statueYzm.
	  */
	 String getCode= null;
	 // the number that the code was sent to
	 String codePhone = null;
	private TimeCount time;
	/**
	 * True until the first allow reply reveals the hidden views, then false for the rest of the
	 * activity. TimeCount reads it to pick which send button to update.
	 */
	private Boolean anniu=true;
	private Boolean shoujista = true;
	private View.OnClickListener fanhui = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			RegisterActivity.this.finish();	
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		loginUser = (EditText) findViewById(R.id.loginUser);
		loginUser2 = (EditText) findViewById(R.id.loginUser2);
		login = (Button) findViewById(R.id.login);
		login2 = (Button) findViewById(R.id.login2);
		registerBtn = (Button) findViewById(R.id.login3);
		mTableRow=(TableRow) findViewById(R.id.mTableRow);
		returnKey = (ImageView) findViewById(R.id.returnKey);
		// Counts down 30 s in 1 s steps and blocks resending until onFinish runs. It is started on
		// every allow reply.
		time = new TimeCount(30000, 1000);
		
		login.setOnClickListener(sendYzm);
		login2.setOnClickListener(sendYzm);
		registerBtn.setOnClickListener(statueYzm);
		returnKey.setOnClickListener(fanhui);
	}
	/**
	 * Shared by both send buttons. Nothing is generated or sent until the server answers allow for
	 * this number.
	 */
	public View.OnClickListener sendYzm = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
					// Clears values left by an earlier attempt before this one rereads the field.
					phonenumber=null;
					yanzhengma=null;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		 // getActiveNetworkInfo returns null when no network is active, so the null check must
		 // come before isAvailable.
		 if (info != null && info.isAvailable()){
			 phonenumber = loginUser.getText().toString().trim();
			    if("".equals(phonenumber)){
					Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					return;
			    }
				THttp.TRequestParams params = new THttp.TRequestParams();
				params.put("phone",phonenumber);
				
				THttp.asyncPost("http://www.appserver.example/mobile/CheckFirstMobile.php", params, new THttp.TResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					   // A state other than refuse or allow falls through both branches and does
					   // nothing, leaving no message.
					   String s = response.optString("state");
					   if("refuse".equals(s)){
						   Toast.makeText(RegisterActivity.this, "手机已经注册，请更换手机!", Toast.LENGTH_SHORT).show();
					   }else if("allow".equals(s)){
						   if(anniu){
							   login2.setVisibility(View.VISIBLE);
							   mTableRow.setVisibility(View.VISIBLE);
							   registerBtn.setVisibility(View.VISIBLE);
							   anniu=false;
						   }
						   time.start(); 
						   // Code and number are stored before the SMS post is made, so a later
						   // entry is checked against this pair even if sending fails. Each new
						   // allow reply replaces both.
						   getCode = RandomCode.getSecurityCode();
						   codePhone = phonenumber;
						   THttp.TRequestParams params = new THttp.TRequestParams();
							params.put("account","YOUR_SMS_ACCOUNT");
							params.put("password","YOUR_SMS_PASSWORD");
							params.put("mobile",phonenumber);
							params.put("content","您的验证码是："+getCode+"。请不要把验证码泄露给其他人。如非本人操作，可不用理会！");
							// The empty handler ignores the SMS service's reply.
							THttp.asyncPost("http://106.ihuyi.cn/webservice/sms.php?method=Submit", params, new THttp.TResponseHandler() {
								
							});	
							
					   }
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
							errorResponse);
						Toast.makeText(RegisterActivity.this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
					
					}
				});
				  
		  } else {
			  Toast.makeText(RegisterActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			 
		  } 				
        }                                          
	};
	
	/**
	 * Rereads both fields on every tap rather than reusing values from sendYzm. On a match it
	 * passes the number on and finishes, so Back from the next screen skips this one.
	 */
	public View.OnClickListener statueYzm = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		                       
			    phonenumber = loginUser.getText().toString().trim();
			    yanzhengma = loginUser2.getText().toString().trim();
			    if (yanzhengma==null||"".equals(yanzhengma)) {
			    	Toast.makeText(RegisterActivity.this, "没有填写验证码", 2).show();
				}else {
					// the code holds only for the number it was sent to
					if(!yanzhengma.equals(getCode) || !phonenumber.equals(codePhone)){
						Toast.makeText(RegisterActivity.this, "验证码填写不正确", 2).show();
					}else {
						Intent intent = new Intent(RegisterActivity.this,RegisterInforActivity.class);
						intent.putExtra("phonenumber", phonenumber);
						startActivity(intent);
						RegisterActivity.this.finish();	
					}
				}	
			  
        }                                          
	};

	private boolean validate() {
		boolean valid = false;

		phonenumber = loginUser.getText().toString().trim();
		yanzhengma = loginUser2.getText().toString().trim();
		
		if ("".equals(phonenumber)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if ("".equals(yanzhengma)) {
			Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the Umeng analytics agent can track each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the resend label and makes the button selected by anniu clickable again.
		 */
		@Override
		public void onFinish() {// 计时完毕
			if(anniu){
				login.setText("重新验证");
				login.setClickable(true);
			}else {
				login2.setText("重新验证");
				login2.setClickable(true);
			}
			
		}

		/**
		 * Integer division truncates the remaining time, so 29500 ms left shows as 29 秒.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if(anniu){
				login.setClickable(false);
				login.setText("重新验证" + "(" + millisUntilFinished / 1000 + "秒)");
			}else {
				login2.setClickable(false);
				login2.setText("重新验证" + "(" + millisUntilFinished / 1000 + "秒)");
		    }	
		}
		
	
	}
}
