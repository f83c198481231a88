/*
 * Collects the steps the claim tests share. It fetches the current user's policies synchronously
 * through SheetController, opens the claim screen and waits for it to load, and makes JPEG files
 * like the camera's. It also finds category rows, their photo grids and row texts. takePhotos ties
 * these together by clicking a category's add tile and answering the started camera intent with a
 * PhotoInfo entry for each file.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.PhotoInfo;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.controller.SheetController;
import com.zennetix.framework.widget.AutoGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Helpers of the claim and archive tests: policies, photos "taken" by the camera, list texts. */
public abstract class ClaimTestBase extends AppTestBase {

	/** The logged-in user's policies, in the home list's order. */
	protected static List<SheetItem> bills() {
		final List<SheetItem> bills = new ArrayList<>();
		// A one-element array lets the anonymous listener set a flag that the lambda can read.
		final boolean[] done = new boolean[1];
		SheetController.getInstance().loadBills(new Listener<List<SheetItem>>() {
			@Override
			public void onTaskSuccess(List<SheetItem> result) {
				bills.addAll(result);
			}

			@Override
			public void onTaskFinish() {
				// The wait ends on onTaskFinish, while only onTaskSuccess adds policies.
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return bills;
	}

	/** The logged-in user's policy with this number. */
	protected static SheetItem bill(String policyno) {
		// Loads the list again on every call, so the status read is the server's current one.
		for (SheetItem item : bills()) {
			if (item.policyno.equals(policyno)) {
				return item;
			}
		}
		throw new AssertionError("no policy " + policyno);
	}

	/** Opens the claim screen for the policy and waits for the case to load. */
	protected static SheetUploadActivity openClaim(SheetItem bill) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheetUploadActivity.class);
		intent.putExtra("bill", bill);
		return openClaim(intent);
	}

	protected static SheetUploadActivity openClaim(Intent intent) {
		SheetUploadActivity activity = Robolectric.buildActivity(SheetUploadActivity.class, intent).setup().get();
		View progress = activity.findViewById(R.id.progressBar);
		// The progress bar hides once the case has loaded.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return activity;
	}

	/** A JPEG file as the camera leaves it. */
	protected static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		// Writes an all-black 64 by 48 JPEG with ImageIO on the JVM, into the app's cache
		// directory.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The row of the category list whose name starts with the category's label. */
	protected static View categoryRow(ListView list, String label) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter rather than taken from the laid-out list,
			// and clicks on it run the listeners the adapter set.
			View row = adapter.getView(i, null, list);
			// Matching by prefix lets a name with more text after the label still match.
			if (((TextView) row.findViewById(R.id.tv_categoryName)).getText().toString().startsWith(label)) {
				return row;
			}
		}
		throw new AssertionError("no category " + label);
	}

	/** The photo grid's adapter of a category row: its pictures, then the add tile if it can add. */
	protected static Adapter photos(View categoryRow) {
		return ((AutoGridView) categoryRow.findViewById(R.id.gv_imageList)).getAdapter();
	}

	/** Taps the category's add tile and answers the camera screen with the given photos. */
	protected static void takePhotos(Activity activity, ListView categories, String label, File... files) {
		View row = categoryRow(categories, label);
		Adapter grid = photos(row);
		// The last cell is the add tile, and clicking it starts the camera screen.
		grid.getView(grid.getCount() - 1, null, (AutoGridView) row.findViewById(R.id.gv_imageList)).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		ArrayList<PhotoInfo> taken = new ArrayList<>();
		for (File file : files) {
			taken.add(new PhotoInfo(true, file.getAbsolutePath()));
		}
		// Answers the way the camera does: the select-image code, with the photos in the images
		// extra.
		shadowOf(activity).receiveResult(camera, CameraActivity.RESULT_CODE_SELECT_IMAGE, new Intent().putExtra("images", taken));
	}

	/** The texts of a list adapter's rows, looked up by a TextView id. */
	protected static List<String> texts(Adapter adapter, ListView parent, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through getView and its text is read by id.
			texts.add(((TextView) adapter.getView(i, null, parent).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The row of a laid-out list at this position (the timeline's first row holds notes and photos). */
	protected static View shownRow(ListView list, int position) {
		// Only laid-out rows are children, so this waits until layout reaches the position.
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}
}
