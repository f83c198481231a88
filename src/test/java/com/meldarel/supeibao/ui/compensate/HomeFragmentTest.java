/*
 * Drives MainActivity's home screen under Robolectric against the stub server from AppTestBase. It
 * checks which of three views is visible as the account logs in, refreshes and logs out: the login
 * panel, the refreshable policy list, or the note shown to an uncovered user. It also checks how
 * the banner pager cycles pages and opens details. Both tests build the activity first and reach
 * the fragment through its "home" tag, then use waitFor and the main looper's clock to let
 * asynchronous loads and timed paging settle before asserting.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.MainActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;
import com.zennetix.framework.widget.FlowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeFragmentTest extends AppTestBase {

	@Test
	public void showsThePanelThePolicyListOrTheNoteByLoginAndCover() {
		// Before any login the panel shows and the list is gone; the logout further down must
		// restore exactly this state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View panel = main.findViewById(R.id.layout_loginAndRegister);
		SwipeRefreshLayout billList = main.findViewById(R.id.layout_billList);
		View note = main.findViewById(R.id.layout_noBuyCompensateNote);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());

		loginAs(StubServer.COVERED_PHONE);
		RecyclerView list = main.findViewById(R.id.lv_compensateList);
		// the login and the refresh of the user that follows it both ask for the list: it must not double
		waitFor(() -> !billList.isRefreshing());
		// 10 is the size of the list the stub server gives the covered phone; a doubled request
		// would show as a different count once refreshing has stopped.
		assertEquals(10, list.getAdapter().getItemCount());
		// pulled again, the list is emptied while it reloads and can still be scrolled
		waitFor(() -> list.getChildCount() > 0);
		// Waiting for laid-out rows first means the scrollBy below acts on a list that has
		// children while the refresh empties the adapter.
		home(main).onRefresh();
		list.scrollBy(0, list.getHeight());
		waitFor(() -> !billList.isRefreshing());
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, billList.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, note.getVisibility());

		// Logout flips the views back with no waiting, so the asserts follow at once.
		AccountController.getInstance().out();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());

		loginAs(StubServer.UNCOVERED_PHONE);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());
		// The apply button opens NewsDetailActivity on the API's howApply URL with a non-empty
		// title.
		main.findViewById(R.id.btn_applyForCompensate).performClick();
		Intent howTo = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), howTo.getComponent().getClassName());
		assertEquals(API.howApply(), howTo.getStringExtra("url"));
		assertTrue(howTo.getStringExtra("title").length() > 0);
	}

	@Test
	public void theServersBannersPageEndlesslyAndATapOpensTheOneShown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FlowView banner = main.findViewById(R.id.banner);
		// The adapter is set only once the banner list has arrived from the server.
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(API.bannerDetail() + "?id=1", tapped(main, banner));
		// one page every 4 s; the server has three banners, so the fourth page is the first again
		idleFor(4000);
		assertEquals(API.bannerDetail() + "?id=2", tapped(main, banner));
		// 8000 ms more is two pages on from id=2, id=3 then back to id=1.
		idleFor(8000);
		assertEquals(API.bannerDetail() + "?id=1", tapped(main, banner));

		// a reload that fails leaves the banners shown, and a tap still opens them
		API.DOMAIN = server.baseUrl() + "gone/";
		home(main).onRefresh();
		waitFor(() -> ShadowToast.showedCustomToast("网络错误!", R.id.tvTextToast));
		assertEquals(API.bannerDetail() + "?id=1", tapped(main, banner));
	}

	/**
	 * The cast fails if the "home" tag holds some other fragment.
	 */
	private static HomeFragment home(MainActivity main) {
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
	}

	/**
	 * Advances the main looper's clock, running the timed posts that fall due, such as the
	 * banner's paging.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the banner shown and gives the page it opened. */
	private static String tapped(MainActivity main, FlowView banner) {
		long now = SystemClock.uptimeMillis();
		float x = banner.getWidth() / 2f;
		float y = banner.getHeight() / 2f;
		// A down and an up at the banner's centre, 50 ms apart, make a tap; idling the main looper
		// afterwards runs the click handling so the started intent can be read.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail.getStringExtra("url");
	}
}
