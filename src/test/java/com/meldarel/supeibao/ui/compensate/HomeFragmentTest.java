package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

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

public class HomeFragmentTest extends AppTestBase {

	@Test
	public void showsThePanelThePolicyListOrTheNoteByLoginAndCover() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View panel = main.findViewById(R.id.layout_loginAndRegister);
		View billList = main.findViewById(R.id.layout_billList);
		View note = main.findViewById(R.id.layout_noBuyCompensateNote);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());

		// the banners come from the server; a page past the last wraps to the first banner
		FlowView banner = main.findViewById(R.id.banner);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		Adapter banners = banner.getAdapter();
		banners.getView(3, null, new FrameLayout(main)).findViewById(R.id.img).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(API.bannerDetail() + "?id=1", detail.getStringExtra("url"));

		loginAs(StubServer.COVERED_PHONE);
		RecyclerView list = main.findViewById(R.id.lv_compensateList);
		waitFor(() -> list.getAdapter().getItemCount() >= 10);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, billList.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, note.getVisibility());

		AccountController.getInstance().out();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());

		loginAs(StubServer.UNCOVERED_PHONE);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(View.GONE, billList.getVisibility());
		main.findViewById(R.id.btn_applyForCompensate).performClick();
		Intent howTo = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), howTo.getComponent().getClassName());
		assertEquals(API.howApply(), howTo.getStringExtra("url"));
		assertTrue(howTo.getStringExtra("title").length() > 0);
	}
}
