/*
 * A thin wrapper over android.util.Log.d, gated by Config.debugMode on every call. The
 * one-argument debug uses the tag "supeibao", and the other methods pass their tag through.
 */
package com.meldarel.supeibao.utils;

import android.util.Log;

import com.meldarel.supeibao.Config;

/**
 * App log, written only in debug mode; null tags and messages are printed as "null".
 */
public class LogUtils {
    private static final String TAG = "supeibao";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        if (Config.debugMode) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
