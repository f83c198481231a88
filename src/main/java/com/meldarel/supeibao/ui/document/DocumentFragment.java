/*
 * Lists the logged-in user's claim documents in a pull-to-refresh RecyclerView and opens
 * DocumentDetailActivity for a tapped row. It registers with AccountController for auth events.
 * Logging in, refreshing the user and swiping all reload through refreshData, while signing out
 * empties the list. documentItems is shared with DocumentAdapter, so it is refilled in place and
 * followed by notifyDataSetChanged. setLoginView switches between the empty placeholder and the
 * list.
 */
package com.meldarel.supeibao.ui.document;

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
import com.meldarel.supeibao.bean.DocumentItem;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.ui.BaseFragment;
import com.meldarel.supeibao.ui.document.adapter.DocumentAdapter;
import com.meldarel.supeibao.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends BaseFragment implements DocumentAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AuthStateChangedListener {
    private View actionBarView;
    private SheetController sheetController = SheetController.getInstance();
    private SwipeRefreshLayout swipe_container;
    private RecyclerView lv_statusList;
    private View layout_noData;
    /**
     * DocumentAdapter holds this same list, so it must be changed in place and never reassigned.
     */
    private ArrayList<DocumentItem> documentItems = new ArrayList<>();
    private DocumentAdapter documentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, null);
        actionBarView = view.findViewById(R.id.layout_action_bar);
        int statusBarHeight = UIUtils.getStatusHeight(getActivity());
        int documents_actionbar_padding = UIUtils.dp2px(10);
        // From KitKat on, the top padding adds the status bar height to the 10dp margin. For
        // example, a 72px status bar and 10dp equal to 30px give a top padding of 102px and a
        // bottom padding of 30px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            actionBarView.setPadding(0, statusBarHeight + documents_actionbar_padding, 0, documents_actionbar_padding);
        } else {
            actionBarView.setPadding(0, documents_actionbar_padding, 0, documents_actionbar_padding);
        }
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        layout_noData = view.findViewById(R.id.layout_noData);
        lv_statusList = (RecyclerView) view.findViewById(R.id.lv_statusList);
        lv_statusList.setLayoutManager(new LinearLayoutManager(getAttchedActivity()));
        documentAdapter = new DocumentAdapter(getAttchedActivity(), documentItems);
        lv_statusList.setAdapter(documentAdapter);
        documentAdapter.setOnItemClickListener(this);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.orange);
        swipe_container.setProgressBackgroundColor(android.R.color.white);
        swipe_container.setSize(SwipeRefreshLayout.DEFAULT);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so auth events stop reaching a destroyed
        // fragment.
        AccountController.getInstance().addAuthStateChangeListener(this);
        if (AccountController.getInstance().isLogin()) {
            // Logged-in users load at once; others see the empty placeholder.
            refreshData();
        } else {
            setLoginView(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountController.getInstance().removeAuthStateChangeListener(this);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLogin(User user) {
        refreshData();
    }

    @Override
    public void onSignOut() {
        // Clearing and notifying together keeps the adapter from showing the signed-out user's
        // rows.
        documentItems.clear();
        documentAdapter.notifyDataSetChanged();
        setLoginView(false);
    }

    @Override
    public void onUserRefresh(User user) {
        refreshData();
    }

    private void refreshData() {
        // Without a login no request is sent; this only stops a spinner that a swipe may have
        // started.
        if (!AccountController.getInstance().isLogin()) {
            swipe_container.setRefreshing(false);
        } else {
            sheetController.loadDocuments(new TaskListener<List<DocumentItem>>() {
                @Override
                public void onTaskStart() {
                    swipe_container.setRefreshing(true);
                }

                @Override
                public void onTaskSuccess(List<DocumentItem> documentItems) {
                    // A null result leaves everything unchanged. An empty result shows the
                    // placeholder but keeps the old items in documentItems.
                    if (documentItems != null) {
                        if (documentItems.size() > 0) {
                            setLoginView(true);
                            // Replaced in place so the adapter's reference stays valid.
                            DocumentFragment.this.documentItems.clear();
                            DocumentFragment.this.documentItems.addAll(documentItems);
                            documentAdapter.notifyDataSetChanged();
                        } else {
                            setLoginView(false);
                        }
                    }
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {
                    // Any failure shows the placeholder and leaves the list items as they were.
                    setLoginView(false);
                }

                @Override
                public void onTaskFinish() {
                    // Runs after success or failure, so the spinner always stops at the end of a
                    // request.
                    swipe_container.setRefreshing(false);
                }
            });
        }
    }

    private void setLoginView(boolean hasData) {
        // hasData true hides the placeholder and shows the list. Otherwise the list is hidden and
        // the placeholder shown, and swipe_container stays visible in both cases.
        if (hasData) {
            layout_noData.setVisibility(View.GONE);
            lv_statusList.setVisibility(View.VISIBLE);
            swipe_container.setVisibility(View.VISIBLE);
        } else {
            layout_noData.setVisibility(View.VISIBLE);
            lv_statusList.setVisibility(View.GONE);
            swipe_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // position indexes documentItems, the same list the adapter displays.
        DocumentItem item = documentItems.get(position);
        Intent itJumpToCaseClosedDetail = new Intent(getAttchedActivity(), DocumentDetailActivity.class);
        itJumpToCaseClosedDetail.putExtra("policyno", item.policyno);
        itJumpToCaseClosedDetail.putExtra("case_id", String.valueOf(item.case_id));
        // DocumentDetailActivity reads only the "doc" extra; the policyno and case_id extras are
        // not read there.
        itJumpToCaseClosedDetail.putExtra("doc", item);
        startActivity(itJumpToCaseClosedDetail);
    }
}
