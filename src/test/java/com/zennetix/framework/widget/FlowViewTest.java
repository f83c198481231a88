package com.zennetix.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowViewTest {

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String shown(FlowView flow) {
		return ((TextView) flow.getSelectedView()).getText().toString();
	}

	@Test
	public void pagesAnEndlessBannerOnATimerThatRestartsAndPassesTapsToItsViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		FlowView flow = new FlowView(activity);
		frame.addView(flow, new FrameLayout.LayoutParams(480, 200));
		activity.setContentView(frame);
		final List<Integer> clicked = new ArrayList<>();
		// like the banner adapter: endless count, 3 real items, each view reports its real index
		flow.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return position % 3;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				view.setText("banner " + position % 3);
				view.setOnClickListener(v -> clicked.add(position % 3));
				return view;
			}
		});
		flow.setmSideBuffer(3);
		shadowOf(Looper.getMainLooper()).idle();
		// it starts on item 0 in the middle of the adapter, with a page on each side
		assertEquals("banner 0", shown(flow));
		assertEquals(3, flow.getChildCount());

		flow.startAutoFlowTimer();
		idleFor(3000);
		flow.startAutoFlowTimer(); // a refresh restarts the timer
		idleFor(3000);
		assertEquals("banner 0", shown(flow));
		idleFor(1500);
		assertEquals("banner 1", shown(flow));

		long now = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1), clicked);
	}
}
