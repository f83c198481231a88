package com.android.widget.svprogresshud;

import android.view.Gravity;

import com.meldarel.supeibao.R;

public class SVProgressHUDAnimateUtil {
    static final int INVALID = -1;

    /**
     * Only exact TOP, BOTTOM or CENTER get an animation. Combined gravity flags and any other
     * value return INVALID, so callers must check before loading.
     */
    @SuppressWarnings("ResourceType")
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.TOP:
                return isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
            default:
                return INVALID;
        }
    }
}
