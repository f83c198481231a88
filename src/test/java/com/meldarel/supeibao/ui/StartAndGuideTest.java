/*
 * Drives the splash screen, the guide pager and the guide's exits. StartActivity opens the guide
 * on the first launch and clears the first-open flag; on any later launch it waits about two
 * seconds and then opens MainActivity. GuiderActivity has five pages. On the last one the
 * indicator is hidden and paging is locked, and it offers links to login, register and home. A
 * login made while the guide is alive finishes it and opens MainActivity, but not once the guide
 * is destroyed.
 */
package com.meldarel.supeibao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.Config;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.account.LoginActivity;
import com.meldarel.supeibao.ui.account.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartAndGuideTest extends AppTestBase {

	@Test
	public void splashOpensTheGuideOnAFirstOpenAndTheMainScreenAfterTwoSecondsLater() {
		Activity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertStarted(first, GuiderActivity.class);
		assertTrue(first.isFinishing());
		// The first launch clears the flag, so the second launch below takes the timed path.
		assertFalse(Config.isFirstOpenApp());

		Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
		// At 1900 ms nothing has started yet; the next 200 ms brings the total to 2100 ms, past
		// the two-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(second).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertStarted(second, MainActivity.class);
		assertTrue(second.isFinishing());
	}

	@Test
	public void theFinishPageLocksPagingAndLeadsHomeToLoginOrToRegister() {
		ActivityController<GuiderActivity> controller = Robolectric.buildActivity(GuiderActivity.class).setup();
		GuiderActivity guide = controller.get();
		CustomViewPager pager = guide.findViewById(R.id.viewPager);
		View indicator = guide.findViewById(R.id.layout_indicator);
		// Five guide pages; radio buttons rb1 onward mark the current page, starting at the first.
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(((RadioButton) guide.findViewById(R.id.rb1)).isChecked());

		pager.setCurrentItem(3, false);
		// Page index 3 selects rb4, since the buttons are numbered from 1.
		assertTrue(((RadioButton) guide.findViewById(R.id.rb4)).isChecked());
		swipeRight(pager);
		// A right swipe on page 3 goes back to page 2, so paging is free before the last page.
		assertEquals(2, pager.getCurrentItem());

		pager.setCurrentItem(4, false);
		assertEquals(View.GONE, indicator.getVisibility());
		swipeRight(pager);
		// On page 4 the same swipe leaves the pager where it is, which shows paging is locked.
		assertEquals(4, pager.getCurrentItem());

		guide.findViewById(R.id.tv_toLogin).performClick();
		assertStarted(guide, LoginActivity.class);
		guide.findViewById(R.id.tv_toRegiest).performClick();
		assertStarted(guide, RegisterActivity.class);
		// Login and register leave the guide open; only the home link below finishes it.
		assertFalse(guide.isFinishing());
		guide.findViewById(R.id.tv_gohome).performClick();
		assertStarted(guide, MainActivity.class);
		assertTrue(guide.isFinishing());

		// once gone, the guide no longer answers a later login
		controller.destroy();
		loginAs(StubServer.COVERED_PHONE);
		// The destroyed guide starts nothing, so it no longer listens for logins.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void aLoginMadeFromTheGuideClosesItAndOpensTheMainScreen() {
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class).setup().get();
		loginAs(StubServer.COVERED_PHONE);
		// Logging in while the guide is alive makes it open MainActivity and finish itself.
		assertStarted(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
	}

	/** A finger dragged from the left to the right edge, which pages back. */
	private static void swipeRight(View pager) {
		// DOWN at x=10, ten MOVEs 10 ms apart each (w-20)/10 further, then UP at w-10 after 110
		// ms; for w=1000 the moves reach 108, 206, and so on up to 990. The final one-second idle
		// lets the page scroll settle.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * (w - 20) / 10f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w - 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void assertStarted(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so calling this again checks the
		// next started screen in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
