/*
 * Runs claims end to end against the stub server: opening a case from the home list, taking photos
 * per category, keeping them on the device between visits and submitting. After that it checks the
 * timeline, the notes and links each status shows, and the home list's status icon. No real camera
 * is used: takePhotos from ClaimTestBase answers the camera request with JPEG files made by photo.
 * Policies are fetched again through bill or bills each time, so status checks after a submit see
 * the server's current value.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.ui.NewsDetailActivity;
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
		// The home list fills asynchronously after login.
		waitFor(() -> list.getAdapter().getItemCount() > 0);
		// P2026002: case 9001, not submitted, the receipt already on the server
		List<SheetItem> bills = bills();
		int at = 0;
		// Finds the policy's position in the order bills returns, which is taken to be the home
		// list's order.
		while (!bills.get(at).policyno.equals("P2026002")) {
			at++;
		}
		// The lambdas below need a final copy of the position.
		final int row = at;
		list.scrollToPosition(row);
		// A RecyclerView binds a holder only once the row is laid out after scrolling.
		waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		// The clicked row's intent is kept, both to reopen the same case and to hand the result
		// back later.
		Intent open = shadowOf(main).getNextStartedActivity();
		SheetUploadActivity claim = openClaim(open);
		ListView categories = claim.findViewById(R.id.lv_sheets);
		takePhotos(claim, categories, "索赔申请单", photo("requisition"));
		takePhotos(claim, categories, "身份证明", photo("identity"));
		// Both photos are stored on the device under the case number before anything is submitted.
		assertEquals(2, SheetImage.selectBillsImage("9001").size());
		claim.onBackPressed();

		// the photos come back with the case on the next visit
		claim = openClaim(open);
		categories = claim.findViewById(R.id.lv_sheets);
		// Two adapter items: the one saved photo plus the add tile.
		assertEquals(2, photos(categoryRow(categories, "索赔申请单")).getCount());
		((EditText) claim.findViewById(R.id.et_money)).setText("120.5");
		claim.findViewById(R.id.btn_submit).performClick();
		ListView timeline = claim.findViewById(R.id.lv_hasUpload);
		// The timeline's adapter is set only once the submit's answer arrives.
		waitFor(() -> timeline.getAdapter() != null);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		assertEquals(View.GONE, claim.findViewById(R.id.btn_submit).getVisibility());
		View head = shownRow(timeline, 0);
		assertEquals("审核中", ((TextView) head.findViewById(R.id.tv_statusName)).getText().toString());
		List<String> notes = texts(((AutoListView) head.findViewById(R.id.lv_errorMessage)).getAdapter(), timeline,
				R.id.tv_note);
		assertTrue(notes.toString(), notes.contains("此次申请理赔账单金额：120.5元"));
		// A successful submit removes the case's photos from the device.
		assertEquals(0, SheetImage.selectBillsImage("9001").size());
		// bill fetches the policies again, so this is the status the server now reports.
		assertEquals(1, bill("P2026002").status);

		// back on the home tab the list reloads with the new status; emptied while it reloads, it
		// shows from the top again
		claim.onBackPressed();
		// Passes the claim screen's result to the home screen, which reloads its list.
		shadowOf(main).receiveResult(open, shadowOf(claim).getResultCode(), null);
		waitFor(() -> list.getAdapter().getItemCount() > row);
		list.scrollToPosition(row);
		// Waits until the row is bound again and its icon has been set from the checking drawable.
		waitFor(() -> list.findViewHolderForAdapterPosition(row) != null && shadowOf(((ImageView) list
				.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.icon_status)).getDrawable())
				.getCreatedFromResId() == R.drawable.icon_sheet_status_checking);
	}

	@Test
	public void aProblemCaseTakesNewPhotosOnlyInItsProblemCategories() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		// P2026004: case 9003, status 2, the receipt marked blurred by the reviewer
		SheetUploadActivity claim = openClaim(bill("P2026004"));
		ListView timeline = claim.findViewById(R.id.lv_hasUpload);
		View head = shownRow(timeline, 0);
		assertEquals("有问题", ((TextView) head.findViewById(R.id.tv_statusName)).getText().toString());
		List<String> notes = texts(((AutoListView) head.findViewById(R.id.lv_errorMessage)).getAdapter(), timeline,
				R.id.tv_note);
		assertEquals("[收据模糊，请重新拍摄, 此次申请理赔账单金额：88元]", notes.toString());
		// In this case the category list sits inside the timeline's first row rather than on the
		// screen itself.
		ListView categories = head.findViewById(R.id.lv_sheets);
		// one picture each on the server; only the receipt has the add tile after it
		assertEquals(1, photos(categoryRow(categories, "索赔申请单")).getCount());
		View receipt = categoryRow(categories, "收据");
		// One picture plus the add tile.
		assertEquals(2, photos(receipt).getCount());
		assertEquals(Color.RED, ((TextView) receipt.findViewById(R.id.tv_categoryName)).getCurrentTextColor());

		claim.findViewById(R.id.btn_submit).performClick();
		// Submitting before the problem category has a new photo only shows a toast.
		assertEquals("请完整提交赔付资料!", lastToast());
		takePhotos(claim, categories, "收据", photo("receipt"));
		claim.findViewById(R.id.btn_submit).performClick();
		// Waits until the timeline's first row shows the new status.
		waitFor(() -> "审核中".equals(((TextView) shownRow(timeline, 0).findViewById(R.id.tv_statusName)).getText()
				.toString()));
		assertEquals(1, bill("P2026004").status);
	}

	@Test
	public void preClosedAndClosedCasesShowTheNoticeOrTheReason() {
		loginAs(StubServer.COVERED_PHONE);
		// P2026005: case 9004 pre-closed with a notice
		SheetUploadActivity claim = openClaim(bill("P2026005"));
		// A pre-closed case offers no submit button.
		assertEquals(View.GONE, claim.findViewById(R.id.btn_submit).getVisibility());
		View head = shownRow((ListView) claim.findViewById(R.id.lv_hasUpload), 0);
		assertEquals("预结案", ((TextView) head.findViewById(R.id.tv_statusName)).getText().toString());
		assertTrue(notes(claim).contains("已预结案，详情查看赔付通知书。"));
		head.findViewById(R.id.icon_pdf).performClick();
		Intent pdf = shadowOf(claim).getNextStartedActivity();
		assertEquals(PdfReaderActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("9004", pdf.getStringExtra("sheetNumber"));
		// The notice's address is built on the stub server's base URL.
		assertTrue(pdf.getStringExtra("fileUrl").startsWith(server.baseUrl()));

		// P2026006: case 9005 withdrawn, with its reason
		claim = openClaim(bill("P2026006"));
		head = shownRow((ListView) claim.findViewById(R.id.lv_hasUpload), 0);
		assertTrue(notes(claim).contains("已撤单，详情查看撤单原因。"));
		// The withdrawal reason is shown in its own text view.
		assertEquals("材料不全，已撤单", ((TextView) head.findViewById(R.id.tv_reason)).getText().toString());

		// P2026007: case 9006 closed; the product page from the title bar
		claim = openClaim(bill("P2026007"));
		assertEquals("已结案", ((TextView) shownRow((ListView) claim.findViewById(R.id.lv_hasUpload), 0)
				.findViewById(R.id.tv_statusName)).getText().toString());
		assertTrue(notes(claim).contains("已结案，详情查看赔付通知书。"));
		((ViewGroup) claim.findViewById(R.id.layout_titleRight)).getChildAt(0).performClick();
		Intent product = shadowOf(claim).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), product.getComponent().getClassName());
		// The page address comes from API.sheetDetail, built from the current user's token and the
		// policy number.
		assertEquals(API.sheetDetail(AccountController.getInstance().getCurrentLoginUser().token, "P2026007"),
				product.getStringExtra("url"));
	}

	@Test
	public void productDetailOpens() {
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
		assertEquals(product.getString(R.string.title_productDetail),
				((TextView) product.findViewById(R.id.tv_title)).getText().toString());
	}

	private static List<String> notes(SheetUploadActivity claim) {
		ListView timeline = claim.findViewById(R.id.lv_hasUpload);
		// The notes are the rows of the error-message list inside the timeline's first row.
		return texts(((AutoListView) shownRow(timeline, 0).findViewById(R.id.lv_errorMessage)).getAdapter(), timeline,
				R.id.tv_note);
	}
}
