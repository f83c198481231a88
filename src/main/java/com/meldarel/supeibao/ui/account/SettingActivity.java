/*
 * Settings page whose change-password entry and logout button are shown only while a user is
 * logged in. It registers with AccountController for auth changes in onCreate and unregisters in
 * onDestroy, and each login or sign-out reruns initView to refresh that visibility. Logout calls
 * AccountController.out and closes the page.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.ui.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AuthStateChangedListener {
    private Button btn_out;
    LinearLayout ll_modify, ll_our;
    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("设置");
        ll_our = (LinearLayout) findViewById(R.id.ll_our);
        ll_our.setOnClickListener(this);
        initView();
        accountController.addAuthStateChangeListener(this);
    }

    /**
     * Rerun on every login and sign-out; it looks the views up again and resets their visibility.
     * When logged out no listeners are set here, and the hidden views cannot be tapped.
     */
    private void initView() {
        ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
        btn_out = (Button) findViewById(R.id.btn_out);
        //根据是否登录，设置按钮的显示
        if (accountController.isLogin()) {
            ll_modify.setVisibility(View.VISIBLE);
            btn_out.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            ll_modify.setOnClickListener(this);
            btn_out.setOnClickListener(this);
        } else {
            ll_modify.setVisibility(View.GONE);
            btn_out.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addAuthStateChangeListener in onCreate, so this destroyed page stops
        // receiving auth changes.
        accountController.removeAuthStateChangeListener(this);
        super.onDestroy();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_modify://修改密码
                Intent intent = new Intent(this, ModifyPassword.class);
                startActivity(intent);
                break;
            case R.id.ll_our://关于我们
                Intent intent2 = new Intent(this, OurActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_out://安全退出
                // Signs out before closing the page.
                accountController.out();
                finish();
                break;
        }
    }
    @Override
    public void onLogin(User user) {
        initView();
    }

    @Override
    public void onSignOut() {
        initView();
    }

    /**
     * A profile refresh does not change login state, so nothing is redrawn.
     */
    @Override
    public void onUserRefresh(User user) {

    }
}
