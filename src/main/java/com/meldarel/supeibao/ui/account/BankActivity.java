/*
 * Lists the user's bank entries. onCreate sets the layout and builds one shared LayoutParams for
 * the rows, then loadData asks AccountController.bankInfo for the list. On success, the callback
 * shows or hides the empty-state panel and inflates one layout_bank row per Bank into ll_banks. On
 * failure, it toasts the reason.
 */
package com.meldarel.supeibao.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.Bank;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.UIUtils;

import java.util.List;

public class BankActivity extends BaseActivity {

    private LinearLayout ll_banks;
    private LayoutInflater inflater;
    /**
     * Shared by every row: full width, wrap-content height.
     */
    private LinearLayout.LayoutParams params;
    private RelativeLayout rl_nobank_info;

    private AccountController accountController = AccountController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        ll_banks = (LinearLayout) findViewById(R.id.ll_banks);
        rl_nobank_info = (RelativeLayout) findViewById(R.id.rl_nobank_info);
        setTitle("银行信息");

        inflater = getLayoutInflater();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these margins are 20px left and right and 10px top and
        // bottom, not dp.
        params.setMargins(20, 10, 20, 10);

        loadData();
    }

    private void loadData() {
        accountController.bankInfo(new TaskListener<List<Bank>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Bank> banks) {
                // An empty list shows rl_nobank_info; any entries hide it.
                if (banks.size() == 0) {
                    rl_nobank_info.setVisibility(View.VISIBLE);
                } else {
                    rl_nobank_info.setVisibility(View.GONE);
                }
                // Rows are appended and never cleared first. loadData runs once from onCreate, so
                // the list is built once per activity instance.
                for (int i = 0; i < banks.size(); i++) {
                    View v = inflater.inflate(R.layout.layout_bank, null);
                    TextView bank_num = (TextView) v.findViewById(R.id.tv_bank_number);
                    TextView bank_name = (TextView) v.findViewById(R.id.tv_bank_name);
                    // Each row shows the bank field as the name and bankcode as the number.
                    bank_name.setText(banks.get(i).bank);
                    bank_num.setText(banks.get(i).bankcode);
                    ll_banks.addView(v, params);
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
