/*
 * First step of the register and forgot-password flows: the user enters an 11-character phone
 * number, requests a verification code, then taps next. The "type" extra picks the mode, which
 * sets the title and the captcha type sent to AccountController. On next, getPrompt checks the
 * local input, then isRegister asks the server, and on a 0 result the phone and code go to
 * SetPasswordActivity in a shape that depends on the mode. TimeCount disables the code link for 60
 * seconds after each request, while the TextWatcher callbacks make it clickable only when the
 * phone field holds 11 characters.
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
import com.meldarel.supeibao.bean.RegisterBean;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;

/**
 * 描述：注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private EditText et_phone, et_code;
    private Button btn_next;
    private TextView tv_code;
    /**
     * Set to the string returned by a successful verification-code request; isRegister is passed
     * the typed code from et_code, not this field.
     */
    private String code;
    /**
     * Created in onCreate and cancelled in onDestroy, so no tick updates tv_code after the page is
     * destroyed.
     */
    private TimeCount timeCount;
    private AccountController accountController = AccountController.getInstance();
    /**
     * Mode values read from and written to the "type" extra; SetPasswordActivity compares against
     * the same constants.
     */
    public static final int REGISTER_TYPE =1;
    public static final int PASSWORD_TYPE =2;
    //控制类型
    private int type;
    //初始值
    private String phoneInit;
    /**
     * Together with phoneInit, set only when SetPasswordActivity sends the user back here; both
     * must be non-empty for the fields to be prefilled.
     */
    private String codeInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // 60000 ms in total with a 1000 ms tick, so the link shows the remaining whole seconds,
        // e.g. 59500 / 1000 = 59.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        timeCount.cancel();
        super.onDestroy();
        finish();
    }

    private void initView() {
        Intent intent=getIntent();
        // A missing "type" extra falls back to REGISTER_TYPE, so the page opens in register mode.
        type=intent.getIntExtra("type",REGISTER_TYPE);
        phoneInit=intent.getStringExtra("phone");
        codeInit=intent.getStringExtra("code");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_code = (TextView) findViewById(R.id.tv_get_code);
        // Registered before the prefill below, so et_phone.setText fires onTextChanged, which sets
        // the link colour and clickability from the prefilled length; the two calls after that
        // setText then force it orange and clickable.
        et_phone.addTextChangedListener(this);
        findViewById(R.id.tv_agreenment).setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        //判断传递过来的数据的处理
        if (TextUtils.isEmpty(phoneInit)||TextUtils.isEmpty(codeInit)){
            tv_code.setTextColor(getResources().getColor(R.color.lightBlack));
            tv_code.setClickable(false);
        }else {
            et_phone.setText(phoneInit);
            et_code.setText(codeInit);
            tv_code.setTextColor(getResources().getColor(R.color.orange));
            tv_code.setClickable(true);
        }
        //根据传递过来的参数值,设置不同的页面
        if (type == REGISTER_TYPE) {
            // Only register mode adds the login link to the title bar, so the tv_send case in
            // onClick can be reached only in that mode.
            View view = getLayoutInflater().inflate(R.layout.item_right_text, null);
            TextView tv_login=(TextView) view.findViewById(R.id.tv_send);
            tv_login.setOnClickListener(this);
            addTitleRightView(view);
            setTitle("注册");
            tv_login.setText("登录");
        } else if (type == PASSWORD_TYPE) {
            setTitle("忘记密码");
        }
    }

    /**
     * 加载验证码
     *
     * @param phone
     */
    private void loadCode(String phone) {
        // Starts as Register, so any type other than PASSWORD_TYPE requests a registration
        // captcha.
        AccountController.CaptchaType captchaType = AccountController.CaptchaType.Register;
        if (type == REGISTER_TYPE) {
            captchaType = AccountController.CaptchaType.Register;
        } else if (type == PASSWORD_TYPE) {
            captchaType = AccountController.CaptchaType.Modify;
        }
        accountController.getVerificationCode(phone, 1, captchaType, new TaskListener<String>() {
            @Override
            public void onTaskStart() {
            }
            @Override
            public void onTaskSuccess(String s) {
                code = s;
            }
            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // Failures are logged and shown as a toast, while the countdown started in onClick
                // keeps running.
                LogUtils.d("验证码", reason);
                UIUtils.toast(reason);
            }
            @Override
            public void onTaskFinish() {
            }
        });
    }

    /**
     * 判断与服务器对比，是否注册过
     *
     * @param phone
     */
    private void isRegister(String phone, String code) {
        // Mapped from type the same way as in loadCode.
        AccountController.CaptchaType captchaType = AccountController.CaptchaType.Register;
        if (type == REGISTER_TYPE) {
            captchaType = AccountController.CaptchaType.Register;
        } else if (type == PASSWORD_TYPE) {
            captchaType = AccountController.CaptchaType.Modify;
        }
        accountController.compareVerificationCode(phone, code, captchaType, new TaskListener<Integer>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(Integer s) {
                // 1 is reported as already registered and 0 moves on to the password page; null or
                // any other value leaves the page unchanged with no message.
                if (s != null) {
                    if (1 == s) {
                        UIUtils.toast("该手机已被注册");
                    } else if (s == 0) {
                        LogUtils.d("注册", "没有被注册");
                        Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                        // Register mode packs phone and code into a RegisterBean under "data",
                        // while reset mode sends them as separate "phone" and "code" extras;
                        // SetPasswordActivity reads each mode in the matching shape.
                        if (type == REGISTER_TYPE) {
                            intent.putExtra("type", REGISTER_TYPE);
                            //利用实体类封装传递的参数
                            RegisterBean registerBean=new RegisterBean();
                            registerBean.phone=et_phone.getText().toString();
                            registerBean.code=et_code.getText().toString();
                            intent.putExtra("data",registerBean);

                        } else if (type == PASSWORD_TYPE) {
                            intent.putExtra("type", PASSWORD_TYPE);
                            intent.putExtra("phone",et_phone.getText().toString());
                            intent.putExtra("code",et_code.getText().toString());
                        }
                        startActivity(intent);
                        // Finished so that pressing back on the password page does not land here;
                        // SetPasswordActivity reopens this page itself from its title back button.
                        finish();
                    }
                }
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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_get_code:
                String phone = et_phone.getText().toString();
                // Only the length is checked here; e.g. "12345" shows the wrong-number toast and
                // starts no timer.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    // The timer starts before the request, so the link stays locked for the full
                    // minute even if the request then fails.
                    timeCount.start();
                    loadCode(phone);
                }else {
                    UIUtils.toast("请输入正确的手机号");
                }
                break;
            case R.id.btn_next://下一步
                //1、手机号，2、验证码，3、格式,4、后台是否被注册
                String prompt = getPrompt();
                if ("正确".equals(prompt)) {
                    isRegister(et_phone.getText().toString(),et_code.getText().toString());
                } else {
                    UIUtils.toast(prompt);
                }
                break;
            case R.id.tv_agreenment:
                Intent intent=new Intent(this,NewsDetailActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url",API.userProtocol());
                startActivity(intent);
                break;
            case R.id.tv_send://登录
                finish();
                Intent intent2=new Intent(this,LoginActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 获得Toast的值
     *
     * @return
     */
    private String getPrompt() {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        // Checks run in order and the first match wins. Traces: phone "" with code "" gives the
        // enter-phone prompt; 11 digits with an empty code give enter-code; "138" with any code
        // gives wrong-number; "" with code "1234" gives enter-phone; 11 digits with code "1234"
        // give "正确". The code's content and length are not checked.
        return TextUtils.isEmpty(phone) && TextUtils.isEmpty(code) ? "请输入手机号" :
                !TextUtils.isEmpty(phone) && phone.length() == 11 && TextUtils.isEmpty(code) ? "请输入验证码" :
                        !TextUtils.isEmpty(phone) && (phone.length() < 11 || phone.length() > 11) ? "请输入正确的手机号" :
                                TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) ? "请输入手机号" :
                                        "正确";
    }

    /**
     * 定义一个倒计时的内部类
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left and keeps the link disabled on every tick.
            tv_code.setText("" + millisUntilFinished / 1000);
            tv_code.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its label; the clickability last set by
            // onTextChanged is left as it was.
            tv_code.setEnabled(true);
            tv_code.setText("获取验证码");
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole field text, so this fires when an edit inserts one character at the start
        // and the result is not exactly "1", e.g. typing "2" into an empty field.
        if (start == 0 && count == 1 && !s.toString().equals("1")) {
            UIUtils.toast("请输入1开头手机号");
        }
        // Reset to grey on every edit and turned orange again only when the field holds 11
        // characters.
        tv_code.setTextColor(getResources().getColor(R.color.lightBlack));
        if (et_phone.length() == 11) {
            tv_code.setTextColor(getResources().getColor(R.color.orange));
            tv_code.setClickable(true);
        } else {
            tv_code.setClickable(false);
        }
        LogUtils.d("验证码", count + "---------" + start);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
