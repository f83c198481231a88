/*
 * Full-screen, portrait first-run guide built on a five-page pager. Pages 0 to 3 are tracked by
 * four radio buttons in an indicator row; page 4 holds go-home, login and register buttons.
 * Reaching page 4 hides the indicator and turns off swiping. The activity registers with
 * AccountController as an auth-state listener in onCreate and removes itself in onDestroy. Any
 * login reported while it is alive replaces the guide with MainActivity.
 */
package com.meldarel.supeibao.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.ui.account.LoginActivity;
import com.meldarel.supeibao.ui.account.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新功能引导
 * 
 */
public class GuiderActivity extends Activity implements OnClickListener, AuthStateChangedListener {
    private CustomViewPager viewPager;
    private TextView bt_gohome, bt_login, bt_regiest;
    private LinearLayout layout_indicator;
    /**
     * The index of each radio button matches its page position, 0 to 3.
     */
    private List<RadioButton> rbs = new ArrayList<RadioButton>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags that follow are set before setContentView, as
        // requestFeature requires.
        super.onCreate(savedInstanceState);

        // 去除标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 全屏显示窗口，隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guider);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        layout_indicator = (LinearLayout) findViewById(R.id.layout_indicator);

        rbs = new ArrayList<RadioButton>();
        rbs.add((RadioButton) findViewById(R.id.rb1));
        rbs.add((RadioButton) findViewById(R.id.rb2));
        rbs.add((RadioButton) findViewById(R.id.rb3));
        rbs.add((RadioButton) findViewById(R.id.rb4));

        // The order of these adds fixes the page positions: guide pages at 0 to 3 and the finish
        // page at 4. onPageSelected and the rbs indexes depend on that order.
        List<View> viewList = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // 获取Layout布局
        viewList.add(mInflater.inflate(R.layout.layout_guider01, null));
        viewList.add(mInflater.inflate(R.layout.layout_guider02, null));
        viewList.add(mInflater.inflate(R.layout.layout_guider03, null));
        viewList.add(mInflater.inflate(R.layout.layout_guider04, null));
        // The finish page is kept in its own variable because its buttons are looked up in this
        // view; the pages are not yet attached, so the activity's findViewById would not find
        // them.
        View view_guiderFinish = mInflater.inflate(R.layout.layout_guider_finish, null);
        viewList.add(view_guiderFinish);

        bt_gohome = (TextView) view_guiderFinish.findViewById(R.id.tv_gohome);
        bt_login = (TextView) view_guiderFinish.findViewById(R.id.tv_toLogin);
        bt_regiest = (TextView) view_guiderFinish.findViewById(R.id.tv_toRegiest);

        bt_regiest.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_gohome.setOnClickListener(this);

        viewPager.setAdapter(new ViewPageAdapter(viewList));

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 4 is the finish page. For example, a swipe from 3 to 4 hides the
                // indicator and calls setNoScroll(true). A swipe from 1 to 2 shows the indicator
                // again if needed and checks rbs.get(2).
                if (position >= 4) {
                    layout_indicator.setVisibility(View.GONE);
                    // Nothing in this activity sets it back to false, so the finish page stays in
                    // place.
                    viewPager.setNoScroll(true);
                } else {
                    if (layout_indicator.getVisibility() == View.GONE)
                        layout_indicator.setVisibility(View.VISIBLE);

                    rbs.get(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager already starts on page 0, so no page change happens here; the first indicator
        // is therefore checked directly.
        viewPager.setCurrentItem(0);
        rbs.get(0).setChecked(true);

        // Removed again in onDestroy, so the controller stops calling this activity once it is
        // destroyed.
        AccountController.getInstance().addAuthStateChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_gohome: {
            // 点击跳转首页
            Intent itToMain = new Intent(GuiderActivity.this, MainActivity.class);
            startActivity(itToMain);
            // Only go-home finishes the guide. Login and register leave it underneath, and onLogin
            // finishes it once a login succeeds.
            finish();
            break;
        }
        case R.id.tv_toLogin: {
            // 点击跳转登录
            Intent itToLogin = new Intent(GuiderActivity.this, LoginActivity.class);
            startActivity(itToLogin);
            break;
        }
        case R.id.tv_toRegiest: {
            // 点击跳转注册
            Intent itToRegiest = new Intent(GuiderActivity.this, RegisterActivity.class);
            startActivity(itToRegiest);
            break;
        }
        }
    }

    @Override
    protected void onDestroy() {
        AccountController.getInstance().removeAuthStateChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onLogin(User user) {
        // 登录成功，进入首页
        Intent itToMain = new Intent(GuiderActivity.this, MainActivity.class);
        startActivity(itToMain);
        finish();
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onUserRefresh(User user) {
    }
}
