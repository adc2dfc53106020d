/*
 * Hosts six category tabs: a row of radio buttons above a ViewPager whose pages are six fragments.
 * horizontalScrollView builds the page list in tab order and keeps buttons and pages in step both
 * ways. Clicking a button moves the pager to that button's index, and a page change checks the
 * matching button. onResume and onPause report the screen session to the analytics agent.
 */
package com.prirara.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.umeng.analytics.MobclickAgent;
import com.prirara.app.tools.HotPotFragmentAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

public class HotPotFragment extends Fragment {

    private RadioButton shenbian;
    private RadioButton doubi;
    private RadioButton yueba;
    private RadioButton games;
    private RadioButton caogen;
    private RadioButton yingshi;
    View view;
    LinkedList<String> mListItems;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_hotpot_fragment, container, false);

        horizontalScrollView();

        return view;
    }

    private ViewPager mPager;//页卡内容
    /**
     * Position i in this list must match the index given to myListener for the i-th button and the
     * branch for i in onPageSelected, or tabs and pages drift apart.
     */
    private ArrayList<Fragment> fragmentLists; // Tab页面列表


    protected void horizontalScrollView() {
        // 顶部分类标签
        View topNav = view.findViewById(R.id.hotpotTopNav);
        shenbian = (RadioButton) topNav.findViewById(R.id.shenbian);
        doubi = (RadioButton) topNav.findViewById(R.id.doubi);
        yueba = (RadioButton) topNav.findViewById(R.id.yueba);
        games = (RadioButton) topNav.findViewById(R.id.games);
        caogen = (RadioButton) topNav.findViewById(R.id.caogen);
        yingshi = (RadioButton) topNav.findViewById(R.id.yingshi);
        // Checks the first tab so it matches pager item 0 at start.
        shenbian.setChecked(true);

        mPager = (ViewPager) view.findViewById(R.id.viewpager);

        fragmentLists = new ArrayList<Fragment>();
        Fragment hotfirst = new HotFragmentFirst();
        Fragment hotsecond = new HotFragmentSecond();
        Fragment hotthird = new HotFragmentThird();
        Fragment hotfourth = new HotFragmentFourth();
        Fragment hotfifth = new HotFragmentFifth();
        Fragment hotsexth = new HotFragmentSexth();
        fragmentLists.add(hotfirst);
        fragmentLists.add(hotsecond);
        fragmentLists.add(hotthird);
        fragmentLists.add(hotfourth);
        fragmentLists.add(hotfifth);
        fragmentLists.add(hotsexth);


        mPager.setCurrentItem(0);


        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than the activity.
        new HotPotFragmentAdapter(getChildFragmentManager(), mPager, fragmentLists);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        shenbian.setOnClickListener(new myListener(0));
        doubi.setOnClickListener(new myListener(1));
        yueba.setOnClickListener(new myListener(2));
        games.setOnClickListener(new myListener(3));
        caogen.setOnClickListener(new myListener(4));
        yingshi.setOnClickListener(new myListener(5));


    }

    /**
     * Holds one fixed page index per button. A click moves the pager, and the page change that
     * follows re-checks the same button through onPageSelected.
     */
    public class myListener implements View.OnClickListener {
        private int idx = 0;

        public myListener(int i) {
            idx = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(idx);
        }
    }

    /**
     * Index of the last selected page, written only by onPageSelected.
     */
    private int currIndex;

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Indices 0 to 5 map to the buttons in the same order as fragmentLists; any other
            // index leaves the checked button as it was.
            currIndex = arg0;
            if (currIndex == 0) {
                shenbian.setChecked(true);
            } else if (currIndex == 1) {
                doubi.setChecked(true);
            } else if (currIndex == 2) {
                yueba.setChecked(true);
            } else if (currIndex == 3) {
                games.setChecked(true);
            }else if (currIndex == 4) {
                caogen.setChecked(true);
            }else if (currIndex == 5) {
                yingshi.setChecked(true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can measure time spent on this
        // screen.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

}
