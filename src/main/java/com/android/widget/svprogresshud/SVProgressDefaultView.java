/*
 * Builds the HUD's box from svprogresshud_view_default and gives it a rounded background taken
 * from resources. SVProgressHUD creates it and calls showWithProgress before adding it to the
 * screen.
 */
package com.android.widget.svprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.supeibao.R;

/**
 * The HUD's box (layout svprogresshud_view_default): a rounded panel with the busy ring and a
 * message.
 */
class SVProgressDefaultView extends LinearLayout {
    private final View circleProgressBar;
    private final TextView tvMsg;

    @SuppressWarnings("deprecation")
    SVProgressDefaultView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.svprogresshud_view_default, this, true);
        circleProgressBar = findViewById(R.id.circleProgressBar);
        tvMsg = (TextView) findViewById(R.id.tvMsg);

        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.bgColor_svprogressdefaultview));
        background.setCornerRadius(context.getResources().getDimension(R.dimen.radius_svprogresshuddefault));
        setBackground(background);
    }

    void showWithProgress(String message) {
        circleProgressBar.setVisibility(View.VISIBLE);
        tvMsg.setText(message);
        // The message row is hidden rather than left empty when the message is null or empty, so
        // the box holds only the ring.
        tvMsg.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
