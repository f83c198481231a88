/*
 * Feedback form with a contact field, a content field, and a send text placed in the title bar
 * through addTitleRightView. The contact field is prefilled with the logged-in user's phone. A
 * TextWatcher on the content enables or disables send. On click, the content is checked for
 * emptiness again, then putFeebBack sends both fields through AccountController.feedback. Success
 * toasts the reply and closes; failure toasts the reason and keeps the form open.
 */
package com.meldarel.supeibao.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {


    private EditText et_contact_information, et_content;
    private TextView tv_send;

    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        et_contact_information = (EditText) findViewById(R.id.et_content);
        et_content = (EditText) findViewById(R.id.et_content);
        et_contact_information = (EditText) findViewById(R.id.et_contact_information);
        setTitle("建议反馈");


        // The send view is inflated with no parent and then handed to the title bar.
        View view = getLayoutInflater().inflate(R.layout.item_right_text, null);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        addTitleRightView(view);

        User currentLoginUser = accountController.getCurrentLoginUser();
        // The prefill needs both a non-null user and isLogin; otherwise the contact field stays as
        // the layout defines it.
        if (currentLoginUser != null && accountController.isLogin()) {
            et_contact_information.setText(currentLoginUser.phone);
        }


        // Attached after tv_send is assigned, because onTextChanged writes to tv_send.
        et_content.addTextChangedListener(this);
    }

    private void putFeebBack() {
        // Only the content is checked before sending. The contact value may be empty.
        String phone = et_contact_information.getText().toString();
        String content = et_content.getText().toString();
        accountController.feedback(phone, content, new TaskListener<String>() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.tv_send:
                String content = et_content.getText().toString();
                // TextUtils.isEmpty only tests for null or zero length, so content made only of
                // spaces is still sent.
                if (TextUtils.isEmpty(content)) {
                    UIUtils.toast("请输入内容");
                } else {
                    putFeebBack();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-zero length enables send, whitespace included. Clearing the field disables it
        // again.
        if (s.length() > 0) {
            tv_send.setEnabled(true);
        } else {
            tv_send.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
