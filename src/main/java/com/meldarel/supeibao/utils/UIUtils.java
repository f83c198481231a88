/*
 * Holds UI helpers that work from the application-wide context: dp-to-pixel conversion, custom
 * bottom toasts and a status-bar height lookup. Every toast goes through showToast, which inflates
 * the toast_text layout and reuses one static Toast, so later calls replace the view, duration and
 * gravity of the same instance. The status-bar height is read by reflection and comes back as -1
 * if any step fails.
 */
package com.meldarel.supeibao.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;

/**
 * 功能描述：包含UI常用方法的类
 */
public class UIUtils {

    /**
     * A single instance is shared by all toast calls. It is created with whichever context first
     * reaches showToast and is kept for the life of the process.
     */
    private static Toast toast;

    // 根据DPI，将dp转化为px
    public static int dp2px(float dp) {
        float density = MainApplication.getInstance().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * density + 0.5f);
    }

    // 弹出短提示信息
    public static void toast(final String text) {
        showToast(text, MainApplication.getInstance(), Toast.LENGTH_SHORT);
    }

    public static void toast(final String text, int duration) {
        // Only this overload cancels a showing toast before reuse; the others call show again on
        // the same instance.
        if (toast != null) {
            toast.cancel();
        }
        showToast(text, MainApplication.getInstance(), duration);
    }

    public static void toast(Context context, final String text) {
        showToast(text, context, Toast.LENGTH_SHORT);
    }

    private static void showToast(String text, Context context, int duration) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_text,null);
        TextView textview = (TextView) layout.findViewById(R.id.tvTextToast);
        textview.setText(text);
        if (toast == null) {
            toast = new Toast(context);
        }
        // The toast sits 80 dp above the bottom edge, converted to pixels for the current screen
        // density.
        int yOffset = 80;
        toast.setGravity(Gravity.BOTTOM, 0, dp2px(yOffset));
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }


    //获取状态栏高度
    public static int getStatusHeight(Context context){

        int statusHeight = -1;
        try {
            // Reads the framework's internal status_bar_height resource id by reflection. Any
            // exception on the way leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
