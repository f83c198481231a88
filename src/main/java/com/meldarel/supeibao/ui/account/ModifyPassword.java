/*
 * Lets a signed-in user change their password. The button handler checks that three fields are
 * filled, that each is 6 to 16 characters and that the new and confirm entries match, then calls
 * AccountController.modifyPassword. Each result is shown as a toast, and the screen closes only on
 * success.
 */
package com.meldarel.supeibao.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

public class ModifyPassword extends BaseActivity implements View.OnClickListener {
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_ensure_password;
    private Button btn_finish;
    /**
     * The shared controller instance that performs the request.
     */
    private AccountController accountController  = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setTitle("修改密码");
        initView();
    }

    private void initView() {
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        // The confirmation field is the view with id et_new_password2.
        et_ensure_password = (EditText) findViewById(R.id.et_new_password2);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                String oldPassword = et_old_password.getText().toString();
                String newPassword = et_new_password.getText().toString();
                String ensurePassword = et_ensure_password.getText().toString();
                // An empty field triggers the generic prompt before any length check. Lengths are
                // inclusive, so 6 and 16 characters pass while 5 or 17 fail. The old password is
                // never compared with the new one.
                if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(ensurePassword)) {
                    if (oldPassword.length() < 6 || oldPassword.length() > 16 ||
                            newPassword.length() < 6 || newPassword.length() > 16 ||
                            ensurePassword.length() < 6 || ensurePassword.length() > 16) {
                        UIUtils.toast("请输入6-16位密码");
                        //最短6位，最长16位
                    } else {
                        //判断两个密码是否相等
                        if (!newPassword.equals(ensurePassword)) {
                            UIUtils.toast("您两次输入的密码不一致");
                        } else {
                            //提交修改密码申请
                            modifyPassword(oldPassword, newPassword);
                        }
                    }
                } else {
                    UIUtils.toast("请输入密码");
                }
                break;
        }
    }

    /**
     * The success string from the controller is toasted before the screen closes. On failure the
     * screen stays open so the user can edit and resubmit.
     */
    private void modifyPassword(String old, String news) {
        accountController.modifyPassword(old, news, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String s) {
                UIUtils.toast(s);
                finish();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }
}
