/*
 * Shows an about page with the introduction text and the app name followed by its version. Tapping
 * the user agreement row opens NewsDetailActivity on the URL from API.userProtocol().
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;

public class OurActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our);
        setTitle("关于我们");
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);
        TextView tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
        // This view shows the introduction string resource, not a version code.
        tv_versioncode.setText(R.string.app_introduction);
        TextView tv_appName = (TextView) findViewById(R.id.tv_appName);
        // The name and version are joined with no separator between them.
        tv_appName.setText(getString(R.string.app_name) + MainApplication.getVersionName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_user:
                // NewsDetailActivity receives its page heading and address through the "title" and
                // "url" extras.
                Intent intent = new Intent(this, NewsDetailActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", API.userProtocol());
                startActivity(intent);
                break;
        }
    }
}
