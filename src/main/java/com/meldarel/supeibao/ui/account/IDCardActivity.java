/*
 * Collects an identity document type, number and name to finish a registration whose phone,
 * password and code arrive in the "data" extra, then submits everything through AccountController.
 * The radio group sets a numeric document code and its label, and the finish button checks the
 * inputs against that code before calling register(). Pressing back in the title bar opens a
 * confirm dialog, and giving up returns to RegisterActivity. A soft keyboard observer scrolls the
 * form so the finish button stays in view while typing.
 */
package com.meldarel.supeibao.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.widget.RadioGroup;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.RegisterBean;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.SoftKeyboardUtil;
import com.meldarel.supeibao.utils.UIUtils;

/**
 * 类描述：身份验证
 */
public class IDCardActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        SoftKeyboardUtil.OnSoftKeyboardChangelistener {
    /**
     * Stays -1 until a radio button is checked. With -1 the 18-character check (code 0 only) is
     * skipped and a name is still required (only code 9 skips it), and -1 is sent as is.
     */
    private int crittype = -1;
    private Button btn_finish;
    private EditText et_idcard;
    private EditText et_name;
    private AccountController accountController = AccountController.getInstance();
    private RadioGroup radioGroup;
    /**
     * Stays null until a radio button is checked, and is passed unchanged to registerUser.
     */
    private String crittype_info;
    /**
     * Carries phone, ptxt and code from the earlier step; only name and identity are filled in
     * here.
     */
    private RegisterBean registerBean;
    /**
     * Built once in initBackDialog and reused on every title back press.
     */
    private AlertDialog alertDialog;
    private TextView tv_hint;
    ScrollView scroll;
    private LinearLayout ll_soft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and ADJUST_RESIZE shrinks the window when it opens, so the
        // ScrollView gets a smaller height it can scroll within.
        getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_idcard);
        initView();
        setTitle("身份验证");
        // When the extra is missing, an empty bean is used, so registerUser receives its default
        // phone, ptxt and code.
        registerBean = (RegisterBean) getIntent().getSerializableExtra("data");
        if (registerBean == null) {
            registerBean = new RegisterBean();
        }
        // Must run before the first onTitleBackPressed, which shows the dialog without a null
        // check.
        initBackDialog();
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_card_type);
        radioGroup.setOnCheckedChangeListener(this);
        scroll = (ScrollView) findViewById(R.id.scrollview);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
    }

    /**
     * 类描述： 提示框
     */
    private void initBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("若取消身份验证则代表您放弃注册")
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up dismisses the dialog, opens the register screen again and
                        // closes this one.
                        alertDialog.dismiss();
                        Intent intent = new Intent(IDCardActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog = builder.create();
    }

    @Override
    public void onTitleBackPressed() {
        // Replaces the default title back action, so leaving needs an explicit choice in the
        // dialog.
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // The checks run in a fixed order and stop at the first failure: an empty number,
                // then the length for code 0, then an empty name unless the code is 9. Example:
                // code 9, number "A123", empty name passes straight to register().
                String name = et_name.getText().toString();
                String idCard = et_idcard.getText().toString();
                if (TextUtils.isEmpty(idCard)) {
                    UIUtils.toast("请输入证件号码");
                    return;
                }

                if (crittype == 0) {
                    // Only the length is checked, so any 18 characters pass for code 0.
                    if (idCard.length() != 18) {
                        UIUtils.toast("请输入正确的身份证号");
                        return;
                    }
                }

                if (crittype != 9) {
                    if (TextUtils.isEmpty(name)) {
                        UIUtils.toast("请输入姓名");
                        return;
                    }
                }
                register();

                break;
        }
    }

    private void register() {
        // Reads the fields again at submit time rather than reusing the values from the validation
        // in onClick.
        registerBean.name = et_name.getText().toString();
        registerBean.identity = et_idcard.getText().toString();
        LogUtils.d("注册", crittype_info + "：" + crittype);
        // Sends the chosen code and label with the stored credentials. If no button was checked,
        // -1 and null are sent.
        accountController.registerUser(registerBean.phone, registerBean.ptxt, registerBean.code,
                registerBean.name, registerBean.identity, crittype, crittype_info, new TaskListener<String>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskSuccess(String register) {
                        // On success the screen just closes, and the returned string is not shown.
                        finish();
                    }

                    @Override
                    public void onTaskFaild(int errorCode, String reason) {
                        // A failure reason is shown inline in tv_hint, and the form stays open for
                        // another try.
                        tv_hint.setText(reason);
                    }

                    @Override
                    public void onTaskFinish() {

                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case sets both the code and the label. An id not listed leaves the previous pair in
        // place. Several buttons share code 8 and differ only in their label.
        switch (checkedId) {
            case R.id.rb_idcard:
                crittype = 0;
                crittype_info = "身份证";
                break;
            case R.id.rb_passport:
                crittype = 1;
                crittype_info = "护照";
                break;
            case R.id.rb_birth:
                crittype = 7;
                crittype_info = "出生证";
                break;
            case R.id.rb_return:
                crittype = 11;
                crittype_info = "回乡证";
                break;
            case R.id.rb_driver:
                crittype = 8;
                crittype_info = "驾驶证";
                break;
            case R.id.rb_work_number:
                crittype = 9;
                crittype_info = "工号";
                break;
            case R.id.rb_hongkang:
                crittype = 8;
                crittype_info = "香港";
                break;
            case R.id.rb_person:
                crittype = 4;
                crittype_info = "户口本";
                break;
            case R.id.rb_come:
                crittype_info = "军官证";
                crittype = 2;
                break;
            case R.id.rb_taiwan:
                crittype_info = "台湾";
                crittype = 8;
                break;
        }
    }

    @Override
    public void onSoftKeyBoardChange(final int softKeybardHeight, boolean visible) {

        LogUtils.d("键盘", softKeybardHeight + "高度");
        // Posting defers the scroll until after the layout pass that follows the resize. Example:
        // button bottom 900 and keyboard 600 give scrollTo(0, 1500), which ScrollView clamps to
        // its largest scroll offset.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("键盘", scroll.getBottom() + "底部前");
                scroll.scrollTo(0, btn_finish.getBottom() + softKeybardHeight);
                LogUtils.d("键盘", scroll.getBottom() + "底部");
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取事件类型
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is inspected. Every event still goes to super, so normal touch
            // dispatch to the views is unchanged.
            View v = getCurrentFocus();
            //判断用户触屏的位置坐标在不在EditText范围内
            if (isShouldHideInput(v, ev)) {
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the raw touch lies outside its
     * window rectangle, with edges counted as outside. Example: a field at (40,300) sized 200x60
     * spans to (240,360); a touch at (100,330) gives false and one at (100,400) gives true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取当前使用的输入框左上的坐标
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //判断触屏位置的范围
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a non-EditText focus gives false.
        return false;
    }
}
