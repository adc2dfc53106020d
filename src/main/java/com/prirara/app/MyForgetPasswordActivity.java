/*
 * Runs a two-step password reset. In step one, the user types a phone number and requests a code.
 * The code comes from RandomCode.getSecurityCode(); it is kept in getCode, the number in
 * codePhone, and an SMS request is posted through THttp while a 30-second TimeCount locks the
 * request button. Xiayibu accepts the step only when the typed number and code match those stored
 * values, then swaps the body layout for the mima layout. querenMima checks the account and that
 * both password fields match, then posts account, phone and new password. On a "success" reply it
 * opens LoginActivity and finishes.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyForgetPasswordActivity extends Activity {
	private ImageView returnKey;
	private EditText zhanghao,logenuser,yanzhengma,xinmima,querenxinmima;
	private Button login,login2,querenmima;
	private RelativeLayout body,mima;
	private TimeCount time;
	/**
	 * Trimmed user input: validate fills lu and yzm, mima fills zh, xmm and qrmm, and querenMima
	 * sends zh, lu and qrmm.
	 */
	private String zh=null;
	private String lu=null ;
	private String yzm=null;
	private String xmm=null;
	private String qrmm=null;
	/**
	 * Code from the last request, null until one is sent; with null, any typed code fails
	 * validate, because yzm.equals(null) is false.
	 */
	String getCode = null;
	// the number that the code was sent to
	String codePhone = null;
	private RandomCode code;
	private Boolean anniu=true;
	private TableRow tablerow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_forget_password);
		
		login = (Button) findViewById(R.id.login); // 验证码
		login2 = (Button) findViewById(R.id.login2);// 下一步
		querenmima = (Button) findViewById(R.id.querenmima);// 确认密码
		zhanghao = (EditText) findViewById(R.id.zhanghao);// 账号
		logenuser = (EditText) findViewById(R.id.logenuser);// 手机号
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);// 验证码
		xinmima = (EditText) findViewById(R.id.xinmima);// 新密码
		querenxinmima = (EditText) findViewById(R.id.querenxinmima);// 确认新密码
		body=(RelativeLayout) findViewById(R.id.body);
		mima=(RelativeLayout) findViewById(R.id.mima);
		returnKey=(ImageView)findViewById(R.id.returnKey);
		login.setOnClickListener(Yanzhengma);
		login2.setOnClickListener(Xiayibu);
		querenmima.setOnClickListener(querenMima);
		returnKey.setOnClickListener(fanhui);
		// Created once here and started on each code request: 30 seconds of lockout, ticking once
		// per second.
		time = new TimeCount( 30000,  1000);
	}
	private View.OnClickListener fanhui=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	//验证码
	public View.OnClickListener Yanzhengma=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			lu=null;
			ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			// The code is generated and sent only when there is an active, available network
			// connection.
			if (info != null && info.isAvailable()) {
				lu = logenuser.getText().toString().trim();
				if("".equals(lu)){
					Toast.makeText(MyForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				}else{
					// Started before sending, so the button locks at once; onTick keeps it
					// unclickable until onFinish.
					time.start();
					getCode = RandomCode.getSecurityCode();
					codePhone = lu;
					// 发送短信
					THttp.TRequestParams params = new THttp.TRequestParams();
					params.put("account", "YOUR_SMS_ACCOUNT");
					params.put("password", "YOUR_SMS_PASSWORD");
					params.put("mobile", lu);
					params.put("content","您的验证码是："+getCode+"。请不要把验证码泄露给其他人。如非本人操作，可不用理会！");
					// Uses the default response handler, so the reply is not checked; getCode and
					// codePhone are already set whatever the send outcome.
					THttp.asyncPost("http://106.ihuyi.cn/webservice/sms.php?method=Submit",params, new THttp.TResponseHandler());
				}
			} else {
				Toast.makeText(MyForgetPasswordActivity.this, "网络异常，请检查网络连接!",Toast.LENGTH_LONG).show();
			}
		}
	};
		
	//第二步下一步
		public View.OnClickListener Xiayibu=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validate()){
					// INVISIBLE hides step one but keeps its space in the layout, while the
					// password form appears.
					body.setVisibility(View.INVISIBLE);
					mima.setVisibility(View.VISIBLE);
				}
			}
		};
		

		//确认密码
	
		public View.OnClickListener querenMima=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mima() fills zh and qrmm; lu still holds the number checked in validate during
				// step one.
				if(mima()){
					ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info = cwjManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						THttp.TRequestParams params = new THttp.TRequestParams();
						params.put("username", zh);
						params.put("mobile", lu);
						params.put("newpassword", qrmm);
						THttp.asyncPost("https://www.video-portal.example/mobile/FindPass.php",params, new THttp.TResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// optString gives an empty string when "state" is absent, so
								// neither branch runs and no message is shown.
								String state=response.optString("state");
								if("success".equals(state)){
									Intent intent=new Intent();
									intent.setClass(MyForgetPasswordActivity.this, LoginActivity.class);
									startActivity(intent);
									// Finishing after starting LoginActivity removes the reset
									// screen, so back from login does not return to it.
									finish();
									Toast.makeText(MyForgetPasswordActivity.this, "新密码修改成功，请登录", Toast.LENGTH_SHORT).show();
								}else if("mistake".equals(state)){
									Toast.makeText(MyForgetPasswordActivity.this, "请确认账户名正确", Toast.LENGTH_SHORT).show();
									
								}
								}
						
						});
					} else {
						Toast.makeText(MyForgetPasswordActivity.this, "网络异常，请检查网络连接!",Toast.LENGTH_LONG).show();
					}
				}
			}
		};

	// 验证码
	private boolean validate() {
		// Checks run in order (empty phone, empty code, mismatch) and only the first failing one
		// shows a toast.
		boolean jege = false;
		lu = logenuser.getText().toString().trim();
		yzm = yanzhengma.getText().toString().trim();
			if("".equals(lu)){
			Toast.makeText(MyForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if("".equals(yzm)){
			Toast.makeText(MyForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else if(!yzm.equals(getCode) || !lu.equals(codePhone)){
			Toast.makeText(MyForgetPasswordActivity.this, "验证码填写不正确", 2).show();
		}else{
			jege = true;
		}

		return jege;
	}
	private boolean mima(){
		// Checks run in order (account, new password, confirmation, equality); both passwords are
		// trimmed first, so surrounding spaces do not count in the comparison.
		boolean jg=false;
		zh=zhanghao.getText().toString().trim();
		xmm=xinmima.getText().toString().trim();
		qrmm=querenxinmima.getText().toString().trim();
		if("".equals(zh)){
			Toast.makeText(MyForgetPasswordActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
		} else if("".equals(xmm)){
			Toast.makeText(MyForgetPasswordActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
		} else if("".equals(qrmm)){
			Toast.makeText(MyForgetPasswordActivity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
		}else if(!xmm.equals(qrmm)){
			Toast.makeText(MyForgetPasswordActivity.this, "两次密码输入不同", Toast.LENGTH_LONG).show();
		}else{
			jg=true;	
		}
		return jg;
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
	// 定义内部类，继承CountDownTimer
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The button becomes usable again only when the countdown ends.
			login.setText("重新验证");
			login.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			login.setClickable(false);
			// Integer division rounds down: with 29999 ms left the button shows 29 seconds.
			login.setText("重新验证(" + millisUntilFinished / 1000 + "秒)");
		}
	}
	
}
