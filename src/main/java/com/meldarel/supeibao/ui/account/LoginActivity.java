/*
 * Login screen that checks phone and password locally before calling AccountController.login, and
 * on success simply finishes back to whatever opened it. The forgot-password and register links
 * both open RegisterActivity and differ only in the type extra. showProgress in onTaskStart is
 * paired with hideProgress in onTaskFinish, so the spinner closes whether login succeeded or
 * failed.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.Login;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

/**
 * 登录页：手机号加密码登录，可去注册或找回密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_password;
    /**
     * The shared instance from getInstance, not one controller per screen.
     */
    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                // Only the length is checked: a 10-character entry is refused and any 11-character
                // text passes.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    UIUtils.toast("请输入正确的手机号");
                } else if (password.length() < 6 || password.length() > 16) {
                    UIUtils.toast("请输入6-16位密码");
                } else {
                    login(phone, password);
                }
                break;
            case R.id.tv_forget_password:
                Intent forget = new Intent(this, RegisterActivity.class);
                forget.putExtra("type", RegisterActivity.PASSWORD_TYPE);
                startActivity(forget);
                break;
            case R.id.tv_register:
                Intent register = new Intent(this, RegisterActivity.class);
                register.putExtra("type", RegisterActivity.REGISTER_TYPE);
                startActivity(register);
                break;
        }
    }

    private void login(String phone, String password) {
        accountController.login(phone, password, new TaskListener<Login>() {
            @Override
            public void onTaskStart() {
                showProgress("正在登录...");
            }

            @Override
            public void onTaskSuccess(Login login) {
                // Finishing is all that happens on success; the returned Login is not read here.
                finish();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // errorCode is ignored; only the reason text is shown.
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                hideProgress();
            }
        });
    }
}
