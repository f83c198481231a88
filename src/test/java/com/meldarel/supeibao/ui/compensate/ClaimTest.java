package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.MainActivity;
import com.zennetix.framework.widget.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ClaimTest extends ClaimTestBase {

	@Test
	public void photosKeptOnTheDeviceAreSubmittedAndTheCaseMovesToReview() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loginAs(StubServer.COVERED_PHONE);
		RecyclerView list = main.findViewById(R.id.lv_compensateList);
		waitFor(() -> list.getAdapter().getItemCount() == 10);
		// P2026002: case 9001, not submitted, the receipt already on the server
		List<SheetItem> bills = bills();
		int at = 0;
		while (!bills.get(at).policyno.equals("P2026002")) {
			at++;
		}
		final int row = at;
		list.scrollToPosition(row);
		waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		SheetUploadActivity claim = openClaim(open);
		ListView categories = claim.findViewById(R.id.lv_sheets);
		takePhotos(claim, categories, "索赔申请单", photo("requisition"));
		takePhotos(claim, categories, "身份证明", photo("identity"));
		assertEquals(2, SheetImage.selectBillsImage("9001").size());
		claim.onBackPressed();

		// the photos come back with the case on the next visit
		claim = openClaim(open);
		categories = claim.findViewById(R.id.lv_sheets);
		assertEquals(2, photos(categoryRow(categories, "索赔申请单")).getCount());
		((EditText) claim.findViewById(R.id.et_money)).setText("120.5");
		claim.findViewById(R.id.btn_submit).performClick();
		ListView timeline = claim.findViewById(R.id.lv_hasUpload);
		waitFor(() -> timeline.getAdapter() != null);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		assertEquals(View.GONE, claim.findViewById(R.id.btn_submit).getVisibility());
		View head = shownRow(timeline, 0);
		assertEquals("审核中", ((TextView) head.findViewById(R.id.tv_statusName)).getText().toString());
		List<String> notes = texts(((AutoListView) head.findViewById(R.id.lv_errorMessage)).getAdapter(), timeline,
				R.id.tv_note);
		assertTrue(notes.toString(), notes.contains("此次申请理赔账单金额：120.5元"));
		assertEquals(0, SheetImage.selectBillsImage("9001").size());
		assertEquals(1, bill("P2026002").status);

		// back on the home tab the list reloads with the new status
		claim.onBackPressed();
		shadowOf(main).receiveResult(open, shadowOf(claim).getResultCode(), null);
		waitFor(() -> list.getAdapter().getItemCount() == 10);
	}
}
