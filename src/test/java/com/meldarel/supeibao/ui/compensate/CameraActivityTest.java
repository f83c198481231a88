/*
 * Exercises CameraActivity under Robolectric: shooting through a shadow camera, discarding an
 * unfocused shot, keeping the crash handler installed before it, and picking pictures through
 * AlbumActivity from a seeded media store. Each test opens the screen with a photo limit in the
 * MAX_TAKEPHOTO extra. startPreview fires the surface callbacks so the custom camera view opens
 * its camera, and shoot then presses the shutter and answers the autofocus callback. Results are
 * read back as the activity's result code and the PhotoInfo list in the images extra. The album
 * test writes files to the shadow external storage and registers them in a content provider so
 * AlbumActivity's query finds them.
 */
package com.meldarel.supeibao.ui.compensate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.ImageFloder;
import com.meldarel.supeibao.bean.PhotoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraActivityTest extends AppTestBase {

	@Test
	public void takesTwoPhotosAndReturnsThem() {
		// A limit of 10 leaves room for both shots.
		CameraActivity screen = openCamera(10);
		Camera camera = startPreview(screen);
		shoot(screen, camera, true);
		// Keeps the first shot, so the finish label counts one kept photo.
		screen.findViewById(R.id.btn_next_pic).performClick();
		assertEquals("完成(1)", ((TextView) screen.findViewById(R.id.tv_finish)).getText().toString());
		shoot(screen, camera, true);
		// Finishing also keeps the second shot, which is still on preview, so two photos are
		// returned.
		screen.findViewById(R.id.tv_finish).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(CameraActivity.RESULT_CODE_SELECT_IMAGE, shadowOf(screen).getResultCode());
		List<PhotoInfo> photos = photos(screen);
		assertEquals(2, photos.size());
		// Each shot is saved to its own file.
		assertNotEquals(photos.get(0).localFullFileName, photos.get(1).localFullFileName);
		for (PhotoInfo photo : photos) {
			assertTrue(photo.localFullFileName.endsWith(".jpg"));
			assertTrue(new File(photo.localFullFileName).isFile());
			// Both shots were answered as focused, so both are marked sharp.
			assertTrue(photo.isSharp);
		}
	}

	@Test
	public void anUncaughtExceptionStillReachesTheHandlerBefore() {
		List<Throwable> caught = new ArrayList<>();
		// Installed before the screen opens, so it is the default handler the screen finds.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
		openCamera(10);
		RuntimeException crash = new RuntimeException("crash");
		// Whichever handler is the default after opening must pass the crash on to the earlier one
		// exactly once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList(crash), caught);
	}

	@Test
	public void anUnfocusedShotOffersARetakeThatDiscardsIt() {
		CameraActivity screen = openCamera(10);
		Camera camera = startPreview(screen);
		// An autofocus answer of false counts as an unfocused shot and brings up a dialog.
		shoot(screen, camera, false);
		Dialog blurry = ShadowDialog.getLatestDialog();
		assertTrue(blurry.isShowing());
		// Here btn_makeSure discards the shot: the preview hides and the shutter button shows
		// again.
		blurry.findViewById(R.id.btn_makeSure).performClick();
		assertFalse(blurry.isShowing());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_preImg).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_showcamera).getVisibility());

		// With nothing kept, going back returns the no-image result.
		screen.onBackPressed();
		assertEquals(CameraActivity.RESULT_CODE_NO_SELECT_IMAGE, shadowOf(screen).getResultCode());
	}

	@Test
	public void picksPicturesFromAnAlbumFolder() throws Exception {
		// External storage is marked mounted before any picture is written to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File root = Environment.getExternalStorageDirectory();
		// trip gets three pictures and Download gets one; the trip paths are kept to check the
		// result.
		List<String> trip = Arrays.asList(picture(root, "DCIM/trip/a.jpg", 1), picture(root, "DCIM/trip/b.jpg", 2),
				picture(root, "DCIM/trip/c.png", 3));
		picture(root, "Download/d.png", 4);
		// what is no picture is not offered
		new File(root, "DCIM/trip/notes.txt").createNewFile();
		new File(root, "DCIM/trip/.thumbnails").mkdir();

		// the camera may take 2 more; it hands that limit to the album
		CameraActivity screen = openCamera(2);
		screen.findViewById(R.id.btn_album).performClick();
		// The album is started for a result, and its intent is replayed to build AlbumActivity and
		// to return the answer.
		Intent toAlbum = shadowOf(screen).getNextStartedActivityForResult().intent;
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
		GridView grid = album.findViewById(R.id.id_gridView);
		// The grid's adapter is set only once the asynchronous folder scan ends.
		waitFor(() -> grid.getAdapter() != null);
		// the folder with the most pictures comes first
		assertEquals(3, grid.getAdapter().getCount());

		chooseFolder(album, "Download");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Download", ((TextView) album.findViewById(R.id.id_choose_dir)).getText().toString());
		chooseFolder(album, "trip");

		// Picks at positions 0 and 1 fill the limit of 2, so the pick at position 2 is the refused
		// third.
		pick(grid, 0);
		pick(grid, 1);
		pick(grid, 2);
		// a third pick is over the limit: it is refused with a note
		assertEquals("\n          每类资料最多提交10张",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TextView finish = album.findViewById(R.id.tv_send);
		assertEquals("完成(2)", finish.getText().toString());
		finish.performClick();
		assertEquals(CameraActivity.RESULT_ALBUM, shadowOf(album).getResultCode());

		// Hands the album's result to the camera screen, which turns it into its own select-image
		// result carrying both paths.
		shadowOf(screen).receiveResult(toAlbum, CameraActivity.RESULT_ALBUM, shadowOf(album).getResultIntent());
		assertEquals(CameraActivity.RESULT_CODE_SELECT_IMAGE, shadowOf(screen).getResultCode());
		List<PhotoInfo> photos = photos(screen);
		assertEquals(2, photos.size());
		assertNotEquals(photos.get(0).localFullFileName, photos.get(1).localFullFileName);
		for (PhotoInfo photo : photos) {
			// Each returned photo is one of the trip pictures.
			assertTrue(trip.contains(photo.localFullFileName));
			// FuzzyDetector's fallback: the scanner's native library is not here, so a picture counts as sharp
			assertTrue(photo.isSharp);
		}
	}

	private static CameraActivity openCamera(int max) {
		Intent intent = new Intent(MainApplication.getInstance(), CameraActivity.class)
				.putExtra(CameraActivity.MAX_TAKEPHOTO, max);
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	/** The device creates the preview surface; the view opens the camera on it. */
	private static Camera startPreview(CameraActivity screen) {
		CustomCameraView view = screen.findViewById(R.id.cc_camera);
		// The camera view's first child is its SurfaceView.
		SurfaceView surface = (SurfaceView) view.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Iterating a copy keeps the loop intact if a callback adds or removes callbacks.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from the view's private field and must already be previewing.
		Camera camera = ReflectionHelpers.getField(view, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/** Presses the shutter; the camera reports its focus, then the shot is previewed. */
	private static void shoot(CameraActivity screen, Camera camera, boolean focused) {
		screen.findViewById(R.id.btn_showcamera).performClick();
		// This calls the autofocus callback the view registered, and the focused flag decides
		// between a kept shot and the blurry dialog.
		shadowOf(camera).invokeAutoFocusCallback(focused, camera);
		View preview = screen.findViewById(R.id.iv_preImg);
		// The shot is handled asynchronously, so this waits until its preview image is shown.
		waitFor(() -> preview.getVisibility() == View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	private static List<PhotoInfo> photos(Activity screen) {
		return (List<PhotoInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("images");
	}

	private static void chooseFolder(AlbumActivity album, String name) {
		// Tapping the bottom bar opens the folder list in a popup window.
		album.findViewById(R.id.id_bottom_ly).performClick();
		ListView dirs = shadowOf(MainApplication.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_list_dir);
		for (int i = 0; i < dirs.getCount(); i++) {
			if (((ImageFloder) dirs.getItemAtPosition(i)).getName().equals(name)) {
				// Clicking the row by its position selects that folder and refills the grid.
				dirs.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	private static void pick(GridView grid, int position) {
		// Builds the cell through the adapter and clicks it, which runs the listener the adapter
		// sets.
		grid.getAdapter().getView(position, null, grid).performClick();
	}

	/** Writes a small picture and adds it to the media store, as the device's scanner does. */
	private static String picture(File root, String path, long modified) throws Exception {
		File file = new File(root, path);
		// Creates the missing folders so that nested paths such as DCIM/trip can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8 by 8 bitmap compressed to PNG makes a small readable image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The MIME type follows the file's extension.
		row.put(MediaStore.Images.Media.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
		row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		// Inserting through the resolver puts the row where AlbumActivity's media query finds it.
		MainApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file.getAbsolutePath();
	}
}
