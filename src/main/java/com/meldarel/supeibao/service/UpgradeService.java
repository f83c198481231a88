/*
 * Started service that downloads an apk on a worker thread and then installs it. onStartCommand
 * rejects an empty URL and any start while a download runs, then shows the notification at 0%
 * before starting the worker. The worker streams the body to disk and posts each whole-percent
 * change to the main handler, which redraws the shared RemoteViews. When the worker ends, the main
 * thread cancels the notification, starts the installer only on success, clears the flag and stops
 * the service.
 */
package com.meldarel.supeibao.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk from the extra "downloadUrl" with its progress in a notification, then
 * hands it to the package installer.
 */
public class UpgradeService extends Service {
	private static final int NOTIFICATION_ID = 1;

	private Handler handler = new Handler(Looper.getMainLooper());
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private RemoteViews remoteViews;
	/**
	 * True from the first accepted start until the main-thread completion runs; starts arriving in
	 * between are ignored, so only one download writes the file.
	 */
	private boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra ends the service at once.
		final String url = intent == null ? null : intent.getStringExtra("downloadUrl");
		if (TextUtils.isEmpty(url)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (downloading) {
			return START_NOT_STICKY;
		}
		downloading = true;
		// Must run before the thread starts: it creates notificationManager, which the completion
		// runnable needs for cancel.
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME);
				final boolean ok = download(url, apk);
				handler.post(new Runnable() {
					@Override
					public void run() {
						notificationManager.cancel(NOTIFICATION_ID);
						if (ok) {
							install(apk);
						}
						downloading = false;
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length; progress is then never posted and the
			// bar stays at 0%.
			long total = conn.getContentLength();
			apk.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// Multiplying before dividing keeps whole percents in long arithmetic:
						// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
						final int percent = (int) (done * 100 / total);
						// Posting only when the whole percent changes limits the main thread to
						// about a hundred notification updates per download.
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgress(percent);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException | RuntimeException e) {
			LogUtils.d("升级", "下载失败: " + e);
			// Removes any partial file left by the failed copy.
			apk.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void showProgress(int percent) {
		if (builder == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			remoteViews = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
			builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setTicker(getString(R.string.app_name)).setOngoing(true).setContent(remoteViews);
		}
		remoteViews.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
		remoteViews.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
