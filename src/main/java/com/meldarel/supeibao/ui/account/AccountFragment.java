/*
 * Account tab that shows the user's login state: a name and avatar when logged in, and a
 * register/login prompt with a default icon when not. In onCreateView the fragment registers
 * itself as an auth-state listener on the AccountController singleton, and in onDestroy it
 * unregisters. Every login, sign-out or user-refresh callback re-runs refreshData, which is the
 * one place where the views get their values. Clicks on the avatar or the name go to the profile
 * screen or to registration, depending on isLogin. The other rows open feedback, settings, or a
 * share action.
 */
package com.meldarel.supeibao.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.controller.UmengManager;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.ui.BaseFragment;
import com.meldarel.supeibao.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AccountFragment extends BaseFragment implements View.OnClickListener, AuthStateChangedListener {

    private TextView tv_register_login;
    private LinearLayout ll_feedback, ll_friend, ll_setting;
    /**
     * Top bar that gets the status bar height as top padding on KitKat and later.
     */
    private View actionBarView;   // actionBar
    private CircleImageView userIcon;
    private AccountController accountController = AccountController.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout_ attributes on the root of
        // fragment_account are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_account, null);
        actionBarView = view.findViewById(R.id.layout_action_bar);
        int statusBarHeight = UIUtils.getStatusHeight(getActivity());
        // On API 19 and above, the bar's content is pushed down by the status bar height. Below
        // that, all padding is reset to zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            actionBarView.setPadding(0, statusBarHeight, 0, 0);
        } else {
            actionBarView.setPadding(0, 0, 0, 0);
        }
        // initView must run before refreshData, because refreshData writes to tv_register_login
        // and userIcon. The listener is added first so auth changes after this point also reach
        // the views.
        initView(view);
        accountController.addAuthStateChangeListener(this);
        refreshData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addAuthStateChangeListener in onCreateView, so the controller stops calling
        // refreshData on a destroyed fragment.
        accountController.removeAuthStateChangeListener(this);
    }

    private void initView(View view) {
        tv_register_login = (TextView) view.findViewById(R.id.tv_register_login);
        ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
        ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll__setting);
        userIcon= (CircleImageView) view.findViewById(R.id.userIcon);

        userIcon.setOnClickListener(this);
        tv_register_login.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.ll_friend:
                // A new UmengManager is built on each click, bound to the attached activity, and
                // starts the one-key share.
                UmengManager umengManager=new UmengManager(getAttchedActivity());
                umengManager.oneKeyShare();
                break;

            case R.id.ll_feedback:
                Intent intent = new Intent(getAttchedActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;


            // The avatar and the name text (next case) behave identically. When logged in they
            // open PersonInfoActivity; otherwise they open RegisterActivity with the "type" extra
            // set to REGISTER_TYPE.
            case R.id.userIcon:
                if (accountController.isLogin()) {    // 已经登录
                    Intent profileIntent = new Intent(getAttchedActivity(), PersonInfoActivity.class);
                    startActivity(profileIntent);
                } else {    // 未登录跳转
                    Intent registerIntent = new Intent(getAttchedActivity(), RegisterActivity.class);
                    registerIntent.putExtra("type", RegisterActivity.REGISTER_TYPE);
                    startActivity(registerIntent);
                }
                break;

            case R.id.tv_register_login:
                if (accountController.isLogin()) {    // 已经登录
                    Intent profileIntent = new Intent(getAttchedActivity(), PersonInfoActivity.class);
                    startActivity(profileIntent);
                } else {    // 未登录跳转
                    Intent registerIntent = new Intent(getAttchedActivity(), RegisterActivity.class);
                    registerIntent.putExtra("type", RegisterActivity.REGISTER_TYPE);
                    startActivity(registerIntent);
                }
                break;

            case R.id.ll__setting:
                Intent intent2 = new Intent(getAttchedActivity(), SettingActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onLogin(User user) {
        // All three callbacks ignore the User argument. refreshData reads the current user from
        // the controller instead.
        refreshData();
    }

    @Override
    public void onSignOut() {
        refreshData();
    }

    @Override
    public void onUserRefresh(User user) {
        refreshData();
    }

	// 数据赋值统一在此方法里
    private void refreshData() {
        // Logged in: show the name (or a fixed placeholder when the name is null or empty) and
        // load the avatar if there is an image path. When headimg is empty, userIcon keeps
        // whatever image it already shows.
        if (accountController.isLogin()) {
            User currentLoginUser = accountController.getCurrentLoginUser();
            if (!TextUtils.isEmpty(currentLoginUser.name)) {
                tv_register_login.setText(currentLoginUser.name);
            } else {
                tv_register_login.setText("未知");
            }
            // 加载头像
            if (!TextUtils.isEmpty(currentLoginUser.headimg)) {
                // The token is appended as the atk query parameter, e.g. headimg "/img/a.png" with
                // token "abc" gives "/img/a.png?atk=abc".
                String imgurl = currentLoginUser.headimg + "?atk=" + currentLoginUser.token;
                DisplayImageOptions displayImageOptions = ImageLoadHelper.createCommentPersonImageOptions();
                ImageLoadHelper.getImageLoader().displayImage(imgurl, userIcon, displayImageOptions);
            }
        } else {
            // Logged out: restore the prompt text and the default drawable, then call deleteUser.
            // This happens on each logged-out refresh, including the first one from onCreateView
            // and every onSignOut.
            tv_register_login.setText("注册/登录");
            userIcon.setImageResource(R.drawable.ic_center_default);
            accountController.deleteUser();
        }
    }
}
