/*
 * Adds and removes a full-content overlay in an activity's android.R.id.content. showWithProgress
 * inflates the overlay, gives it the id sv_outmost_container and centres the box in it. dismiss
 * finds the overlay by that id, so both calls must get the same Activity, and at most one overlay
 * with that id exists at a time.
 */
package com.android.widget.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.meldarel.supeibao.R;

/**
 * A progress HUD laid over an activity's content (one per activity): shown with a message, removed
 * by dismiss.
 */
public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        /**
         * A transparent mask over the whole content that takes the touches, so nothing under the
         * HUD can be pressed.
         */
        Clear
    }

    private static final int GRAVITY = Gravity.CENTER;

    private SVProgressHUD() {
    }

    public static void showWithProgress(Context context, String message, SVProgressHUDMaskType maskType) {
        // The Context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = content.findViewById(R.id.sv_outmost_container);
        // An overlay already showing is removed at once, without its out animation, so a second
        // show replaces the first.
        if (old != null) {
            remove(old);
        }
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.svprogresshud_layout, content, false);
        root.setId(R.id.sv_outmost_container);
        root.setBackgroundColor(Color.TRANSPARENT);
        // Because it is clickable, the transparent root takes the touches meant for the views
        // under it.
        root.setClickable(true);

        SVProgressDefaultView hud = new SVProgressDefaultView(activity);
        hud.showWithProgress(message);
        root.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY));
        content.addView(root);
        int in = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, true);
        // When the gravity has no animation resource, the box appears without one.
        if (in != SVProgressHUDAnimateUtil.INVALID) {
            hud.startAnimation(AnimationUtils.loadAnimation(activity, in));
        }
    }

    /**
     * Removes the HUD shown over this activity, after its out animation when it is on screen.
     */
    public static void dismiss(Context context) {
        final View root = ((Activity) context).findViewById(R.id.sv_outmost_container);
        if (root == null) {
            return;
        }
        // A HUD on its way out is no longer found, so a second dismiss does nothing.
        root.setId(View.NO_ID);
        int out = SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, false);
        // The overlay is removed at once, without the out animation, when there is no animation,
        // when it isn't on screen, or when it holds no box to animate.
        if (out == SVProgressHUDAnimateUtil.INVALID || !root.isShown() || ((ViewGroup) root).getChildCount() == 0) {
            remove(root);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the animation callback, so the view
                // leaves the hierarchy after the current animation pass.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        remove(root);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ((ViewGroup) root).getChildAt(0).startAnimation(animation);
    }

    private static void remove(View root) {
        root.clearAnimation();
        // The parent check lets remove run on an overlay that is already detached.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
