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
 * The HUD's busy ring: a ring in roundColor over which a roundProgressColor arc (STROKE) or sector
 * (FILL) grows from 0 to max and starts again, while the view is shown.
 */
public class SVCircleProgressBar extends View {
    private static final int STROKE = 0;
    private static final int FILL = 1;
    private static final long TURN_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor;
    private final int roundProgressColor;
    private final float roundWidth;
    private final int max;
    private final int style;

    public SVCircleProgressBar(Context context) {
        this(context, null);
    }

    public SVCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SVCircleProgressBar);
        roundColor = a.getColor(R.styleable.SVCircleProgressBar_roundColor, 0xFFDDDDDD);
        roundProgressColor = a.getColor(R.styleable.SVCircleProgressBar_roundProgressColor, 0xFF666666);
        roundWidth = a.getDimension(R.styleable.SVCircleProgressBar_roundWidth, 5);
        max = Math.max(1, a.getInteger(R.styleable.SVCircleProgressBar_max, 100));
        style = a.getInt(R.styleable.SVCircleProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = Math.min(getWidth(), getHeight()) / 2f;
        float radius = center - roundWidth / 2;
        paint.setStrokeWidth(roundWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(roundColor);
        canvas.drawCircle(center, center, radius, paint);

        int progress = (int) (SystemClock.uptimeMillis() % TURN_MS * max / TURN_MS);
        paint.setColor(roundProgressColor);
        oval.set(center - radius, center - radius, center + radius, center + radius);
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
        } else {
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
