/*
 * Exercises SheetImagesDetailActivity, the pager over the pictures passed in "sheetsImage", whose
 * title shows position over count. Deleting a picture asks for confirmation, shrinks the pager,
 * and on leaving is reported with RESULT_CODE_DELETE_or_REPHOROT through the kept list and the
 * "deleteImages" list. A retake abandoned in the camera returns the picture unchanged.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SheetImagesDetailActivityTest extends AppTestBase {

	@Test
	public void deletesThePictureShownAfterTheConfirmDialog() {
		ArrayList<SheetImage> images = new ArrayList<>();
		// Three sharp pictures with only local paths; selectIndex 1 opens the viewer on "b", so
		// the title is "2/3".
		for (String name : new String[] { "a", "b", "c" }) {
			SheetImage image = new SheetImage();
			image.localFullFileName = "/sdcard/suPeiBao/picture/" + name + ".jpg";
			image.setIsSharp(true);
			images.add(image);
		}
		Intent intent = new Intent(MainApplication.getInstance(), SheetImagesDetailActivity.class)
				.putParcelableArrayListExtra("sheetsImage", images).putExtra("selectIndex", 1);
		SheetImagesDetailActivity viewer = Robolectric.buildActivity(SheetImagesDetailActivity.class, intent).setup().get();
		TextView title = viewer.findViewById(R.id.tv_title);
		assertEquals("2/3", title.getText().toString());
		// a sharp picture not yet uploaded can be deleted, not retaken
		View delete = viewer.findViewById(R.id.btn_del);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.btn_rephotograph).getVisibility());

		delete.performClick();
		// Cancelling must leave the list and the title untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals("2/3", title.getText().toString());

		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_makeSure).performClick();
		assertFalse(confirm.isShowing());
		// With "b" gone, two pictures remain and the title reads "1/2".
		assertEquals("1/2", title.getText().toString());
		// the pager holds the two pictures left, not the deleted one's page
		assertEquals(2, viewer.<ViewGroup>findViewById(R.id.vp_imgs).getChildCount());

		// Back delivers the result: the kept pictures in their order, a then c, and the deleted b
		// on its own list.
		viewer.onBackPressed();
		assertEquals(SheetImagesDetailActivity.RESULT_CODE_DELETE_or_REPHOROT, shadowOf(viewer).getResultCode());
		Intent result = shadowOf(viewer).getResultIntent();
		List<SheetImage> kept = result.getParcelableArrayListExtra("sheetsImage");
		List<SheetImage> deleted = result.getParcelableArrayListExtra("deleteImages");
		assertEquals(2, kept.size());
		assertEquals("/sdcard/suPeiBao/picture/a.jpg", kept.get(0).localFullFileName);
		assertEquals("/sdcard/suPeiBao/picture/c.jpg", kept.get(1).localFullFileName);
		assertEquals(1, deleted.size());
		assertEquals("/sdcard/suPeiBao/picture/b.jpg", deleted.get(0).localFullFileName);
	}

	@Test
	public void aRetakeLeftWithoutAPhotoKeepsThePicture() {
		ArrayList<SheetImage> images = new ArrayList<>();
		// Not marked sharp, the picture offers a retake rather than a delete.
		SheetImage blurred = new SheetImage();
		blurred.localFullFileName = "/sdcard/suPeiBao/picture/blurred.jpg";
		images.add(blurred);
		Intent intent = new Intent(MainApplication.getInstance(), SheetImagesDetailActivity.class)
				.putParcelableArrayListExtra("sheetsImage", images);
		SheetImagesDetailActivity viewer = Robolectric.buildActivity(SheetImagesDetailActivity.class, intent).setup().get();
		viewer.findViewById(R.id.btn_rephotograph).performClick();
		// The camera is started for a result, so the answer below comes back through the
		// activity's result handling.
		Intent camera = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// Back in the camera before a shot
		shadowOf(viewer).receiveResult(camera, CameraActivity.RESULT_CODE_NO_SELECT_IMAGE, null);
		// The result is already set by the camera's answer, with no back press, and holds the same
		// picture with an empty deleted list.
		Intent result = shadowOf(viewer).getResultIntent();
		List<SheetImage> kept = result.getParcelableArrayListExtra("sheetsImage");
		assertEquals(1, kept.size());
		assertEquals(blurred.localFullFileName, kept.get(0).localFullFileName);
		assertEquals(0, result.getParcelableArrayListExtra("deleteImages").size());
	}
}
