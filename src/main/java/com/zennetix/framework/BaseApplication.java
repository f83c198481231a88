/*
 * The running Application is stored in onCreate and read by every static method, so the version
 * and device-id queries require onCreate to have run first. enableDatabase and enableLog only
 * forward to Database and to the two log switches. getVersionCode and getVersionName fall back to
 * 0 and "" when the package cannot be found.
 */
package com.zennetix.framework;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennetix.framework.database.Database;
import com.zennetix.framework.log.LogPrinter;

import java.util.UUID;

/**
 * Application base: keeps the running instance, switches the database and the logs on, and reads
 * the package's version and a device id of its own.
 */
public class BaseApplication extends Application {
	private static final String PREFS_NAME = "zennetix_framework";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Set once per process in onCreate, and null before that.
	 */
	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Opens the app's SQLite database (tables are created on first use of each Model class), or
	 * closes it.
	 */
	public void enableDatabase(boolean enable) {
		if (enable) {
			Database.open(this);
		} else {
			Database.close();
		}
	}

	/**
	 * Switches LogPrinter and the database log on or off.
	 */
	public void enableLog(boolean enable) {
		LogPrinter.setEnabled(enable);
		com.zennetix.framework.database.util.Log.setEnabled(enable);
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * An id for this installation: generated once and kept in the app's preferences, so it needs no
	 * phone permission and stays the same across starts.
	 */
	public static synchronized String getDeviceId_2() {
		SharedPreferences prefs = instance.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			// A random UUID with its dashes removed, which leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit() writes synchronously. The synchronized method keeps two threads from
			// generating and storing two different ids.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
