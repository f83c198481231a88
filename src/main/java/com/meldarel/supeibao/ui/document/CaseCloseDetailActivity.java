/*
 * Displays a closed case: the title bar gets a "产品详情" button that opens ProductDetailActivity, and
 * the body is an ExpandableListView backed by ParentAdapter. Group headers swallow clicks, child
 * clicks come back through onClickPosition and are shown as a toast, and onGroupExpand collapses
 * every group except the expanded one.
 */
package com.meldarel.supeibao.ui.document;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.ParentEntity;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.ui.compensate.ProductDetailActivity;
import com.meldarel.supeibao.ui.document.adapter.ParentAdapter;
import com.meldarel.supeibao.utils.UIUtils;

import java.util.ArrayList;

/**
 * 已结案页面
 */
public class CaseCloseDetailActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener {

    private ExpandableListView eList;
    private ParentAdapter adapter;
    private Context mContext;
    /**
     * Handed to ParentAdapter; in the code shown it is never filled, so the list starts with no
     * groups.
     */
    private ArrayList<ParentEntity> parents = new ArrayList<ParentEntity>();
    private TextView tv_product_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_caseclose_detail);
        setTitle("已结案");

        View view = LayoutInflater.from(this).inflate(R.layout.item_right_text, null);
        tv_product_detail = (TextView) view.findViewById(R.id.tv_send);
        tv_product_detail.setText("产品详情");
        tv_product_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itJumpToProductDetail = new Intent(CaseCloseDetailActivity.this, ProductDetailActivity.class);
                startActivity(itJumpToProductDetail);
            }
        });
        addTitleRightView(view);


        initEList();
    }

    private void initEList() {
        eList = (ExpandableListView) findViewById(R.id.expandlist);
        adapter = new ParentAdapter(mContext, parents);
        eList.setSelection(0);
        eList.setAdapter(adapter);
        // getCount on ExpandableListView counts visible flat items; with every group still
        // collapsed that equals the group count, and each group is then expanded.
        int groupCount = eList.getCount();
        for (int i = 0; i < groupCount; i++) {
            eList.expandGroup(i);
        }
        eList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the header click, so tapping a header neither expands
                // nor collapses it.
                return true;
            }
        });
        adapter.setOnChildTreeViewClickListener(this);
    }


    //一级下标，二级下标（组下标）,子下标
    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {

        UIUtils.toast(mContext, "点击的下标为：" +
                " parentPosition=" + parentPosition + "   groupPosition=" + groupPosition + "   childPosition=" + childPosition);

    }


    // 关闭其他分组
    @Override
    public void onGroupExpand(int groupPosition) {
        // Loops over the parents list, which has one entry per group, so every group except
        // groupPosition is collapsed.
        for (int i = 0; i < parents.size(); i++) {

            if (i != groupPosition) {
                eList.collapseGroup(i);
            }

        }
    }

}
