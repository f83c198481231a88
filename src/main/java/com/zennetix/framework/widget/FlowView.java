/*
 * Horizontal pager built on AdapterView that holds at most three children (previous, current,
 * next) side by side and scrolls so the current one fills the width. setSelection rebuilds those
 * children from scratch, while snapToScreen animates through scrollStep and finishScroll hands the
 * finished move to postViewSwitched, which recycles the far child into the new neighbour.
 * currentAdapterIndex and currentBufferIndex must always move together, and every page change ends
 * in notifyIndicator. onInterceptTouchEvent takes the gesture from the pages once it passes the
 * touch slop, and onTouchEvent drags and picks the snap target.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.meldarel.supeibao.R;

/**
 * A horizontal pager for banners: shows one adapter view at a time, pages by swipe or by a timer,
 * and tells a {@link FlowViewIndicator} the page shown. It keeps only the current view and its two
 * neighbours as children.
 * <p>
 * For an endless carousel the adapter's count is very large and its views repeat every
 * {@link #setRealCount(int) realCount} positions; the indicator then shows realCount dots.
 * Clicks reach the listeners that the adapter sets on its views.
 */
public class FlowView extends AdapterView<Adapter> {
	/**
	 * Fling speed in dp per second above which a release pages in the fling's direction; converted
	 * to pixels in the constructor.
	 */
	private static final int SNAP_VELOCITY_DP = 600;
	/**
	 * Delay between automatic page turns, and also before the first one.
	 */
	private static final long AUTO_FLOW_INTERVAL_MS = 4000;
	/**
	 * Value of nextScreen meaning no snap scroll is in flight.
	 */
	private static final int INVALID_SCREEN = -1;

	private Adapter adapter;
	/** Adapter position of the page shown. */
	private int currentAdapterIndex;
	/** Child index of the page shown. */
	private int currentBufferIndex;
	/**
	 * Child index a running snap heads for; finishScroll turns it into a page switch.
	 */
	private int nextScreen = INVALID_SCREEN;
	/** Number of real items (0: the adapter's count). */
	private int realCount;
	private FlowViewIndicator indicator;

	private final Scroller scroller;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int maximumVelocity;
	private final int snapVelocity;
	/**
	 * X of the last handled event; a drag scrolls by the difference to it.
	 */
	private float lastMotionX;
	/**
	 * True once a horizontal move passed the slop; it pauses auto-flow and stops onLayout from
	 * resetting the scroll.
	 */
	private boolean dragging;

	/**
	 * Remembers that the timer was started, so attaching to a window again restarts it.
	 */
	private boolean autoFlow;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoFlowTask = new Runnable() {
		@Override
		public void run() {
			// Skips the turn while a finger drags or there is a single page or none, but still
			// reschedules itself below.
			if (!dragging && adapter != null && adapter.getCount() > 1) {
				// At the adapter's last position there is no next child, so it jumps back to
				// position 0 without animation.
				if (currentAdapterIndex + 1 < adapter.getCount()) {
					snapToScreen(currentBufferIndex + 1);
				} else {
					setSelection(0);
				}
			}
			handler.postDelayed(this, AUTO_FLOW_INTERVAL_MS);
		}
	};

