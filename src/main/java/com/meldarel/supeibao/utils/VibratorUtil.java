/*
 * Vibrates the device once for the given milliseconds through the activity's Vibrator system
 * service. Android requires the VIBRATE permission for this call.
 */
package com.meldarel.supeibao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 手机震动
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
