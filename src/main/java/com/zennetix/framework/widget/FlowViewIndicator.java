/*
 * Dot row driven by a FlowView: the pager links itself in through setFlowView and then reports
 * each page change through onSwitched. The dot count is read from the pager on every measure and
 * draw, so it follows changes to the real count. Dot sizes, spacing, colours and fill or stroke
 * style come from XML attributes with density-based defaults.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.supeibao.R;

/**
 * One dot per real item of a {@link FlowView}, the current one drawn in the active colour.
 */
public class FlowViewIndicator extends View {
	/**
	 * Attribute value selecting a filled dot; any other value draws only the outline.
	 */
	private static final int STYLE_FILL = 1;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float activeRadius;
	private final float separation;
	private final boolean centered;

	private FlowView flowView;
	private int position;

	public FlowViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowViewIndicator);
		radius = a.getDimension(R.styleable.FlowViewIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.FlowViewIndicator_activeRadius, radius);
		// Spacing runs from centre to centre and defaults to three radii; for example, a 4 px
		// radius gives 12 px.
		separation = a.getDimension(R.styleable.FlowViewIndicator_circleSeparation, 3 * radius);
		centered = a.getBoolean(R.styleable.FlowViewIndicator_centered, false);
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
		// Measures again because the dot count, and so the width, now comes from the pager.
		requestLayout();
	}

	/**
	 * The FlowView shows the item at this real index.
	 */
	void onSwitched(int realPosition) {
		position = realPosition;
		// Layout as well as redraw, since the notification may follow a new real count that
		// changes the width.
		requestLayout();
		invalidate();
	}

	private int count() {
		return flowView == null ? 0 : flowView.getRealCount();
	}

	private float itemSize() {
		// Each slot fits the larger of the two radii, so the active dot never overflows its slot.
		return 2 * Math.max(radius, activeRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		// For example, 3 dots with separation 12 and item size 8 give 2 × 12 + 8 = 32 px before
		// padding.
		float dotsWidth = count == 0 ? 0 : (count - 1) * separation + itemSize();
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(dotsWidth);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(itemSize());
		// resolveSize lets an exact or smaller parent limit win over the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float itemSize = itemSize();
		float left = getPaddingLeft();
		if (centered) {
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Centres the whole row in the space inside the padding.
			left += (available - ((count - 1) * separation + itemSize)) / 2;
		}
		float centerY = getPaddingTop() + itemSize / 2;
		for (int i = 0; i < count; i++) {
			float centerX = left + itemSize / 2 + i * separation;
			// A position outside 0 to count - 1 leaves every dot inactive.
			canvas.drawCircle(centerX, centerY, i == position ? activeRadius : radius,
					i == position ? activePaint : inactivePaint);
		}
	}
}
