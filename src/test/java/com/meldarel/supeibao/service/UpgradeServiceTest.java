/*
 * Follows the upgrade path from MainActivity's version check to the installer. server.setRelease
 * chooses the outcome: a second argument equal to the current version code gives an optional
 * upgrade behind a confirm dialog, and one above it gives a forced upgrade that starts
 * UpgradeService at once. Robolectric only records a started service, so each test builds
 * UpgradeService itself from the recorded intent. The service then downloads the file at
 * downloadUrl into the apk path while showing a progress notification, stops itself, and opens the
 * package installer.
 */
package com.meldarel.supeibao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class UpgradeServiceTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The path the service writes to; tests delete it first so that its existence and contents
	 * reflect only the current run.
	 */
	private final File apk = new File(Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME);

	@Test
	public void anOptionalUpgradeAsksBeforeItDownloads() {
		int version = MainApplication.getVersionCode();
		server.setRelease(version + 1, version);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本发布，是否升级", shadowOf(dialog).getMessage().toString());
		// Nothing has been started yet, which shows the optional upgrade waits for the user's
		// answer.
		assertNull(shadowOf(main).getNextStartedService());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handler's queued main-thread work before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
		// The download URL must point at the test server so the download stays local.
		assertTrue(started.getStringExtra("downloadUrl").startsWith(server.baseUrl()));
	}

	@Test
	public void aForcedUpgradeDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
		apk.delete();
		int version = MainApplication.getVersionCode();
		server.setRelease(version + 1, version + 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// peekNextStartedService leaves the intent in place for the getNextStartedService call
		// below.
		waitFor(() -> shadowOf(main).peekNextStartedService() != null);
		assertTrue(ShadowToast.showedCustomToast("强制升级", R.id.tvTextToast));
		Intent started = shadowOf(main).getNextStartedService();

		// Flags 0 and startId 1 drive onStartCommand with the intent that MainActivity recorded.
		UpgradeService service = Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is the download progress, shown with the app's own layout.
		Notification progress = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.layout.app_upgrade_notification, progress.contentView.getLayoutId());

		// The file is only complete once the service has stopped itself, so the bytes are compared
		// after this.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		try (InputStream served = new URL(started.getStringExtra("downloadUrl")).openStream()) {
			// A second fetch of the same URL supplies the expected bytes.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// FLAG_ACTIVITY_NEW_TASK is required because the installer is started from a non-activity
		// context.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The progress notification must be gone once the download is done.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void anEmptyOrBadUrlEndsTheServiceWithoutInstalling() {
		apk.delete();
		UpgradeService empty = Robolectric.buildService(UpgradeService.class,
				new Intent(app, UpgradeService.class).putExtra("downloadUrl", "")).create().startCommand(0, 1).get();
		// An empty URL stops the service inside startCommand, with no waiting.
		assertTrue(shadowOf(empty).isStoppedBySelf());

		UpgradeService missing = Robolectric.buildService(UpgradeService.class,
				new Intent(app, UpgradeService.class).putExtra("downloadUrl", server.baseUrl() + "files/apk/none.apk"))
				.create().startCommand(0, 1).get();
		// A URL the server does not serve still ends with stopSelf, but no installer is opened and
		// no apk file is left behind.
		waitFor(() -> shadowOf(missing).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(apk.exists());
	}
}
