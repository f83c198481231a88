/*
 * Security check before rebinding a phone: the logged-in user's stored phone fills the first three
 * and last four cells of a grid, and the user types the middle four. On next, the typed digits are
 * spliced between the known ends and compared with the stored phone. A match finishes this page
 * and opens BindPhoneActivity; any mismatch shows a toast.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.widget.gridpasswordview.GridPasswordView;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

public class SafePhoneActivity  extends BaseActivity implements View.OnClickListener{
    private String phone,newPhone;
    private GridPasswordView gridPasswordView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_phone);
        setTitle("安全验证");
        // Read once at creation; the grid and the comparison in onClick both use this value.
        phone=AccountController.getInstance().getCurrentLoginUser().good_phone;
        initView();
    }
    private void initView(){
    findViewById(R.id.btn_next).setOnClickListener(this);
    gridPasswordView=(GridPasswordView) findViewById(R.id.gpv_customUi);
        // Only a phone of at least 11 characters is shown, since index 10 is read; positions 3 to 6
        // are left for the user to fill.
        if (phone != null && phone.length() > 10){
            gridPasswordView.setValueInPosition(""+phone.charAt(0),0);
            gridPasswordView.setValueInPosition(""+phone.charAt(1),1);
            gridPasswordView.setValueInPosition(""+phone.charAt(2),2);
            gridPasswordView.setValueInPosition(""+phone.charAt(7),7);
            gridPasswordView.setValueInPosition(""+phone.charAt(8),8);
            gridPasswordView.setValueInPosition(""+phone.charAt(9),9);
            gridPasswordView.setValueInPosition(""+phone.charAt(10),10);
        }
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.btn_next:
                // Empty grid input is rejected first; a stored phone shorter than 11 characters
                // cannot be rebuilt, so it is reported as a mismatch.
                if (TextUtils.isEmpty(gridPasswordView.getPassWord())){
                    UIUtils.toast("手机号不能为空");
                }else if (phone == null || phone.length() < 11){
                    UIUtils.toast("手机号不一致");
                }else {
                    // E.g. if getPassWord yields "1234" for a stored "13812345678", the result is
                    // "138" + "1234" + "5678", which equals the stored phone.
                    newPhone=""+phone.charAt(0)+phone.charAt(1)+phone.charAt(2)+gridPasswordView.getPassWord()
                            +phone.charAt(7)+phone.charAt(8)+phone.charAt(9)+phone.charAt(10);
                    if (newPhone.equals(phone)){
                        finish();
                        Intent intent=new Intent(this,BindPhoneActivity.class);
                        startActivity(intent);
                    }else {
                        UIUtils.toast("手机号不一致");
                    }
                }
                break;
        }

    }
}
