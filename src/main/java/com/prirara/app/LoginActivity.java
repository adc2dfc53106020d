/*
 * Login screen. It pre-fills the last saved username and password, checks that both are non-empty,
 * then posts them to the login endpoint. On a "success" state it saves the credentials, keeps
 * username and uid in static fields, and requests the profile. Only when that second request
 * succeeds does it finish with result code 1, passing username, uid, pic and credit, and set
 * THttp.uid. Back and the return key finish with resultCode and the current THttp.uid instead. The
 * register and forgot-password links open their screens and close this one.
 */
package com.prirara.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.THttp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView register;
    private TextView forgetPw;
    private ImageView returnKey;
    private EditText loginUser;
    private EditText loginPassword;
    private Button login;

    /**
     * Result sent when leaving without logging in. Nothing in this class changes it, so those
     * exits always report 0.
     */
    private int resultCode = 0;
    private SharedPreferences sp;//记录账号密码

    private String userNameValue;
    private String passwordValue;
    private String credit;
    /**
     * These static fields outlive the activity instance: username and uid are set after the login
     * request, and pic after the profile request.
     */
    static String username;
    static int uid;
    static String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_login);
        //设置用户id
        MobclickAgent.onProfileSignIn("userID");
        initView();

        //隐藏键盘
        findViewById(R.id.login_RelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_RelativeLayout:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {

        // The private "user" preferences hold USER_NAME and PASSWORD, written only after a
        // successful login. On first run both keys are missing, so the fields start as "".
        sp = getSharedPreferences("user", MODE_PRIVATE);

        register = (TextView) findViewById(R.id.register);
        forgetPw = (TextView) findViewById(R.id.forgetPw);
        returnKey = (ImageView) findViewById(R.id.returnKey);
        register.setOnClickListener(this);
        forgetPw.setOnClickListener(this);
        returnKey.setOnClickListener(this);
        loginUser = (EditText) findViewById(R.id.loginUser);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);

        loginUser.setText(sp.getString("USER_NAME", ""));
        loginPassword.setText(sp.getString("PASSWORD", ""));
    }

    //返回按钮
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Passes whatever THttp.uid already holds, which is the uid of an earlier login if there
        // was one.
        intent.putExtra("uid", THttp.uid);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnKey:
                Intent intent = new Intent();
                intent.putExtra("uid", THttp.uid);
                setResult(resultCode, intent);
                finish();
                break;
            case R.id.login://登录
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // validate stores the trimmed field text in userNameValue and passwordValue, and
                // Login sends those fields, so validate must run first.
                if (validate()) {
                    //登录操作
                    try {
                        Login(v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.register://注册
                Intent register = new Intent();
                register.setClass(this, RegisterActivity.class);
                startActivity(register);
                // Finishing here means pressing back on the register screen does not return to
                // this login screen.
                finish();
                break;
            case R.id.forgetPw:
                Intent forget = new Intent();
                forget.setClass(this, MyForgetPasswordActivity.class);
                startActivity(forget);
                finish();
                break;

            default:
                break;
        }
    }

    //校验输入的用户名和密码
    private boolean validate() {
        boolean flag = false;
        userNameValue = loginUser.getText().toString().trim();
        passwordValue = loginPassword.getText().toString().trim();
        // Username is checked first, so when both fields are empty only the username toast
        // appears.
        if ("".equals(userNameValue)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
        } else if ("".equals(passwordValue)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @SuppressLint("ShowToast")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void Login(View v) throws JSONException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {

            THttp.TRequestParams params = new THttp.TRequestParams();
            params.put("username", userNameValue);
            params.put("password", passwordValue);
            THttp.asyncPost("https://api.liveshow.example/mobile/Login.php", params, new THttp.TResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // "success" continues to the profile request and "mistake" shows the
                    // wrong-credentials toast; any other state, or a missing one (""), does
                    // nothing visible.
                    String state = response.optString("state");
                    if ("success".equals(state)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("USER_NAME", userNameValue);
                        editor.putString("PASSWORD", passwordValue);
                        // The credentials are saved before the profile request, so they pre-fill
                        // the form next time even if that request fails.
                        editor.commit();
                        username = response.optString("username");
                        // optInt yields 0 when "uid" is missing, and that 0 is then sent as the
                        // profile key.
                        uid = response.optInt("uid");
                        //再次请求
                        THttp.TRequestParams params = new THttp.TRequestParams();
                        // The profile endpoint takes the uid under the key "uuid".
                        params.put("uuid", uid);
                        THttp.asyncPost("http://api.liveshow.example/mobile/MyInfo.php", params, new THttp.TResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                pic = response.optString("tp");
                                credit = response.optString("credit");
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("username", username);
                                intent.putExtra("uid", uid);
                                intent.putExtra("pic", pic);
                                intent.putExtra("credit", credit);
                                // Result code 1 tells the caller a full login completed; credit
                                // travels only in this intent and is not kept in a static field.
                                setResult(1, intent);
                                finish();
                                // finish() does not end this method, so the shared THttp.uid is
                                // still updated afterwards.
                                THttp.uid = uid;
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // On profile failure the activity stays open and THttp.uid is not
                                // updated, although the saved credentials and the static username
                                // and uid were already written.
                                Toast.makeText(LoginActivity.this, "获取信息失败!", Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else if ("mistake".equals(state)) {
                        Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Any transport or HTTP failure shows a credentials-error toast, whatever the
                    // actual cause was.
                    Toast.makeText(LoginActivity.this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "网络异常，请检查网络连接!", Toast.LENGTH_LONG).show();
        }
    }

    //友盟登陆统计
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's session to the analytics agent, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
