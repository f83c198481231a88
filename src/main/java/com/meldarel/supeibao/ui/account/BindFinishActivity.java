/*
 * Last step of phone binding. It takes "phone" and "code" from the launching intent, calls
 * AccountController.bindPhone right away, and shows the result. Success toasts the returned
 * message and shows a masked phone number; failure toasts the reason and shows a generic message.
 * The finish button only closes the screen.
 */
package com.meldarel.supeibao.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

public class BindFinishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView icon_result;
    private TextView tv_result;
    private TextView tv_phone;

    private String phone;
    private String code;

    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_finish);
        setTitle("绑定完成");


        // Set by BindPhoneActivity, which only forwards a phone whose length is exactly 11 after
        // the code check succeeds.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        findViewById(R.id.btn_finish).setOnClickListener(this);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_result = (TextView) findViewById(R.id.tv_result);
        icon_result = (ImageView) findViewById(R.id.icon_result);


        // The bind request is sent as soon as the activity is created, with no user action.
        accountController.bindPhone(phone, code, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String s) {
                UIUtils.toast(s);
                tv_result.setText("手机号绑定完成");
                // Masks the middle digits: characters 0–2, then "****", then characters 7–10. For
                // example, "12345678901" becomes "123****8901". The phone must have at least 11
                // characters, or charAt throws.
                StringBuilder newStr = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    newStr.append(phone.charAt(i));
                }
                newStr.append("****");
                for (int i = 7; i < 11; i++) {
                    newStr.append(phone.charAt(i));
                }
                tv_phone.setText("再次登录账号：" + newStr.toString() + ",密码不变");
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // On failure the masked number is never built, so no phone length is required
                // here.
                UIUtils.toast(reason);
                tv_result.setText("手机号绑定失败");
                tv_phone.setText("再次登录账号密码不变");
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_finish:
                finish();
                break;
        }
    }
}
