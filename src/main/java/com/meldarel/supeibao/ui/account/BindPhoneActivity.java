/*
 * First step of phone binding. The user enters a phone number and requests an SMS code with
 * CaptchaType.Bind; once that request succeeds, a 60-second TimeCount locks the code button. Next
 * checks the inputs locally, then asks the controller to compare the code. On success, this screen
 * closes and opens BindFinishActivity with the phone and code, and that activity performs the
 * actual bind.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_code;
    private TextView btn_code;
    private Button btn_next;

    /**
     * Created in initView, started only when a code request succeeds, and cancelled in onDestroy
     * so ticks stop updating views after the screen is gone.
     */
    private TimeCount timeCount;

    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitle("绑定手机号");

        initView();

    }

    private void initView() {

        findViewById(R.id.btn_next).setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        // The watcher only recolours the get-code text: orange at exactly 11 characters,
        // lightBlack otherwise. It does not enable or disable the button.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // btn_code is assigned a few lines below, after this watcher is attached. The
                // watcher only fires on later edits, by the time btn_code is set.
                if(s.length()==11){
                    btn_code.setTextColor(getResources().getColor(R.color.orange));
                }else{
                    btn_code.setTextColor(getResources().getColor(R.color.lightBlack));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_code = (EditText) findViewById(R.id.et_code);
        btn_code = (TextView) findViewById(R.id.tv_get_code);
        btn_code.setOnClickListener(this);


        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // 60000 ms total with a 1000 ms interval gives a one-minute countdown with a tick each
        // second.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        timeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.tv_get_code:    // 获取验证码
                // Only emptiness is checked before requesting a code. The 11-digit check happens
                // only on Next.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    UIUtils.toast("手机号为空");
                    break;
                }
                accountController.getVerificationCode(et_phone.getText().toString(), 1, AccountController.CaptchaType.Bind, new TaskListener<String>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskSuccess(String s) {
                        // The countdown starts only on success, so a failed request leaves the
                        // button clickable right away.
                        timeCount.start();
                    }

                    @Override
                    public void onTaskFaild(int errorCode, String reason) {
                        UIUtils.toast(reason);
                    }

                    @Override
                    public void onTaskFinish() {
                    }
                });
                break;


            case R.id.btn_next:
                // Checks run in order: empty phone, empty code, length not 11. The first that
                // fails shows a toast and stops.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    UIUtils.toast("手机号不能为空");
                    break;
                }
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    UIUtils.toast("验证码不能为空");
                    break;
                }
                if (et_phone.getText().toString().length() != 11) {
                    UIUtils.toast("请输入11位手机号");
                    break;
                }
                accountController.compareVerificationCode(et_phone.getText().toString(), et_code.getText().toString(), AccountController.CaptchaType.Bind, new TaskListener<Integer>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskSuccess(Integer integer) {
                        // 验证成功
                        BindPhoneActivity.this.finish();
                        // finish() only schedules destruction, so the EditTexts can still be read
                        // for the extras below.
                        Intent intent = new Intent(BindPhoneActivity.this, BindFinishActivity.class);
                        // Keys "phone" and "code" are the ones BindFinishActivity reads.
                        intent.putExtra("phone", et_phone.getText().toString());
                        intent.putExtra("code", et_code.getText().toString());
                        startActivity(intent);
                    }

                    @Override
                    public void onTaskFaild(int errorCode, String reason) {
                        UIUtils.toast(reason);
                    }

                    @Override
                    public void onTaskFinish() {
                    }
                });
                break;
        }
    }

    /**
     * 验证码计时器
     */
    public class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_code.setEnabled(true);
            btn_code.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Shows the remaining whole seconds; integer division truncates, so 58500 ms shows
            // "58". The button stays disabled until onFinish re-enables it and restores the label.
            btn_code.setText("" + millisUntilFinished / 1000);
            btn_code.setEnabled(false);
        }
    }
}
