package com.zennetix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.supeibao.R;

/**
 * One dot (circle or rectangle) per real item of a {@link FlowView}, the current one drawn in the
 * active colour. With fadeOut &gt; 0 the dots fade away that many milliseconds after a switch.
 */
public class FlowViewIndicator extends View {
	private static final int SHAPE_RECTANGLE = 1;
	private static final int STYLE_FILL = 1;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int shape;
	private final float radius;
	private final float activeRadius;
	private final float separation;
	private final float rectangleWidth;
	private final float rectangleHeight;
	private final boolean centered;
	private final int fadeOut;

	private FlowView flowView;
	private int position;

	private final Runnable fader = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0f).setDuration(500);
		}
	};

	public FlowViewIndicator(Context context) {
		this(context, null);
	}

	public FlowViewIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowViewIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowViewIndicator);
		shape = a.getInt(R.styleable.FlowViewIndicator_shape, 0);
		radius = a.getDimension(R.styleable.FlowViewIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.FlowViewIndicator_activeRadius, radius);
		rectangleWidth = a.getDimension(R.styleable.FlowViewIndicator_rectangleWidth, 4 * radius);
		rectangleHeight = a.getDimension(R.styleable.FlowViewIndicator_rectangleHeight, radius);
		float defaultSeparation = shape == SHAPE_RECTANGLE ? rectangleWidth + radius : 3 * radius;
		separation = a.getDimension(R.styleable.FlowViewIndicator_circleSeparation, defaultSeparation);
		centered = a.getBoolean(R.styleable.FlowViewIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.FlowViewIndicator_fadeOut, 0);
		setPaint(activePaint, a.getColor(R.styleable.FlowViewIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.FlowViewIndicator_activeType, STYLE_FILL));
		setPaint(inactivePaint, a.getColor(R.styleable.FlowViewIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.FlowViewIndicator_inactiveType, STYLE_FILL));
		a.recycle();
	}

	private static void setPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	void setFlowView(FlowView view) {
		flowView = view;
		requestLayout();
	}

	/**
	 * The FlowView shows the item at this real index.
	 */
	void onSwitched(int realPosition) {
		position = realPosition;
		if (fadeOut > 0) {
			removeCallbacks(fader);
			animate().cancel();
			setAlpha(1f);
			postDelayed(fader, fadeOut);
		}
		requestLayout();
		invalidate();
	}

	private int count() {
		return flowView == null ? 0 : flowView.getRealCount();
	}

	private float itemHeight() {
		return shape == SHAPE_RECTANGLE ? rectangleHeight : 2 * Math.max(radius, activeRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		float dotsWidth = count == 0 ? 0 : (count - 1) * separation
				+ (shape == SHAPE_RECTANGLE ? rectangleWidth : 2 * Math.max(radius, activeRadius));
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(dotsWidth);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(itemHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float itemWidth = shape == SHAPE_RECTANGLE ? rectangleWidth : 2 * Math.max(radius, activeRadius);
		float left = getPaddingLeft();
		if (centered) {
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			left += (available - ((count - 1) * separation + itemWidth)) / 2;
		}
		float centerY = getPaddingTop() + itemHeight() / 2;
		for (int i = 0; i < count; i++) {
			float centerX = left + itemWidth / 2 + i * separation;
			Paint paint = i == position ? activePaint : inactivePaint;
			if (shape == SHAPE_RECTANGLE) {
				canvas.drawRect(centerX - rectangleWidth / 2, centerY - rectangleHeight / 2,
						centerX + rectangleWidth / 2, centerY + rectangleHeight / 2, paint);
			} else {
				canvas.drawCircle(centerX, centerY, i == position ? activeRadius : radius, paint);
			}
		}
	}
}
