/*
 * A switchable debug logger with the fixed tag "LogPrinter". The volatile flag makes setEnabled
 * visible to every thread at once.
 */
package com.zennetix.framework.log;

import android.util.Log;

/**
 * Debug log of the framework; silent until BaseApplication.enableLog(true).
 */
public class LogPrinter {
	private static final String TAG = "LogPrinter";
	private static volatile boolean enabled;

	private LogPrinter() {
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void debug(String msg) {
		if (enabled) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
