/*
 * Shows a web page under BaseActivity's title bar. It reads the title and URL from the starting
 * intent extras KEY_TITLE and KEY_URL, sets the title, and loads the URL in a WebView with
 * JavaScript enabled. A spinner dialog is shown when each page starts loading and dismissed when
 * it finishes, and again when the activity is destroyed.
 */
package com.meldarel.supeibao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldarel.supeibao.R;
import com.zennetix.framework.log.LogPrinter;

/**
 * 消息详情activity
 * 
 */
public class NewsDetailActivity extends BaseActivity {
    /**
     * Extra keys that callers must use when starting this activity.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        webView = (WebView) findViewById(R.id.webView);

        // The dialog can be cancelled with back but not by touching outside it; it is shown by the
        // web client below, not here.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在打开...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page load the WebView starts, so links followed inside it show the
                // dialog again.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        Intent data = getIntent();
        setTitle(data.getStringExtra(KEY_TITLE));
        webView.loadUrl(data.getStringExtra(KEY_URL));
        LogPrinter.debug("详情->URL:" + data.getStringExtra(KEY_URL));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // finished activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
