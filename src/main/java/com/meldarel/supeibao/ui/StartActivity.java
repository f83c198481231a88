/*
 * Full-screen, portrait splash screen that picks the next screen. On first launch it clears the
 * first-open flag in Config and goes straight to GuiderActivity. Otherwise it waits two seconds on
 * a CountDownTimer, then opens MainActivity and finishes. onDestroy cancels any pending timer.
 */
package com.meldarel.supeibao.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.R;

/**
 * 程序启动
 * 
 */
public class StartActivity extends Activity {
    /**
     * Set only on non-first launches; it stays null when the guide is opened.
     */
    private CountDownTimer timer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 全屏显示窗口，隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start);

        if (Config.isFirstOpenApp()) {
            // The flag is cleared before navigating, so the guide is shown only once, even if the
            // user leaves it without finishing.
            Config.setIsFirstOpenApp(false);
            // 如果是第一次打开，进入欢迎页
            Intent intent = new Intent(StartActivity.this, GuiderActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Total time and tick interval are both 2000 ms; only onFinish does work, and onTick
            // is empty.
            timer = new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            };
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, e.g. with Back, opens no main screen later.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
