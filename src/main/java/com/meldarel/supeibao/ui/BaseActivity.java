/*
 * Wraps each subclass's content in a white vertical column topped by an inflated title bar, and
 * forces portrait with no window title. A subclass calls setContentView once. That call builds the
 * bar and stores its back button, two arrows, title text and right-side container in fields. The
 * title and arrow setters then act on those fields, and do nothing while the fields are still
 * null. The back button calls onTitleBackPressed, which finishes by default; the arrows call hooks
 * that are empty unless a subclass overrides them. The class also wraps a progress HUD and reports
 * each resume and pause to MobclickAgent.
 */
package com.meldarel.supeibao.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.android.widget.svprogresshud.SVProgressHUD;
import com.android.widget.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类，带有自定义标题栏
 * 
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Container inside the title bar that receives views from addTitleRightView; it stays null
     * until setContentView has run.
     */
    private LinearLayout layout_titleRight;
    private ImageButton btn_back;
    private ImageView btn_arrow_left;
    private ImageView btn_arrow_right;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the no-title request that follows must come before any
        // content is set, so subclasses should call setContentView only after this method.
        super.onCreate(savedInstanceState);

        // 去除标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflating with a null parent drops the layout root's own layout params; the overload
        // below gives the view full-size params instead.
        setContentView(getLayoutInflater().inflate(layoutId, null));
    }

    @Override
    public void setContentView(View view) {
        // This column becomes the window's real content, with the title bar above and the caller's
        // view below.
        LinearLayout layout = new LinearLayout(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.white));

        // layout_action_bar must have a FrameLayout root with the ids looked up below; a missing
        // button id leaves a null that fails at its setOnClickListener call.
        FrameLayout titleLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_action_bar, null);

        layout_titleRight = (LinearLayout) titleLayout.findViewById(R.id.layout_titleRight);
        btn_back = (ImageButton) titleLayout.findViewById(R.id.btn_back);
        btn_arrow_left = (ImageView) titleLayout.findViewById(R.id.btn_arrow_left);
        btn_arrow_right = (ImageView) titleLayout.findViewById(R.id.btn_arrow_right);
        tv_title = (TextView) titleLayout.findViewById(R.id.tv_title);

        // The click goes through an overridable hook rather than straight to finish, so subclasses
        // can intercept it.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBackPressed();
            }
        });

        btn_arrow_left = (ImageView) titleLayout.findViewById(R.id.btn_arrow_left);
        btn_arrow_right = (ImageView) titleLayout.findViewById(R.id.btn_arrow_right);

        btn_arrow_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftArrowClick();
            }
        });

        btn_arrow_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleRightArrowClick();
            }
        });

        // 添加标题
        layout.addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 添加内容
        layout.addView(view, params);

        // On KitKat and later the status bar is made translucent, so the window draws under it.
        // The title bar is then padded down by the status bar height so the bar is not covered; on
        // older versions the padding stays zero.
        int statusBarHeight = UIUtils.getStatusHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(Color.parseColor("#00000000"));

            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        } else {
            titleLayout.setPadding(0, 0, 0, 0);
        }
        // The wrapper becomes the content view, so findViewById in subclasses finds ids in both
        // the title bar and their own layout.
        super.setContentView(layout);
    }

    /**
     * @param title
     *            设置标题
     */
    public void setTitle(String title) {
        // tv_title is null before setContentView, so an early call does nothing.
        if (tv_title != null)
            tv_title.setText(title);
    }

    /**
     * @return 标题控件
     */
    public TextView getTitleView() {
        return tv_title;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and uses the String overload, so the text lands in the
        // custom bar.
        setTitle(getResources().getString(titleId));
    }

    /**
     * 添加标题右侧的控件
     * 
     * @param view
     */
    public void addTitleRightView(View view) {
        // Same null guard as setTitle: views added before setContentView are dropped.
        if (layout_titleRight != null)
            layout_titleRight.addView(view);
    }

    /**
     * 移除所有标题右侧的控件
     */
    public void removeAlllTitleRightView() {
        layout_titleRight.removeAllViews();
    }

    /*
     * 标题栏返回点击事件
     */
    public void onTitleBackPressed() {
        // Default back action closes the activity; override to change it.
        finish();
    }

    /**
     * 标题栏左侧箭头点击事件
     */
    public void onTitleLeftArrowClick() {
    }

    /**
     * 标题栏右侧箭头点击事件
     */
    public void onTitleRightArrowClick() {
    }

    /**
     * @param visibility
     *            标题左侧箭头visibility
     */
    public void setTitleLeftArrowVisible(int visibility) {
        if (btn_arrow_left != null)
            btn_arrow_left.setVisibility(visibility);
    }

    /**
     * @param visibility
     *            标题右侧箭头visibility
     */
    public void setTitleRightArrowVisible(int visibility) {
        if (btn_arrow_right != null)
            btn_arrow_right.setVisibility(visibility);
    }

    /**
     * @param text
     *            显示加载过程状态
     */
    public void showProgress(String text) {
        // Shows the HUD with the Clear mask type over this activity; hideProgress dismisses it for
        // the same activity.
        SVProgressHUD.showWithProgress(this, text, SVProgressHUDMaskType.Clear);
    }

    /**
     * 隐藏加载状态
     */
    public void hideProgress() {
        SVProgressHUD.dismiss(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so MobclickAgent sees each foreground period of every
        // subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
