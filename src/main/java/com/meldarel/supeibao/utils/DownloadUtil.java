/*
 * Downloads one URL over HTTP on a new thread for each startDownload call. The body is written to
 * "<fileName>.tmp" in dir, and the file is renamed to fileName only after the whole body has
 * arrived. Progress, finish and failure are posted through a main-looper Handler, so listeners run
 * on the main thread, and each posted callback first checks the shared cancelled flag. cancel()
 * may be called from any thread: it stops the copy loop after the current buffer and, through that
 * flag, silences every callback still queued. One instance holds one listener, so a second
 * startDownload on it replaces the first one's listener.
 */
package com.meldarel.supeibao.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在后台线程下载到临时文件，成功后改为目标文件名；所有回调都在主线程
 */
public class DownloadUtil {

    public interface DownloadProgress {
        void onDownloadProgresListener(long downloaded, long total);

        void onDownloadFinishListener(File file);

        void onDownloadFailed(String code, String errmsg);
    }

    private static final int TIMEOUT = 15000;

    /**
     * Bound to the main looper rather than to the constructing thread, so posts run on the main
     * thread whichever thread creates the object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadProgress listener;
    /**
     * Volatile because cancel() writes it on the caller's thread, while the download thread and
     * the posted runnables read it.
     */
    private volatile boolean cancelled;

    public void setOnDownloadListener(DownloadProgress listener) {
        this.listener = listener;
    }

    /** Stops the download: the partial file is deleted and no callback follows. */
    public void cancel() {
        cancelled = true;
        listener = null;
    }

    /**
     * @param threadCount not used: the file is fetched in one piece on one thread
     * @param dir      created if missing
     * @param fileName the name the file gets once it is complete
     */
    public void startDownload(final String url, int threadCount, final File dir, final String fileName, DownloadProgress listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, dir, fileName);
            }
        }).start();
    }

    private void download(String url, File dir, String fileName) {
        // A partial file never carries the final name, because an existing file is opened as is.
        File tmp = new File(dir, fileName + ".tmp");
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // Any status other than 200 ends the download with the status as its code, e.g. a 404
            // gives code "404". No temporary file exists yet at this point.
            if (code != HttpURLConnection.HTTP_OK) {
                postFailed(String.valueOf(code), "下载失败");
                return;
            }
            // This is -1 when the server sends no Content-Length, so listeners must accept an
            // unknown total.
            final long total = conn.getContentLength();
            long downloaded = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Checking cancelled before each read ends the copy within one 8192-byte buffer
                // after cancel().
                while (!cancelled && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downloaded += len;
                    // One post per read: a 1 MB file read in chunks of at most 8192 bytes queues
                    // at least 128 progress callbacks.
                    postProgress(downloaded, total);
                }
            } finally {
                out.close();
                in.close();
            }
            final File file = new File(dir, fileName);
            // After a cancel, the thrown IOException takes the catch path below, which deletes the
            // partial file and posts a failure that the cancelled check then drops.
            if (cancelled || !tmp.renameTo(file)) {
                throw new IOException(cancelled ? "cancelled" : "rename " + tmp + " failed");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled)
                        listener.onDownloadFinishListener(file);
                }
            });
        } catch (Exception e) {
            // IOException, or a URL the connection refuses.
            LogUtils.d("DownloadUtil", url + " : " + e);
            // This also runs when tmp was never created, and delete() then just returns false.
            tmp.delete();
            postFailed("-1", "下载失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final long downloaded, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled)
                    listener.onDownloadProgresListener(downloaded, total);
            }
        });
    }

    private void postFailed(final String code, final String errmsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled)
                    listener.onDownloadFailed(code, errmsg);
            }
        });
    }
}
