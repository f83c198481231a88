/*
 * Main screen with three tabs: compensate (HomeFragment), document and account. Each bottom radio
 * button swaps which fragment is shown in fragmentContainer. Fragments are created on first
 * selection with a tag and then reused through hide and show. After the activity is recreated,
 * existing fragments are recovered by those tags. Badges on the first two tabs are switched on by
 * RecordStateController events and by an initial red-point query, and are cleared when the tab is
 * selected. onCreate also makes the status bar translucent, starts push, and runs an upgrade
 * check. Back must be pressed twice within two seconds to quit.
 */
package com.meldarel.supeibao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.RedPoint;
import com.meldarel.supeibao.bean.UpGrade;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.RecordStateController;
import com.meldarel.supeibao.controller.RecordStateController.RecordStateChangeListener;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.service.UpgradeService;
import com.meldarel.supeibao.ui.account.AccountFragment;
import com.meldarel.supeibao.ui.compensate.HomeFragment;
import com.meldarel.supeibao.ui.document.DocumentFragment;
import com.meldarel.supeibao.utils.UIUtils;
import com.igexin.sdk.PushManager;

/**
 * 首页
 * 
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    /**
     * Values passed to selectFragment; they are only compared for equality.
     */
    public static final int TAB_COMPENSATE = 0;
    public static final int TAB_DOCUMENT = 1;
    public static final int TAB_ACCOUNT = 2;

    private RadioButton btn_compensate;
    private RadioButton btn_document;
    private RadioButton btn_account;

    /**
     * Badge views over the compensate and document tabs.
     */
    private View case_redPoint;
    private View archives_redPoint;

    private HomeFragment homeFragment;
    private DocumentFragment documentFragment;
    private AccountFragment accountFragment;
    private AccountController accountController = AccountController.getInstance();
    private RecordStateController recordStateController = RecordStateController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         * 获取新信息状态改变
         */
        recordStateController.setRecordStateChangeListener(new RecordStateChangeListener() {
            @Override
            public void onNewDoumentCome() {
                // 有新档案完成
                archives_redPoint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNewCaseCome() {
                // 有新的案件完成
                case_redPoint.setVisibility(View.VISIBLE);
            }
        });

        btn_compensate = (RadioButton) findViewById(R.id.btn_compensate);
        btn_document = (RadioButton) findViewById(R.id.btn_document);
        btn_account = (RadioButton) findViewById(R.id.btn_account);

        archives_redPoint = findViewById(R.id.archives_redPoint);
        case_redPoint = findViewById(R.id.case_redPoint);

        btn_compensate.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_document.setOnClickListener(this);

        // After a restore the fragment manager has the tabs again: take them instead of adding copies.
        FragmentManager fm = getSupportFragmentManager();
        // Any of these may still be null; selectFragment adds only the missing ones, under the
        // same tags.
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        documentFragment = (DocumentFragment) fm.findFragmentByTag("document");
        accountFragment = (AccountFragment) fm.findFragmentByTag("account");

        // performClick both checks the radio button and runs onClick, so the home tab is shown and
        // the bar state matches it.
        btn_compensate.performClick();

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Unlike BaseActivity, this screen adds no status-bar padding here.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(Color.parseColor("#00000000"));
        }
        // 初始化推送
        PushManager.getInstance().initialize(getApplicationContext());

        // Initial badge query; a count above zero shows that badge. For example, archives_point 2
        // with case_point 0 shows only the document badge. A failure leaves both badges as they
        // are.
        recordStateController.getRedPointState(new TaskListener<RedPoint>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(RedPoint redPoint) {
                if (redPoint.archives_point > 0) {
                    archives_redPoint.setVisibility(View.VISIBLE);
                }
                if (redPoint.case_point > 0) {
                    case_redPoint.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTaskFaild(final int errorCode, final String reason) {
            }

            @Override
            public void onTaskFinish() {

            }
        });

        checkUpgrade();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tab buttons do nothing.
        int id = v.getId();
        if (id == R.id.btn_compensate) {
            selectFragment(TAB_COMPENSATE);
        } else if (id == R.id.btn_document) {
            selectFragment(TAB_DOCUMENT);
        } else if (id == R.id.btn_account) {
            selectFragment(TAB_ACCOUNT);
        }
    }

    /**
     * 选择当前页面
     * 
     * @param tab
     */
    private void selectFragment(int tab) {
        // Builds one transaction: add the target fragment if it is missing, hide each other
        // fragment that exists, then show the target. For example, a first pick of TAB_DOCUMENT
        // with only homeFragment present adds documentFragment as "document", hides home, skips
        // the null account fragment, and shows document.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (tab == TAB_COMPENSATE) {
            // Selecting a tab clears its badge; the account tab has no badge.
            case_redPoint.setVisibility(View.GONE);
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.fragmentContainer, homeFragment, "home");
            }

            if (documentFragment != null) {
                transaction.hide(documentFragment);
            }

            if (accountFragment != null) {
                transaction.hide(accountFragment);
            }

            transaction.show(homeFragment);
        } else if (tab == TAB_DOCUMENT) {
            archives_redPoint.setVisibility(View.GONE);
            if (documentFragment == null) {
                documentFragment = new DocumentFragment();
                transaction.add(R.id.fragmentContainer, documentFragment, "document");
            }

            if (homeFragment != null) {
                transaction.hide(homeFragment);
            }

            if (accountFragment != null) {
                transaction.hide(accountFragment);
            }

            transaction.show(documentFragment);
        } else if (tab == TAB_ACCOUNT) {
            if (accountFragment == null) {
                accountFragment = new AccountFragment();
                transaction.add(R.id.fragmentContainer, accountFragment, "account");
            }

            if (homeFragment != null) {
                transaction.hide(homeFragment);
            }

            if (documentFragment != null) {
                transaction.hide(documentFragment);
            }

            transaction.show(accountFragment);
        }

        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }

    /**
     * 检测版本升级
     */
    private void checkUpgrade() {
        // Sends the installed version code. A reply with uptype 2 starts UpgradeService at once
        // and shows a toast. uptype 1 asks in a dialog first. 3, or any other value, does nothing.
        final int versionCode = MainApplication.getVersionCode();
        accountController.upGrade(versionCode, new TaskListener<UpGrade>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(final UpGrade upGrade) {
                if (upGrade.uptype != 3) {
                    if (upGrade.uptype == 2) {
                        Intent intent = new Intent(MainActivity.this, UpgradeService.class);
                        // The download address is passed under the "downloadUrl" extra key, the
                        // same key used in the dialog branch.
                        intent.putExtra("downloadUrl", upGrade.download);
                        startService(intent);
                        UIUtils.toast("强制升级");
                    } else if (upGrade.uptype == 1) {
                        // Cancel only closes the dialog; the check runs again in the next
                        // onCreate.
                        new AlertDialog.Builder(MainActivity.this).setTitle("温馨提示").setMessage("有新版本发布，是否升级")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainActivity.this, UpgradeService.class);
                                        intent.putExtra("downloadUrl", upGrade.download);
                                        startService(intent);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void onTaskFaild(final int errorCode, final String reason) {
                // A failed check shows the reason as a toast and changes nothing else.
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        recordStateController.setRecordStateChangeListener(null);
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long firstClickTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点BACK
            long secondTime = System.currentTimeMillis();
            // Example: a press at t shows the hint and stores t. A press at t+1500 is within 2000
            // ms and exits. A press at t+2500 shows the hint again and resets the time. Returning
            // true consumes the key, so the default back action does not finish the activity.
            if (secondTime - firstClickTime > 2000) {
                UIUtils.toast("再按一次退出程序");
                firstClickTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
