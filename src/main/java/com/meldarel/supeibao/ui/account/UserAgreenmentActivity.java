/*
 * Plain Activity, not BaseActivity, that only shows the activity_user_agreenment layout, with no
 * state, extras or click handling.
 */
package com.meldarel.supeibao.ui.account;

import android.app.Activity;
import android.os.Bundle;

import com.meldarel.supeibao.R;

public class UserAgreenmentActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreenment);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