	/** One frame of a snap scroll. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll is over; the switch is then
			// committed through finishScroll.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				if (!scroller.isFinished()) {
					// postOnAnimation runs the next step on the next display frame.
					postOnAnimation(this);
					return;
				}
			}
			finishScroll();
		}
	};

	public FlowView(Context context) {
		this(context, null);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowView);
		// The realCount default comes from the FlowView_sidebuffer attribute, 0 when absent.
		realCount = a.getInt(R.styleable.FlowView_sidebuffer, 0);
		a.recycle();
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// For example, 600 dp at density 2 gives 1200 px per second.
		snapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Replaces the adapter and shows its first page.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Always restarts at position 0, even for the same adapter; call setRealCount afterwards
		// to move to the middle.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		// The guard covers the empty state, where the index is 0 but there are no children.
		return currentBufferIndex < getChildCount() ? getChildAt(currentBufferIndex) : null;
	}

	/**
	 * Shows the page at this adapter position at once.
	 */
	@Override
	public void setSelection(int position) {
		// A snap in flight is dropped without switching pages, since all children are rebuilt
		// below.
		nextScreen = INVALID_SCREEN;
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			currentAdapterIndex = 0;
			currentBufferIndex = 0;
		} else {
			// Out-of-range positions are clamped; for example, 7 with 5 items shows position 4.
			position = Math.max(0, Math.min(position, count - 1));
			currentAdapterIndex = position;
			currentBufferIndex = 0;
			// A previous page exists only after position 0, and it pushes the current page to
			// child index 1.
			if (position > 0) {
				addPage(position - 1, -1, null);
				currentBufferIndex = 1;
			}
			addPage(position, -1, null);
			if (position + 1 < count) {
				addPage(position + 1, -1, null);
			}
		}
		requestLayout();
		// Before the first layout the width is 0, so this scrolls to 0 and onLayout aligns again
		// once the width is known.
		scrollTo(currentBufferIndex * getWidth(), 0);
		notifyIndicator();
	}

	/**
	 * Sets the number of real items: the indicator shows that many dots and positions repeat every
	 * realCount pages. With an endless adapter the pager moves to a page of item 0 in the middle of
	 * the adapter, so it can be swiped both ways.
	 */
	public void setRealCount(int realCount) {
		this.realCount = realCount;
		// Only an adapter with more positions than real items counts as endless.
		if (adapter != null && realCount > 0 && adapter.getCount() > realCount) {
			int middle = adapter.getCount() / 2;
			// For example, 1000 positions and 3 real items: middle 500, 500 % 3 = 2, so position
			// 498, which is item 0.
			setSelection(middle - middle % realCount);
		} else {
			notifyIndicator();
		}
	}

	public void setFlowIndicator(FlowViewIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator reads the real count back through this link, so the link is made before
		// the first notification.
		indicator.setFlowView(this);
		notifyIndicator();
	}

	/**
	 * Pages forward every few seconds; a second call restarts the timer.
	 */
	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(autoFlowTask);
		handler.postDelayed(autoFlowTask, AUTO_FLOW_INTERVAL_MS);
	}

	/**
	 * Package-private for the indicator; falls back to the adapter's count when no real count was
	 * set.
	 */
	int getRealCount() {
		if (realCount > 0) {
			return realCount;
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	private void notifyIndicator() {
		int realCount = getRealCount();
		if (indicator != null) {
			// For example, position 498 with 3 real items marks dot 0.
			indicator.onSwitched(realCount == 0 ? 0 : currentAdapterIndex % realCount);
		}
	}

	/**
	 * index -1 appends and 0 prepends; convertView is a detached child the adapter may hand back
	 * for reuse.
	 */
	private void addPage(int position, int index, View convertView) {
		View child = adapter.getView(position, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// A reused view is reattached and must lay itself out again; a new view replaces the
		// detached one, which is then dropped for good.
		if (child == convertView) {
			attachViewToParent(child, index, params);
			child.forceLayout();
		} else {
			if (convertView != null) {
				removeDetachedView(convertView, false);
			}
			// Adds without requesting layout, since every caller requests one afterwards.
			addViewInLayout(child, index, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Every page is exactly as wide as the pager.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// Pages get the parent's height limit; under an unspecified parent they may be any height.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.AT_MOST ? MeasureSpec.AT_MOST
				: MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// An exact height wins; otherwise the pager is as tall as its tallest page, capped under
		// AT_MOST.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, heightSize) : maxChildHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Pages sit side by side from x = 0, so child i starts at i times the width and the
			// scroll offset picks the one shown.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Re-aligns to the current page after size changes, but never while a snap or drag owns
		// the scroll.
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastMotionX = ev.getX();
				// a touch during a snap ends it and takes over the pager
				dragging = !scroller.isFinished();
				// Commits a pending switch so the new gesture starts from settled children.
				finishScroll();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
					startDrag(ev.getX());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// True takes the rest of the gesture away from the pages.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without pages there is nothing to drag, and false lets the touch pass on.
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				finishScroll();
				lastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
					startDrag(ev.getX());
				}
				if (dragging) {
					// Moving the finger left scrolls right; for example, from x 300 to 250 adds 50
					// px.
					int scrollX = getScrollX() + (int) (lastMotionX - ev.getX());
					lastMotionX = ev.getX();
					// The offset stays between the first and the last child.
					scrollTo(Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth())), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Units of 1000 give pixels per second, comparable to snapVelocity.
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					float velocity = velocityTracker.getXVelocity();
					// A fast rightward fling (positive velocity) goes back a page and a fast
					// leftward one forward; a cancel never flings.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && velocity > snapVelocity) {
						snapToScreen(currentBufferIndex - 1);
					} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && velocity < -snapVelocity) {
						snapToScreen(currentBufferIndex + 1);
					} else {
						// Otherwise the nearest page wins: width 1080 and scroll 1700 give (1700 +
						// 540) / 1080 = 2; the max avoids dividing by 0.
						snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
					}
				}
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	private void startDrag(float x) {
		dragging = true;
		lastMotionX = x;
		if (getParent() != null) {
			// Keeps parents such as a vertical list from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Scrolls to the child at this index; the pages shift when the scroll ends. Off screen the
	 * switch happens at once.
	 */
	private void snapToScreen(int whichScreen) {
		// Clamped to the children present; for example, index -1 on the first page becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// A pager with no width or not shown cannot animate, so the page switches at once.
		if (getWidth() == 0 || !isShown()) {
			finishScroll();
			postViewSwitched(whichScreen - currentBufferIndex);
			return;
		}
		nextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms, capped at 600; for example, 200 px take 400 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		// Drops any earlier step chain so only one runs per frame.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/**
	 * Ends a running scroll at its target and shifts the pages.
	 */
	private void finishScroll() {
		removeCallbacks(scrollStep);
		scroller.abortAnimation();
		// Only a started snap switches pages; a release onto the same child gives direction 0,
		// which just re-aligns.
		if (nextScreen != INVALID_SCREEN) {
			int direction = nextScreen - currentBufferIndex;
			nextScreen = INVALID_SCREEN;
			// Only the sign matters below, so one snap moves one page.
			postViewSwitched(direction);
		}
	}

	/**
	 * Moves the current page one step (direction &gt; 0: forward), drops the child that is now two
	 * steps away and loads the new neighbour into it.
	 */
	private void postViewSwitched(int direction) {
		// Forward: with three children the index goes from 1 to 2, so child 0 is detached and the
		// index drops back to 1; from position 0 with two children only the index moves.
		if (direction > 0 && adapter != null) {
			currentAdapterIndex++;
			currentBufferIndex++;
			View recycled = null;
			if (currentBufferIndex > 1) {
				recycled = getChildAt(0);
				detachViewFromParent(0);
				currentBufferIndex--;
			}
			// At the adapter's last position there is no new neighbour, so a detached child is
			// removed for good.
			if (currentAdapterIndex + 1 < adapter.getCount()) {
				addPage(currentAdapterIndex + 1, -1, recycled);
			} else if (recycled != null) {
				removeDetachedView(recycled, false);
			}
		} else if (direction < 0 && adapter != null) {
			currentAdapterIndex--;
			currentBufferIndex--;
			View recycled = null;
			// Backward: the last child is recycled only when it sits two steps past the current
			// one.
			if (getChildCount() - 1 - currentBufferIndex > 1) {
				recycled = getChildAt(getChildCount() - 1);
				detachViewFromParent(getChildCount() - 1);
			}
			if (currentAdapterIndex > 0) {
				// The new previous page goes in front, which moves the current page's child index
				// back up by one.
				addPage(currentAdapterIndex - 1, 0, recycled);
				currentBufferIndex++;
			} else if (recycled != null) {
				removeDetachedView(recycled, false);
			}
		}
		requestLayout();
		// After the children moved, the scroll is set so the current child fills the view again.
		scrollTo(currentBufferIndex * getWidth(), 0);
		// Direction 0 only re-aligns and leaves the indicator as it is.
		if (direction != 0) {
			notifyIndicator();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			// Restarts the timer that detaching stopped, if it was ever started.
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops paging while off the window; autoFlow stays set for the next attach.
		handler.removeCallbacks(autoFlowTask);
		super.onDetachedFromWindow();
	}
}
