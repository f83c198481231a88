/*
 * A switchable debug logger for the database layer. The volatile flag makes enableLog on one
 * thread take effect for callers on other threads.
 */
package com.zennetix.framework.database.util;

/**
 * Log of the database layer; silent until BaseApplication.enableLog(true). A null message is
 * printed as "null".
 */
public final class Log {
	private static volatile boolean enabled;

	private Log() {
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
