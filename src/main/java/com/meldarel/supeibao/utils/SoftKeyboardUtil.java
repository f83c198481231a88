/*
 * Registers a global layout listener on an activity's decor view. It derives the keyboard state
 * from how much of the window lies below the visible display frame, and reports only changes.
 */
package com.meldarel.supeibao.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起
 */
public class SoftKeyboardUtil {

    /**
     * Watches the layout of the activity's window and reports the keyboard height (0 when hidden)
     * and visibility each time the visible part of the window changes height.
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangelistener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last reported height. Because it starts at 0, a first layout with the keyboard
            // hidden reports nothing.
            private int previousHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                // Below the visible frame lies the keyboard, or only the navigation bar when it is
                // hidden; the keyboard takes far more than a quarter of the window.
                int covered = height - rect.bottom;
                // Example: in a window 2000 px high, a bottom of 1900 leaves 100 covered, which is
                // under 500, so the keyboard is hidden with height 0. A bottom of 1200 leaves 800
                // covered, so it is visible with height 800.
                boolean visible = covered > height / 4;
                int keyboardHeight = visible ? covered : 0;
                // Repeated layouts at the same height call the listener only once.
                if (keyboardHeight != previousHeight) {
                    previousHeight = keyboardHeight;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                }
            }
        });
    }

    public interface OnSoftKeyboardChangelistener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }
}
