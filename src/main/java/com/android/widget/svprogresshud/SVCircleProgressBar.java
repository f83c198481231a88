/*
 * Draws a ring that fills and restarts: a full circle in roundColor, then an arc in
 * roundProgressColor from the top whose sweep is set by the clock. It asks for the next frame
 * while the view is shown, so the animation needs no timer.
 */
package com.android.widget.svprogresshud;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.supeibao.R;

/**
 * The HUD's busy ring: a ring in roundColor over which a roundProgressColor arc grows to a full
 * turn and starts again, while the view is shown.
 */
public class SVCircleProgressBar extends View {
    private static final long TURN_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor;
    private final int roundProgressColor;
    private final float roundWidth;

    public SVCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SVCircleProgressBar);
        roundColor = a.getColor(R.styleable.SVCircleProgressBar_roundColor, 0xFFDDDDDD);
        roundProgressColor = a.getColor(R.styleable.SVCircleProgressBar_roundProgressColor, 0xFF666666);
        roundWidth = a.getDimension(R.styleable.SVCircleProgressBar_roundWidth, 5);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring sits in the top-left square of side min(width, height), with the radius inset
        // by half the stroke so the stroke stays inside; e.g. 100 by 80 with width 5 gives center
        // 40 and radius 37.5.
        float center = Math.min(getWidth(), getHeight()) / 2f;
        float radius = center - roundWidth / 2;
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(roundColor);
        canvas.drawCircle(center, center, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(center - radius, center - radius, center + radius, center + radius);
        // The sweep is the fraction of the current 1200 ms period, starting at -90 (the top): 600
        // ms into a period draws 180 degrees, and at each new period it drops back to 0.
        canvas.drawArc(oval, -90, 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS, false, paint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
