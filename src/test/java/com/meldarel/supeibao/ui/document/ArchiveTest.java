/*
 * Checks the archive side of the app. The document tab's list follows login and logout. A case's
 * detail screen shows its timeline notes, photos and notice, and opens the matching screen for
 * each. The closed-case screen starts empty, and the two JSON parsers cope with absent or mistyped
 * fields. Screens are driven through Robolectric against the stub server, with each started intent
 * read from the shadow activity and fed back in to build the next screen.
 */
package com.meldarel.supeibao.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.DocumentDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.json.DocumentDetailParser;
import com.meldarel.supeibao.json.DocumentItemParser;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.MainActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;
import com.meldarel.supeibao.ui.compensate.ClaimTestBase;
import com.meldarel.supeibao.ui.compensate.PdfReaderActivity;
import com.meldarel.supeibao.ui.compensate.ProductDetailActivity;
import com.meldarel.supeibao.ui.compensate.SheetImagesDetailActivity;
import com.zennetix.framework.widget.AutoGridView;
import com.zennetix.framework.widget.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ArchiveTest extends ClaimTestBase {

	@Test
	public void archivesAreListedAfterLoginAndEmptiedAfterLogout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab's views exist only after the click, so the wait is for them to be inflated.
		main.findViewById(R.id.btn_document).performClick();
		waitFor(() -> main.findViewById(R.id.layout_noData) != null);
		RecyclerView list = main.findViewById(R.id.lv_statusList);
		View noData = main.findViewById(R.id.layout_noData);
		assertEquals(View.VISIBLE, noData.getVisibility());

		loginAs(StubServer.COVERED_PHONE);
		// 5 is the number of archives the stub server holds for the covered phone.
		waitFor(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		AccountController.getInstance().out();
		// Logout empties the adapter at once and brings the no-data view back.
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, noData.getVisibility());
	}

	@Test
	public void aCaseDetailShowsItsNotesPhotosAndNotice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loginAs(StubServer.COVERED_PHONE);
		main.findViewById(R.id.btn_document).performClick();
		waitFor(() -> main.findViewById(R.id.lv_statusList) != null);
		RecyclerView list = main.findViewById(R.id.lv_statusList);
		// Waiting for a bound holder at position 0 makes sure there is a row to click.
		waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		// the newest archive: case 9006, paid
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The started intent is replayed into a new DocumentDetailActivity, since Robolectric does
		// not launch it itself.
		DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class, open).setup().get();
		ListView timeline = detail.findViewById(R.id.lv_statusList);
		View head = shownRow(timeline, 0);
		assertEquals(3, timeline.getAdapter().getCount());
		assertEquals("已结案", ((TextView) head.findViewById(R.id.tv_statusName)).getText().toString());
		List<String> notes = texts(((AutoListView) head.findViewById(R.id.lv_errorMessage)).getAdapter(), timeline,
				R.id.tv_note);
		// The closed step's three notes are the payout line, a time-limit line checked only by its
		// prefix, and the appeal phone line.
		assertEquals(3, notes.size());
		assertEquals("已给付，详情查看赔案通知书。", notes.get(0));
		assertTrue(notes.get(1), notes.get(1).startsWith("预赔案时效:"));
		assertEquals("申诉电话:4001234567", notes.get(2));

		// The receipt category holds one photo already on the server, so the viewer gets server
		// URLs.
		View receipt = categoryRow((ListView) head.findViewById(R.id.lv_sheets), "收据");
		Adapter photos = photos(receipt);
		assertEquals(1, photos.getCount());
		// The item is built straight from the grid's adapter and its image clicked, rather than
		// taken from a laid-out grid child.
		photos.getView(0, null, (AutoGridView) receipt.findViewById(R.id.gv_imageList)).findViewById(R.id.img)
				.performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(SheetImagesDetailActivity.class.getName(), viewer.getComponent().getClassName());
		ArrayList<SheetImage> shown = viewer.getParcelableArrayListExtra("sheetsImage");
		assertTrue(shown.get(0).img.startsWith(server.baseUrl()));

		// The PDF icon passes the case id as sheetNumber and the notice's URL on the stub server.
		head.findViewById(R.id.icon_pdf).performClick();
		Intent pdf = shadowOf(detail).getNextStartedActivity();
		assertEquals(PdfReaderActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("9006", pdf.getStringExtra("sheetNumber"));
		assertTrue(pdf.getStringExtra("fileUrl").startsWith(server.baseUrl()));

		((ViewGroup) detail.findViewById(R.id.layout_titleRight)).getChildAt(0).performClick();
		assertEquals(NewsDetailActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void caseCloseDetailOpensWithAnEmptyTree() {
		// Built with no extras, the screen shows its title and an empty expandable list; its send
		// button opens ProductDetailActivity.
		CaseCloseDetailActivity closed = Robolectric.buildActivity(CaseCloseDetailActivity.class).setup().get();
		assertEquals("已结案", ((TextView) closed.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(0, ((ExpandableListView) closed.findViewById(R.id.expandlist)).getExpandableListAdapter()
				.getGroupCount());
		closed.findViewById(R.id.tv_send).performClick();
		assertEquals(ProductDetailActivity.class.getName(),
				shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDetailParserSkipsWhatIsMissing() {
		// Without "data" the parser gives null rather than an empty detail.
		assertNull(new DocumentDetailParser("{\"status\":1,\"msg\":\"\"}").getDocumentDetail());
		DocumentDetail detail = new DocumentDetailParser("{\"status\":1,\"data\":{\"datatype_list\":"
				+ "{\"other\":[],\"receipt\":\"x\",\"requisition\":[{\"img\":\"a\"}]}}}").getDocumentDetail();
		// a key whose value is not an array is dropped; an empty array is still a category
		assertEquals(2, detail.sheetImages.size());
		// Requisition comes first and the empty other second; receipt, whose value is a string, is
		// gone.
		assertEquals("requisition", detail.sheetImages.get(0).categoryValue);
		// An image parsed with an img value counts as already uploaded.
		assertTrue(detail.sheetImages.get(0).sheetsImage.get(0).hasUpload());
		assertEquals(0, detail.sheetImages.get(1).sheetsImage.size());
		// Missing optlog and dishonor_introduce give an empty list and an empty string, not null.
		assertEquals(0, detail.optlog.size());
		assertEquals("", detail.dishonor_introduce);
		assertEquals(0, new DocumentDetailParser("{\"status\":1,\"data\":{}}").getDocumentDetail().sheetImages.size());
	}

	@Test
	public void theListParserGivesNullWithoutAListAndNaNWithoutAnAmount() {
		// A missing data key and a data object where an array belongs both give null.
		assertNull(new DocumentItemParser("{\"status\":1}").getDocumentItems());
		assertNull(new DocumentItemParser("{\"status\":1,\"data\":{}}").getDocumentItems());
		DocumentItemParser parser = new DocumentItemParser("{\"status\":1,\"data\":[{\"case_id\":7}]}");
		assertEquals(7, parser.getDocumentItems().get(0).case_id);
		// An item without payment_amount gets NaN, which keeps it apart from a real zero.
		assertTrue(Float.isNaN(parser.getDocumentItems().get(0).payment_amount));
	}
}
