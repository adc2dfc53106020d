/*
 * Collects account details for a phone number verified on the previous screen and submits a
 * registration. Tijiao first calls validate(), which reads and trims every field and rejects empty
 * ones. It then checks lengths, password confirmation and email format, and only then posts the
 * form together with the number taken from the intent. The server's state string decides between
 * opening the login screen and one of two error messages.
 */
package com.prirara.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterInforActivity extends Activity{
	private EditText zhanghao,mima,querenmima,youxiang,nicheng;
	private Button login;// 注册按钮
	private ImageView returnKey;
	/**
	 * Filled by validate() from the trimmed fields. phonenumber is instead read from the intent in
	 * onCreate and is null if the extra is missing.
	 */
	private String textzhanghao,textmima,textquerenmima, textyouxiang,textnicheng,phonenumber;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_infor);
		zhanghao = (EditText) findViewById(R.id.zhucezhanghao);
		mima = (EditText) findViewById(R.id.zhucemima);
		querenmima = (EditText) findViewById(R.id.querenmima);
		youxiang = (EditText) findViewById(R.id.youxiang);
		nicheng = (EditText) findViewById(R.id.nicheng);
		login = (Button) findViewById(R.id.login);
		returnKey = (ImageView) findViewById(R.id.returnKey);
		
		returnKey.setOnClickListener(fanhui);
		login.setOnClickListener(Tijiao);
		phonenumber = getIntent().getStringExtra("phonenumber");
	}

	private View.OnClickListener fanhui = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			RegisterInforActivity.this.finish();	
		}
	};
	/**
	 * Each check stops at the first failure and shows its own message. For example, a password of
	 * "abc12" has 5 characters, so it stops at the 6 to 15 length check before the confirmation is
	 * compared.
	 */
	private View.OnClickListener Tijiao = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		   // validate() has to run first because it fills the text fields read below. Before its
		   // first call they are null, and length() would throw.
		   if(!validate()){
			   return;
		   }
		   if(textzhanghao.length()<4){
			   Toast.makeText(RegisterInforActivity.this, "用户名不能小于4个字符", Toast.LENGTH_SHORT).show();
			   return;
		   }else if(textmima.length()<6||textmima.length()>15){
			   Toast.makeText(RegisterInforActivity.this, "密码长度应在6～15位！", Toast.LENGTH_SHORT).show();
			   return;
		   }else if(!textmima.equals(textquerenmima)){
			   Toast.makeText(RegisterInforActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			   return;
		   }else if(!EmailFormat(textyouxiang)||textyouxiang.length()>31){
			   Toast.makeText(RegisterInforActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   
		   
		   ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			 if (info != null && info.isAvailable()){
				 THttp.TRequestParams params = new THttp.TRequestParams();
				 params.put("usernameR",textzhanghao);
				 params.put("passwordR",textmima);
				 params.put("emailR",textyouxiang);
				 // Every registration sends the same fixed value for sex.
				 params.put("sexR","女");
				 params.put("mobileR",phonenumber);
				 params.put("nameR",textnicheng);
					// The account fields and the verified phone number are all sent in a single
					// post.
					THttp.asyncPost("https://www.appserver.example/mobile/Register.php", params, new THttp.TResponseHandler(){

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						   // Only success, error and mistake are handled; any other state leaves
						   // the user without a message.
						   String s = response.optString("state");
						   if("success".equals(s)){
							    // Opens the login screen and finishes this one, so Back does not
							    // return to the filled-in form.
							    Intent intent2 = new Intent();
							    intent2.setClass(RegisterInforActivity.this, LoginActivity.class);
								startActivity(intent2);
								RegisterInforActivity.this.finish();
								Toast.makeText(RegisterInforActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
						   }else if("error".equals(s)){
							   Toast.makeText(RegisterInforActivity.this, "此用户已存在，请登录", Toast.LENGTH_SHORT).show();
						   }else if("mistake".equals(s)){
							   Toast.makeText(RegisterInforActivity.this, "请检查账号是否包含汉字", Toast.LENGTH_SHORT).show();
						   }
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
								errorResponse);
							Toast.makeText(RegisterInforActivity.this, "请确认输入信息!", Toast.LENGTH_SHORT).show();
						
						}
					});					  
			 } else {
				  Toast.makeText(RegisterInforActivity.this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
			 }
		   
        }                                          
	};
	/**
	 * The pattern is matched against the textyouxiang field, not the argument, so validate() must
	 * already have filled it. matches() needs the whole string to fit: "a.b@c-d.com" passes and
	 * "a@b" fails.
	 */
	private boolean EmailFormat(String eMAIL1) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //正则表达式
		Matcher mc = p.matcher(textyouxiang);

		return mc.matches();
	}
	/**
	 * Reads and trims all five fields before testing them, so they are filled even when it returns
	 * false. It reports only the first empty field, in the order the fields are checked.
	 */
	private boolean validate() {
		boolean flag = false;
		textzhanghao = zhanghao.getText().toString().trim();
		textmima = mima.getText().toString().trim();
		textquerenmima=querenmima.getText().toString().trim();
		textyouxiang=youxiang.getText().toString().trim();
		textnicheng=nicheng.getText().toString().trim();
		if ("".equals(textzhanghao)) {
			Toast.makeText(RegisterInforActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
		}else if ("".equals(textmima)) {
			Toast.makeText(RegisterInforActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
		}else if ("".equals(textquerenmima)) {
			Toast.makeText(RegisterInforActivity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
		}else if ("".equals(textyouxiang)) {
			Toast.makeText(RegisterInforActivity.this, "请输入邮箱号", Toast.LENGTH_LONG).show();
		}else if ("".equals(textnicheng)) {
			Toast.makeText(RegisterInforActivity.this, "请输入昵称", Toast.LENGTH_LONG).show();
		} else {
			flag = true;
		}
		return flag;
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

}
