/*
 * Decodes an image file into a full-size bitmap, asks SheetScanner whether it is blurry at the
 * given rate, and inverts the answer to mean "sharp". Any throwable, errors included, counts as
 * sharp, and the bitmap is recycled afterwards on every path.
 */
package com.meldarel.supeibao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennetix.ocr.SheetScanner;

/**
 * 图片模糊检测
 */
public class FuzzyDetector {

    /**
     * @param imagePath 图片的全路径
     * @param rate      passed to the scanner as its rate (camera shots 1, album pictures 6)
     * @return true when the image is sharp. When the check cannot run (no native library, no
     * memory, unreadable file) the image counts as sharp.
     */
    public static boolean fuzzyDetector(String imagePath, int rate) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
            // A null bitmap is not blurry there, so it counts as sharp here.
            return !new SheetScanner().isBlurry(bitmap, rate);
        } catch (Throwable e) {
            // SheetScanner lets UnsatisfiedLinkError out of its initializer below API 23, and the
            // native methods throw it when the library is missing.
            LogUtils.d("模糊", "检测失败:" + e);
            return true;
        } finally {
            // This runs after the return value has been computed, so recycling cannot change the
            // result. decodeFile may have returned null.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
