/*
 * Shows a request-status note inside a host ViewGroup in place of the host's other children. The
 * constructor inflates the note, adds it as a child of the host, and routes retry clicks to an
 * OnActionListener. The failure paths hide every child of the host, then show the note with either
 * the not-connected text or the request-failed block. The success paths set the note gone and make
 * each child visible. The host's context is used for inflation, so the host must not be null.
 */
package com.meldarel.supeibao.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldarel.supeibao.R;

/**
 * 数据请求提示控件
 * 
 */
public class DataErrorLayout {
    private LinearLayout noteView;
    private ViewGroup attachLayout;
    private View tv_networkNotConnect;
    private View btn_retryReqeust;
    private View layout_requestFaild;

    /**
     * Null until setOnActionListener is called; a retry click is ignored while it stays null.
     */
    private OnActionListener onActionListener;

    public DataErrorLayout(ViewGroup attachLayout) {
        this.attachLayout = attachLayout;
        // The note is inflated without a parent, so the layout params from its root element are
        // not applied; it is appended as the host's last child.
        this.noteView = (LinearLayout) LayoutInflater.from(attachLayout.getContext()).inflate(R.layout.layout_data_error,
                null);

        tv_networkNotConnect = noteView.findViewById(R.id.tv_networkNotConnect);
        layout_requestFaild = noteView.findViewById(R.id.layout_requestFaild);
        btn_retryReqeust = noteView.findViewById(R.id.btn_retryReqeust);

        btn_retryReqeust.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null)
                    onActionListener.onNetworkRetryClick();
            }
        });

        if (attachLayout != null)
            attachLayout.addView(noteView);
    }

    /**
     * @param listener
     *            事件监听
     */
    public void setOnActionListener(OnActionListener listener) {
        this.onActionListener = listener;
    }

    /**
     * 请求数据成功
     */
    public void requestSuccess() {
        // Hides the note, then turns the host's children visible again.
        if (noteView.getVisibility() != GONE)
            noteView.setVisibility(GONE);

        // 隐藏状态页面
        if (noteView.getVisibility() != GONE)
            noteView.setVisibility(GONE);

        // 显示页面元素
        showAttachLayoutChilds();
    }

    /**
     * 请求数据失败
     */
    public void requestFaild() {
        // The note is itself a host child, so this loop hides it too; it has to be made visible
        // after the loop, not before.
        hideAttachLayoutChilds();

        if (noteView.getVisibility() != VISIBLE)
            noteView.setVisibility(VISIBLE);

        // Of the note's two messages, only the request-failed block with its retry button is
        // shown.
        tv_networkNotConnect.setVisibility(GONE);
        layout_requestFaild.setVisibility(VISIBLE);
    }

    /**
     * 该接口暂未启用
     */
    public void noData() {
    }

    /**
     * 设置网络状态
     * 
     * @param isConnect
     *            是否已连接网络
     */
    public void networkConnect(boolean isConnect) {
        // true takes the success path; false hides the host's children and shows the not-connected
        // text in place of the failure block.
        if (isConnect) {
            noteView.setVisibility(GONE);

            // 显示页面元素
            showAttachLayoutChilds();
        } else {
            hideAttachLayoutChilds();
            noteView.setVisibility(VISIBLE);
            tv_networkNotConnect.setVisibility(VISIBLE);
            layout_requestFaild.setVisibility(GONE);
        }
    }

    /*
     * 隐藏依附的父布局的子元素
     */
    private void hideAttachLayoutChilds() {
        // Reads the child count at call time, so children added after construction are covered as
        // well.
        for (int i = 0; i < attachLayout.getChildCount(); i++) {
            attachLayout.getChildAt(i).setVisibility(GONE);
        }
    }

    /*
     * 显示依附的父布局的子元素
     */
    private void showAttachLayoutChilds() {
        for (int i = 0; i < attachLayout.getChildCount(); i++) {
            View current_view = attachLayout.getChildAt(i);

            // Only children that are not already visible are changed.
            if (current_view.getVisibility() != VISIBLE)
                current_view.setVisibility(VISIBLE);
        }
    }

    /**
     * 事件监听
     * 
     */
    public interface OnActionListener {
        /**
         * The single callback, fired by the note's retry button.
         */
        public void onNetworkRetryClick(); // 点击重试
    }
}
