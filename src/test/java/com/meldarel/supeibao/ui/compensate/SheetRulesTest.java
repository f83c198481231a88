/*
 * Covers the claim rules behind SheetUploadActivity and SheetController: how the expected amount
 * is filtered while typed and checked on submit, and when submit turns from grey to orange. It
 * also covers what SheetImageByCategory.canAdd allows per status, and how an upload that partly
 * fails keeps its failed photo for the next try. Claims are opened with ClaimTestBase helpers for
 * the stub server's bills, where P2026002 is case 9001. Photos not yet sent stay in the local
 * store under the case id, which the tests read back through SheetImage.selectBillsImage.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetDetail;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SheetRulesTest extends ClaimTestBase {

	@Test
	public void theAmountIsCheckedWhileTypingAndOnSubmit() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		SheetUploadActivity claim = openClaim(bill("P2026002"));
		ListView categories = claim.findViewById(R.id.lv_sheets);
		// Both missing categories are filled first, so submit gets as far as the amount checks
		// instead of stopping on the photos.
		takePhotos(claim, categories, "索赔申请单", photo("requisition"));
		takePhotos(claim, categories, "身份证明", photo("identity"));
		EditText money = claim.findViewById(R.id.et_money);
		String[][] typed = { { ".5", "小数点不能开头或结尾" }, { "1.2.", "非法输入，请重新输入" }, { "12.345", "限制两位小数位" } };
		// Each bad input is toasted and cleared at once: a leading point, a second point, a third
		// decimal place.
		for (String[] t : typed) {
			money.setText(t[0]);
			assertEquals(t[1], lastToast());
			assertEquals("", money.getText().toString());
		}
		View submit = claim.findViewById(R.id.btn_submit);
		submit.performClick();
		assertEquals("请填写期望赔付金额!", lastToast());
		// Each of these is over 500 and refused on submit; resetting the toasts first makes
		// lastToast reflect only this attempt.
		for (String over : new String[] { "500.5", "501", "501." }) {
			ShadowToast.reset();
			money.setText(over);
			submit.performClick();
			assertEquals(over, "赔付金额不能超过500元", lastToast());
		}
		// a long amount is cut to 6 characters, so its whole part still parses
		ShadowToast.reset();
		money.setText("12345678901");
		// 11 digits are cut to "123456", which still exceeds 500.
		assertEquals("123456", money.getText().toString());
		submit.performClick();
		assertEquals("赔付金额不能超过500元", lastToast());
		// nothing was sent: the photos are still only on the device
		assertEquals(2, SheetImage.selectBillsImage("9001").size());
	}

	@Test
	public void submitIsEnabledByTheStatusAndTheRequiredCategories() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		// status 0: the requisition and the identity are still missing (the receipt is on the server)
		SheetUploadActivity claim = openClaim(bill("P2026002"));
		ListView categories = claim.findViewById(R.id.lv_sheets);
		// Submit stays grey until the status allows it and every required category has a photo.
		assertEquals(R.color.lightGray, submitColour(claim));
		takePhotos(claim, categories, "索赔申请单", photo("requisition"));
		assertEquals(R.color.lightGray, submitColour(claim));
		takePhotos(claim, categories, "身份证明", photo("identity"));
		assertEquals(R.color.orange, submitColour(claim));
		// status 7: returned material can always be sent again; status 1: nothing to submit
		assertEquals(R.color.orange, submitColour(openClaim(bill("P2026010"))));
		assertEquals(View.GONE, openClaim(bill("P2026003")).findViewById(R.id.btn_submit).getVisibility());
	}

	/**
	 * Maps the button's background colour back to a resource id; anything other than orange counts
	 * as light grey, and the button must be visible.
	 */
	private static int submitColour(SheetUploadActivity claim) {
		View submit = claim.findViewById(R.id.btn_submit);
		assertEquals(View.VISIBLE, submit.getVisibility());
		int colour = ((ColorDrawable) submit.getBackground()).getColor();
		return colour == claim.getResources().getColor(R.color.orange) ? R.color.orange : R.color.lightGray;
	}

	@Test
	public void canAddFollowsTheStatusTheProblemMarkAndTheLimit() {
		SheetImageByCategory category = new SheetImageByCategory();
		// The handling and finished statuses refuse even an empty category.
		for (int status : new int[] { SheetItem.STATUS_HANDLING, SheetItem.STATUS_PREFINISH, SheetItem.STATUS_FINISH, SheetItem.STATUS_HANDLING_MELDAREL }) {
			assertFalse(category.canAdd(status));
		}
		// With hasProblem still false, the problem status refuses too.
		assertFalse(category.canAdd(SheetItem.STATUS_HAS_PROBLEM));
		category.hasProblem = true;
		// Fills the category to MAX_IMAGE_COUNT: two already uploaded, the rest not yet sent.
		for (int i = 0; i < SheetController.MAX_IMAGE_COUNT; i++) {
			SheetImage image = new SheetImage();
			image.uploadStatus = i < 2 ? SheetImage.UPLOAD_SUCCESS : SheetImage.UPLOAD_NOT_DO;
			category.sheetsImage.add(image);
		}
		// in the problem statuses only the photos not yet sent count toward the limit
		assertTrue(category.canAdd(SheetItem.STATUS_TEMPORATY_HAS_PROBLEM));
		// In the no-submit status every photo counts, so a full category refuses.
		assertFalse(category.canAdd(SheetItem.STATUS_NO_SUBMIT));
		// Removing an uploaded photo leaves MAX_IMAGE_COUNT - 1 in all, so the empty status allows
		// one more.
		category.sheetsImage.remove(0);
		assertTrue(category.canAdd(SheetItem.STATUS_EMPTY));
		SheetImage image = new SheetImage();
		image.uploadStatus = SheetImage.UPLOAD_NOT_DO;
		category.sheetsImage.add(image);
		// The same object added twice makes two entries; unsent photos go from MAX - 2 to MAX, so
		// the problem status now refuses.
		category.sheetsImage.add(image);
		assertFalse(category.canAdd(SheetItem.STATUS_HAS_PROBLEM));
	}

	@Test
	public void aFailedUploadIsKeptAndSentOnTheNextTry() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		SheetController controller = SheetController.getInstance();
		SheetImageByCategory requisition = requisition(controller);
		SheetImage good = new SheetImage();
		good.localFullFileName = photo("good").getAbsolutePath();
		SheetImage bad = new SheetImage();
		// bad.jpg sits beside a real photo but holds plain text, so its upload fails.
		File badFile = new File(photo("bad").getParent(), "bad.jpg");
		Files.write(badFile.toPath(), "not a picture".getBytes());
		bad.localFullFileName = badFile.getAbsolutePath();
		for (SheetImage image : Arrays.asList(good, bad)) {
			image.category = "requisition";
			requisition.sheetsImage.add(image);
		}
		// Saving both under case 9001 mirrors photos that were taken but not yet sent.
		controller.saveBillImages("9001", Arrays.asList(good, bad));
		final List<Integer> progress = new ArrayList<>();
		controller.setLoadSuccessListener(progress::add);

		final Object[] outcome = upload(controller, requisition);
		// The whole upload reports failure with code 1024, and progress was reported twice, each
		// time with 2.
		assertEquals(1024, outcome[0]);
		assertEquals(Arrays.asList(2, 2), progress);
		assertTrue(good.hasUpload());
		// The good photo now carries the server's URL and has left the local store; only the
		// failed one remains there, marked UPLOAD_FAILD.
		assertTrue(good.img.startsWith(server.baseUrl()));
		assertEquals(SheetImage.UPLOAD_FAILD, bad.uploadStatus);
		List<SheetImage> kept = SheetImage.selectBillsImage("9001");
		assertEquals(1, kept.size());
		assertEquals(SheetImage.UPLOAD_FAILD, kept.get(0).uploadStatus);

		// the next visit brings the failed photo back beside the one now on the server; only it is sent again
		Files.copy(photo("fixed").toPath(), badFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		requisition = requisition(controller);
		assertEquals(2, requisition.sheetsImage.size());
		progress.clear();
		// Success status 0 and a single progress report show that only the retried photo was sent,
		// after which case 9001 has nothing left locally.
		assertEquals("success 0", upload(controller, requisition)[1]);
		assertEquals(Arrays.asList(1), progress);
		assertEquals(0, SheetImage.selectBillsImage("9001").size());
	}

	/** The requisition category of case 9001 (P2026002), as initSheet gives it. */
	private static SheetImageByCategory requisition(SheetController controller) {
		// initSheet loads asynchronously; the holder array lets the anonymous listener hand the
		// detail back for waitFor to poll.
		final SheetDetail[] detail = new SheetDetail[1];
		controller.initSheet(SheetItem.STATUS_NO_SUBMIT, "P2026002", new Listener<SheetDetail>() {
			@Override
			public void onTaskSuccess(SheetDetail result) {
				detail[0] = result;
			}
		});
		waitFor(() -> detail[0] != null);
		assertEquals(9001, detail[0].case_id);
		for (SheetImageByCategory category : detail[0].sheetImages) {
			if (category.categoryValue.equals("requisition")) {
				return category;
			}
		}
		throw new AssertionError("no requisition category");
	}

	/** Runs uploadBills; gives {error code or null, "success STATUS" or the message}. */
	private static Object[] upload(SheetController controller, SheetImageByCategory category) {
		// Slot 2 is set only by onTaskFinish and ends the wait; on success slot 0 stays null.
		final Object[] outcome = new Object[3];
		controller.uploadBills("P2026002", "9001", Arrays.asList(category), new Listener<Integer>() {
			@Override
			public void onTaskSuccess(Integer status) {
				outcome[1] = "success " + status;
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				outcome[0] = errorCode;
				outcome[1] = reason;
			}

			@Override
			public void onTaskFinish() {
				outcome[2] = true;
			}
		});
		waitFor(() -> outcome[2] != null);
		return outcome;
	}
}
