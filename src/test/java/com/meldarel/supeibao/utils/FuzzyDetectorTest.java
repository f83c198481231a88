package com.meldarel.supeibao.utils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.MainApplication;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class FuzzyDetectorTest extends AppTestBase {

	@Test
	public void countsAPictureAsSharpWhenTheScannerCannotRun() throws Exception {
		// the scanner's native library is not on this machine, as on a phone whose CPU it does not support
		File picture = new File(MainApplication.getInstance().getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertTrue(FuzzyDetector.fuzzyDetector(picture.getPath(), 1));
		assertTrue(FuzzyDetector.fuzzyDetector(picture.getPath(), 6));
	}
}
