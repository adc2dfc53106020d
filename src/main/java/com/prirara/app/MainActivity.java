/*
 * Hosts the app's main screen: a pager with a live-video page and a "my" page, chosen through two
 * bottom-bar buttons, plus launch-time splash handling. onCreate first records the launch in
 * firstRegister. On the first launch, firstRegister opens the guide screen. On later launches, it
 * starts a six-second timer that hides the splash image and progress bar. When the guide returns
 * "guidePageClose", onActivityResult starts the same timer. Each bottom button moves the pager and
 * restyles both buttons. The back key goes through exit(), which closes the app only on a second
 * press within two seconds, and analytics sessions are reported from onResume and onPause.
 */
package com.prirara.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity
implements View.OnClickListener {
    /**
     * Bottom bar container; the bottom buttons, their icons and labels, and pageNames are looked
     * up inside it rather than in the whole layout.
     */
    View view;
    private NoScrollViewPager mPager;// 页卡内容
    private ImageView search;
    private TextView zhiboText, myText, hotpotText, tvText, pageNames;
    private ImageView mImage, zhiboImg, bigImg, tvImg;
    private ProgressBar progressBar;
    private LinearLayout zhibo, hotpot, myPage, jianjie, tv9;
    private ArrayList<Fragment> fragmentList;// Fragment链表
    public FragmentManager fragmentManager;
    public FragmentTransaction mFragmentTransaction;
    private SharedPreferences preferences;
    /**
     * Splash timer, assigned in firstRegister on a repeat launch or in onActivityResult once the
     * guide closes.
     */
    private TimeCount time;// 计时器
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast, since the current time minus 0 exceeds 2000.
     */
    private long exitTime = 0;
    public String curFragmentTag = "";// 后退标记
 
    // 这个界面启动页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Makes the status bar translucent so the layout can draw behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
        // Runs before the splash views are looked up, which is fine because TimeCount.onFinish
        // only touches mImage and progressBar after six seconds, once onCreate has assigned them.
        firstRegister();
        // Umeng update check and online-parameter fetch for this launch.
        UmengUpdateAgent.update(this); 
        MobclickAgent.updateOnlineConfig(this); 
        view = findViewById(R.id.bottomBar);
        mImage = (ImageView) findViewById(R.id.mImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pageNames=(TextView) view.findViewById(R.id.pageNames);
        bigImg=(ImageView) findViewById(R.id.bigImg);
        bigImg.setOnClickListener(this);
        
        InitViewPager();
        InitBottomButton();
    }
 
    protected void InitViewPager() {
        mPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        
        fragmentList = new ArrayList<Fragment>();
        // 直播页面
        Fragment zhibo = new VideoLiveActivity();
        
        Fragment myFragment= new MyFragment();

        // Insertion order fixes the page indexes: 0 is the live page and 1 is the "my" page, which
        // must match the indexes given to myListener in InitBottomButton.
        fragmentList.add(zhibo);
        fragmentList.add(myFragment);

        int curIdx = 0;
        mPager.setAdapter(new FragmentPagerAdapters(getSupportFragmentManager(),fragmentList));
        mPager.setCurrentItem(curIdx); // 首个子界面
        // Every callback of this listener is empty, so the bottom bar is restyled only by
        // myListener clicks, not by page changes.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
    }
 
    private void InitBottomButton() {
        zhibo = (LinearLayout) view.findViewById(R.id.zhibo);
        tv9 = (LinearLayout) view.findViewById(R.id.tv9);
        zhibo.setOnClickListener(new myListener(0));
        tv9.setOnClickListener(new myListener(1));
        
        zhiboImg = (ImageView) view.findViewById(R.id.zhiboImg);
        tvImg = (ImageView) view.findViewById(R.id.tvImg);
        zhiboText=(TextView) view.findViewById(R.id.zhiboText);
        tvText=(TextView) view.findViewById(R.id.tvText);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.search:
    		Intent search=new Intent();
    		search.setClass(MainActivity.this, SearchActivity.class);
    		startActivity(search);
			break;
    	case R.id.jianjie:
    		Intent jianjie=new Intent();
    		jianjie.setClass(MainActivity.this, CompanyProfileActivity.class);
    		startActivity(jianjie);
			break;
    	case R.id.bigImg:
    		Intent bobao=new Intent();
    		bobao.setClass(MainActivity.this, AnnounceActivity.class);
    		startActivity(bobao);
    		// Called right after startActivity so the announcement screen uses the custom enter
    		// animation; 0 gives this screen no exit animation.
    		overridePendingTransition(R.anim.announce_enter, 0);
			break;
		}
    	
    }
 
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
 
        @Override
        public void onPageSelected(int arg0) {// arg0为当前 页面id

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

           
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

 
    /**
     * One instance per bottom button, holding the pager index that button selects.
     */
    public class myListener implements View.OnClickListener {
        private int idx = 0;
 
        public myListener(int i) {
            idx = i;
        }
 
        // 底部菜单点击
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(idx);
            // Only indexes 0 and 1 restyle the bar: the chosen button gets the "true" icon and
            // text colour, the other gets the inactive one.
            if (idx ==0 ) {
            	zhiboImg.setImageResource(R.drawable.bf1);
            	tvImg.setImageResource(R.drawable.my1);
            	zhiboText.setTextColor(getResources().getColor(R.color.bottom_text_true));
            	tvText.setTextColor(getResources().getColor(R.color.bottom_text_false_main));
            }  else if (idx ==1 ) {
            	zhiboImg.setImageResource(R.drawable.bf2);
            	tvImg.setImageResource(R.drawable.my2);
            	zhiboText.setTextColor(getResources().getColor(R.color.bottom_text_false_main));
            	tvText.setTextColor(getResources().getColor(R.color.bottom_text_true));
            }
        }
    }
 
    /**
     * Splash timer; the ticks do nothing, and only the end of the countdown matters.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
 
        @Override
        public void onFinish() {// 计时完毕时触发
            // Hiding the splash image and making it unclickable stops it from covering or catching
            // touches on the pager underneath.
            mImage.setVisibility(View.GONE);
            mImage.setClickable(false);
            progressBar.setVisibility(View.GONE);
        }
 
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }
    }
 
    public void exit() {
        // Example: a press at 10000 ms with exitTime 0 gives a difference above 2000, so the toast
        // shows and exitTime becomes 10000; a press at 11500 gives 1500, so the app closes, while
        // a press at 12500 would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
        	Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
           finish();
           System.exit(0);
           time.cancel();
        }
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            exit();
            // super.onKeyDown is skipped for the back key, so the default back handling never runs
            // and exit() alone decides whether to close.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
 
   
 
    public void firstRegister() {
        // Private preferences file that holds the number of launches under the key "count".
        preferences = getSharedPreferences("count", MODE_PRIVATE);
        int count = preferences.getInt("count", 0);
        if (count == 0) {// 第一次打开应用
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, GuideViewActivity.class);
            // Request code 1; onActivityResult does not check the code and relies only on the
            // returned extras.
            this.startActivityForResult(intent, 1);
        } else {// 应用不是首次打开
            // 6000 ms total with a 1000 ms tick interval.
            time = new TimeCount(6000, 1000);
            time.start();
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The count is incremented and committed synchronously on every launch, so only the very
        // first launch reads 0 and shows the guide.
        editor.putInt("count", ++count);
        editor.commit();
    }
 
    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result intent whose "result" extra is "guidePageClose" starts the splash timer.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String temp = bundle.getString("result");
            if ("guidePageClose".equals(temp)) {
                time = new TimeCount(6000, 1000);
                time.start();
            }
        }
    }
 
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can measure how long this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }
 
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
 
}
