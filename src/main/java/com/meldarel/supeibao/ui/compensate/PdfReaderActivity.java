/*
 * Displays one PDF, identified by a remote URL and a sheet number passed in the intent, with a
 * page counter. onCreate builds the cache path pdf/<sheetNumber>.pdf under Config.CACHE_DIR. If
 * that file exists it is loaded into the PDFView; if not, DownloadUtil downloads it with this
 * activity as listener while a progress dialog shows. The download callbacks update the dialog and
 * then either open the file or report the error. onDestroy cancels any running download and closes
 * the dialog.
 */
package com.meldarel.supeibao.ui.compensate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.DownloadUtil;
import com.meldarel.supeibao.utils.UIUtils;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.zennetix.framework.utils.StringUtils;

import java.io.File;

/**
 * 查看pdf界面
 * 1.如果pdf文件（示例：sheetNumber.pdf）已经下载到缓存文件夹，则直接打开
 * 2.没有则下载， 待下载完毕则打开。
 *
 */
public class PdfReaderActivity extends BaseActivity implements OnPageChangeListener, DownloadUtil.DownloadProgress {

    // intent-extra-key,必须提供 KEY_FILE_URL, KEY_SHEET_NUMBER
    /* 待下载的文件的URL */
    public static final String KEY_FILE_URL     = "fileUrl";
    /* 被下载的文件存储的文件名，运单编号.pdf */
    public static final String KEY_SHEET_NUMBER = "sheetNumber";
    /* 界面标题 */
    public static final String KEY_TITLE = "title";

    // 存放远端pdf文件地址
    private String url;
    /**
     * Sheet number plus ".pdf", so sheet "SF123" is cached as "SF123.pdf" and reopening the same
     * sheet reuses the file.
     */
    private String fileName;

    private PDFView pdfView;
    private TextView tv_pageNumber;
    private DownloadUtil downloadUtil;

    /********* 示例文件 ********/
    public static final String SAMPLE_FILE = "sample.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        // 初始化下载模块
        downloadUtil = new DownloadUtil();
        downloadUtil.setOnDownloadListener(this);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        tv_pageNumber = (TextView) findViewById(R.id.tv_pageNumber);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(KEY_TITLE));
        url = intent.getStringExtra(KEY_FILE_URL);
        fileName = intent.getStringExtra(KEY_SHEET_NUMBER) + ".pdf";

        // With no URL the screen shows a toast and stays open with an empty viewer.
        if(StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)) {
            UIUtils.toast("网址获取失败");
            return;
        }

        File pdfDir = new File(Config.CACHE_DIR + "/pdf");
        File pdfFile = new File(pdfDir, fileName);
        // An existing file is taken as a finished download and opened without any network call.
        if(pdfFile.exists()) {
            // 存在就下载了，直接通过文件打开
            try{
                // Opens at page 1, and each page change calls onPageChanged; a RuntimeException
                // while opening shows a toast and closes the screen.
                pdfView.fromFile(pdfFile)
                        .defaultPage(1)
                        .onPageChange(this)
                        .load();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
                UIUtils.toast("打开赔付通知书失败!");
                finish();
            }
        } else {
            // 不存在就直接下载，带进度条
            downloadUtil.startDownload(url, 3, pdfDir, fileName, this);
            // The dialog can be dismissed with Back but not by touching outside it.
            progressDialog = new ProgressDialog(this); //创建进度条
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("正在下载 ...");
            progressDialog.show(); //显示进度条
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Shows the current page over the total, e.g. "3/10".
        tv_pageNumber.setText(page + "/" + pageCount);
    }

    @Override
    protected void onDestroy() {
        // A download still running stops here, and its callbacks no longer reach this screen.
        downloadUtil.cancel();
        // The dialog exists only on the download path, so it is null when the file was already
        // cached.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    //  ---------------- 下载处理 ----------------
    private ProgressDialog progressDialog;

    /**
     * 下载进度
     * @param progress 已下载的大小
     * @param size 待下载的总大小
     */
    @Override
    public void onDownloadProgresListener(long progress, long size) {
        // 当前进度条的最大值
        progressDialog.setMax((int) size);
        // 设置显示目前已经加载了多少
        progressDialog.setProgress((int) progress);
    }

    /**
     * 下载成功
     */
    @Override
    public void onDownloadFinishListener(File file) {
        UIUtils.toast("下载完成");
        // The dialog closes before the downloaded file is opened, and opening it follows the same
        // failure handling as a cached file.
        progressDialog.dismiss();
        try{
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onPageChange(this)
                    .load();
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            UIUtils.toast("打开赔付通知书失败!");
            finish();
        }
    }

    /**
     * 下载失败
     */
    @Override
    public void onDownloadFailed(String code, String errmsg) {
        UIUtils.toast(errmsg);
        // After a failed download the screen stays open with an empty viewer.
        progressDialog.dismiss();
    }
}
