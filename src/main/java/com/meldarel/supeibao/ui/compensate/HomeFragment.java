/*
 * Home tab of the compensation section: a banner carousel on top and, below it, one of three
 * panels. The panels are a pull-to-refresh list of the user's bills, a note for users who have not
 * bought compensation, or login and register buttons. Which panel shows depends on
 * AccountController's login state and the user's isBethune flag, and the auth callbacks switch
 * panels and reload bills as that state changes. refreshBills empties the shared sheets list and
 * lets SheetController refill it through a TaskListener. Tapping a bill opens SheetUploadActivity
 * for a result, and a RESULT_HAS_MODIFY result reloads the list; tapping a banner opens
 * NewsDetailActivity at a URL built from the banner's id.
 */
package com.meldarel.supeibao.ui.compensate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.Banner;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.controller.BannerLoader;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.ui.BaseFragment;
import com.meldarel.supeibao.ui.NewsDetailActivity;
import com.meldarel.supeibao.ui.account.LoginActivity;
import com.meldarel.supeibao.ui.account.RegisterActivity;
import com.meldarel.supeibao.ui.compensate.adapter.BannerAdapter;
import com.meldarel.supeibao.ui.compensate.adapter.CompensateAdapter;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.widget.FlowView;
import com.zennetix.framework.widget.FlowViewIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AuthStateChangedListener, CompensateAdapter.OnItemClickListener {

    /*
        ActionBar
     */
    private View actionBarView;

    /*
        Banner
     */
    private FlowView banner;
    private FlowViewIndicator bannerIndicator;

    /*
        【我的赔付】
     */
    private SwipeRefreshLayout layout_billList;
    /**
     * Shows the sheets list through compensateAdapter with a vertical LinearLayoutManager, inside
     * the layout_billList swipe container.
     */
    private RecyclerView lv_compensateList;
    private View layout_noBuyCompensateNote;

    /*
       【未登录】
     */
    private View layout_loginAndRegister;


    private CompensateAdapter compensateAdapter;
    /**
     * Handed to compensateAdapter in onCreateView and afterwards only changed in place with clear
     * and addAll, never reassigned, so the adapter and refreshBills always work on this same list
     * object.
     */
    private ArrayList<SheetItem> sheets = new ArrayList<SheetItem>();
    private AccountController accountController = AccountController.getInstance();
    private SheetController sheetController = SheetController.getInstance();
    private List<Banner> banners = new ArrayList<Banner>();

    /**
     * Set in onTaskStart and cleared in onTaskFinish; while it is true refreshBills returns at
     * once, so a pull or auth callback during a load does not start a second one.
     */
    private boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_compensate, null);

        actionBarView = view.findViewById(R.id.layout_action_bar);
        // On API 19 and above the top padding also takes the status bar height. For example, a
        // 72px status bar with 30px padding gives 102px on top and 30px below; older versions get
        // 30px on both sides.
        int statusHeight = UIUtils.getStatusHeight(getActivity());
        int padding = UIUtils.dp2px(10);
        // 判断版本，小于19就不适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            actionBarView.setPadding(0, statusHeight + padding, 0, padding);
        } else {
            actionBarView.setPadding(0, padding, 0, padding);
        }

        banner = (FlowView) view.findViewById(R.id.banner);
        bannerIndicator = (FlowViewIndicator) view.findViewById(R.id.bannerIndicator);
        layout_billList = (SwipeRefreshLayout) view.findViewById(R.id.layout_billList);
        lv_compensateList = (RecyclerView) view.findViewById(R.id.lv_compensateList);
        layout_loginAndRegister = view.findViewById(R.id.layout_loginAndRegister);

        layout_noBuyCompensateNote = view.findViewById(R.id.layout_noBuyCompensateNote);

        view.findViewById(R.id.btn_register).setOnClickListener(onRegisterClick);
        view.findViewById(R.id.btn_login).setOnClickListener(onLoginClick);
        view.findViewById(R.id.btn_applyForCompensate).setOnClickListener(onApplyForCompensateClick);

        // Pulling the list calls onRefresh, which reloads bills and banners together.
        layout_billList.setOnRefreshListener(this);
        layout_billList.setColorSchemeResources(R.color.orange);
        layout_billList.setProgressBackgroundColor(android.R.color.white);
        layout_billList.setSize(SwipeRefreshLayout.DEFAULT);
        lv_compensateList.setLayoutManager(new LinearLayoutManager(getAttchedActivity()));


        // The indicator is linked before any banners exist; the adapter is attached later, in
        // loadBanner's success callback.
        banner.setFlowIndicator(bannerIndicator);
        compensateAdapter = new CompensateAdapter(getAttchedActivity(), sheets);
        compensateAdapter.setOnItemClickListener(this);
        lv_compensateList.setAdapter(compensateAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so onLogin, onSignOut and onUserRefresh reach
        // this fragment for its whole lifetime.
        accountController.addAuthStateChangeListener(this);
        // Only the panel is chosen here; bills are first loaded by onLogin, onUserRefresh, a
        // pull-to-refresh or a modified-sheet result.
        if (accountController.isLogin()) {
            setLoginView(accountController.getCurrentLoginUser().isBethune);
        } else {
            setNoLoginView();
        }

        loadBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addAuthStateChangeListener call in onActivityCreated.
        accountController.removeAuthStateChangeListener(this);
    }

    @Override
    public void onRefresh() {
        // refreshBills does nothing when logged out or already loading, while loadBanner runs on
        // every pull.
        refreshBills();
        loadBanner();
    }

    @Override
    public void onLogin(User user) {
        // Shows the bill list or the not-bought note from the new user's flag, then reloads the
        // bills.
        setLoginView(user.isBethune);
        refreshBills();
        LogUtils.d("haha", "login");
    }


    @Override
    public void onSignOut() {
        // Hides the list panel without clearing sheets; the next refreshBills after logging in
        // clears it first.
        setNoLoginView();
        LogUtils.d("haha", "out");
    }

    @Override
    public void onUserRefresh(User user) {
        setLoginView(user.isBethune);
        refreshBills();
        LogUtils.d("haha", "fresh");
    }


    // 我的赔付
    private void refreshBills() {
        // Both conditions must hold: a logged-out user has no bills to fetch, and a running load
        // must finish before another starts.
        if (AccountController.getInstance().isLogin() && !isRefreshing) {
            // The old rows are removed and the list redrawn at once, so stale bills never mix with
            // the new ones that onTaskSuccess appends.
            if(sheets.size() > 0) {
                sheets.clear();
                compensateAdapter.notifyDataSetChanged();
            }
            sheetController.loadBills(new TaskListener<List<SheetItem>>() {
                @Override
                public void onTaskStart() {
                    isRefreshing = true;
                    layout_billList.setRefreshing(true);
                }

                @Override
                public void onTaskSuccess(List<SheetItem> bills) {
                    // Appends without notifying the adapter; onTaskFinish redraws after success
                    // and after failure alike.
                    sheets.addAll(bills);
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {
                    // On failure the list stays empty, since it was cleared before the load began.
                    UIUtils.toast(reason);
                }

                @Override
                public void onTaskFinish() {
                    // Clears the guard flag and stops the spinner whatever the outcome, so the
                    // next pull can load again.
                    isRefreshing = false;
                    layout_billList.setRefreshing(false);
                    compensateAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 【未登录】状态
     */
    private void setNoLoginView() {
        // Logged out: only the login and register panel is visible.
        layout_billList.setVisibility(View.GONE);
        layout_noBuyCompensateNote.setVisibility(View.GONE);
        layout_loginAndRegister.setVisibility(View.VISIBLE);
    }

    /**
     * 【已登录】状态
     */
    private void setLoginView(boolean isBethune) {
        // For a logged-in user exactly one of the bill list and the not-bought note is visible,
        // chosen by isBethune.
        layout_loginAndRegister.setVisibility(View.GONE);
        if (isBethune) {
            // 已购买赔付 -> 显示我的赔付界面
            layout_billList.setVisibility(View.VISIBLE);
            layout_noBuyCompensateNote.setVisibility(View.GONE);
        } else {
            // 未购买赔付 -> 显示没有购买参赔的界面。
            layout_billList.setVisibility(View.GONE);
            layout_noBuyCompensateNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击账单item
     */
    @Override
    public void onItemClick(View itemView, int position) {
        // With no bills loaded a click does nothing.
        if (sheets.size() == 0) {
            // 没有清单数据
            return;
        }

        Intent intent = new Intent(getAttchedActivity(), SheetUploadActivity.class);
        // The chosen SheetItem goes to SheetUploadActivity under the "bill" key; putExtra only
        // accepts it because SheetItem is Serializable or Parcelable.
        intent.putExtra("bill", sheets.get(position));
        // The result comes back in onActivityResult with requestCode REQUEST_SHOW_SHEET.
        startActivityForResult(intent, REQUEST_SHOW_SHEET);
    }

    private void loadBanner() {
        // 刷新banner
        new BannerLoader().load(new TaskListener<List<Banner>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Banner> banners) {
                // The parameter shadows the field. The field copy is what bannerItemClick reads; it is
                // replaced only here, so after a failed load it still matches the banners shown.
                HomeFragment.this.banners.clear();
                HomeFragment.this.banners.addAll(banners);
                // Each successful load gets a new adapter, and the auto-flow timer is started
                // again on the replaced content.
                BannerAdapter bannerAdapter = new BannerAdapter(getAttchedActivity(), banners);
                bannerAdapter.setOnItemClickListener(bannerItemClick);
                banner.setAdapter(bannerAdapter);
                banner.setRealCount(banners.size());
                banner.startAutoFlowTimer();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {

            }
        });

    }

    /**
     * Request and result codes share the value 1 but are matched at different levels of the switch
     * in onActivityResult, so they do not clash.
     */
    public static final int REQUEST_SHOW_SHEET   = 0x01;
    public static final int RESULT_HAS_MODIFY = 0x01;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_HAS_MODIFY result for a sheet request reloads the bills; other results,
        // such as a cancel, leave the list as it is.
        switch (requestCode) {
            case REQUEST_SHOW_SHEET:
                switch (resultCode) {
                    case RESULT_HAS_MODIFY:
                        refreshBills();
                        break;
                }
                break;
        }
    }

    //     --------------------------- 点击处理 ---------------------------
    /**
     * 注册
     */
    private View.OnClickListener onRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getAttchedActivity(), RegisterActivity.class);
            startActivity(intent);
        }
    };

    /**
     *  登录
     */
    private View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getAttchedActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };


    /**
     * 如何申请赔付点击 -> 打开申请说明页面
     */
    private View.OnClickListener onApplyForCompensateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the help page with a fixed title and the URL from API.howApply.
            Intent intent = new Intent(getAttchedActivity(), NewsDetailActivity.class);
            intent.putExtra("title", "如何申请赔付");
            intent.putExtra("url", API.howApply());
            startActivity(intent);
        }
    };

    private BannerAdapter.OnItemClickListener bannerItemClick = new BannerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes the banners field, which loadBanner replaces on each successful
            // load, so it lines up with the adapter currently shown.
            Banner banner = banners.get(position);
            Intent intent = new Intent(getAttchedActivity(), NewsDetailActivity.class);
            // The detail URL is the API base with the id as a query parameter; with a base B and
            // banner id 42 it becomes B?id=42.
            StringBuilder url = new StringBuilder();
            url.append(API.bannerDetail());
            url.append("?");
            url.append("id=");
            url.append(banner.id);

            LogPrinter.debug("banner的URL:" + url.toString());
            // Unlike the help link, this intent carries no title extra.
            intent.putExtra("url", url.toString());
            startActivity(intent);
        }
    };

}
