/*
 * Second step of both flows: reads the phone and code from RegisterActivity, checks for a 6 to 16
 * character password, then either carries it forward or submits it. In register mode the password
 * is added to the RegisterBean and passed on to IDCardActivity with no server call. In reset mode
 * AccountController.setPassword is called, and a non-null result opens LoginActivity. The title
 * back button reopens RegisterActivity with the same type, phone and code, so that page starts
 * prefilled.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.RegisterBean;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_password;
    private  String phone,code;
    private int type;
    private Button btn_next;
    private RegisterBean registerBean;
   private AccountController accountController=AccountController.getInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        et_password=(EditText) findViewById(R.id.et_password);
        btn_next=(Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // A missing type means register mode, which expects a RegisterBean under "data";
        // registerBean is dereferenced at once, so the caller must supply it.
        type=getIntent().getIntExtra("type",RegisterActivity.REGISTER_TYPE);
        if (type== RegisterActivity.REGISTER_TYPE){
            setTitle("设置密码");
            btn_next.setText("下一步");
            registerBean=(RegisterBean) getIntent().getSerializableExtra("data");
            phone=registerBean.phone;
            code=registerBean.code;
            LogUtils.d("电话",registerBean.phone+"----------注册----------");
        }else if (type== RegisterActivity.PASSWORD_TYPE){
            setTitle("重设密码");
            btn_next.setText("完成");
            phone=getIntent().getStringExtra("phone");
            code=getIntent().getStringExtra("code");
            LogUtils.d("电话",phone+"-----------重置---------");
        }
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.btn_next:
                String password=et_password.getText().toString();
                int length=password.length();
                if (TextUtils.isEmpty(password)){
                    UIUtils.toast(this, "密码不能为空");
                }else if (length<6||length>16){
                    UIUtils.toast(this, "请输入6-16位密码");
                }else {
                  putPassword();
                }
                break;
        }
    }
    private void putPassword(){
      if (type==RegisterActivity.REGISTER_TYPE){
          //注册开启页面
          registerBean.ptxt=et_password.getText().toString();
          Intent intent=new Intent(this,IDCardActivity.class);
          intent.putExtra("data",registerBean);
          startActivity(intent);
          finish();
      }else {
          accountController.setPassword(phone, et_password.getText().toString(), code, new TaskListener<String>() {
              @Override
              public void onTaskStart() {
              }

              @Override
              public void onTaskSuccess(String s) {
                  // A null success value leaves the user on this page with no message.
                  if (s!=null){
                      finish();
                      Intent intent=new Intent(SetPasswordActivity.this,LoginActivity.class);
                      startActivity(intent);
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
  }
    @Override
    public void onTitleBackPressed() {
        // Replaces the default back behaviour. RegisterActivity prefills its fields and turns its
        // code link orange only when both phone and code arrive non-empty.
        Intent it = new Intent(this, RegisterActivity.class);
        it.putExtra("type", type);
        it.putExtra("phone", phone);
        it.putExtra("code", code);
        startActivity(it);
        finish();
    }
}
