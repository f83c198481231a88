/*
 * A lazily created singleton that decodes an image file twice: first for its bounds only, then for
 * its pixels, using a power-of-two sample size computed from those bounds and the requested size.
 */
package com.meldarel.supeibao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures scaled down close to the size they are shown at.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    private ImageLoaderUtil() {
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /**
     * Reads the picture's size first, then decodes it with the largest power-of-two sample size that
     * keeps both sides at least reqWidth x reqHeight. Null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode returns no bitmap and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: a 4000x3000 image with a request of 1000x750 gives halves of 2000x1500. Both
        // pass at 1 and at 2 (1000x750), then fail at 4 (500 < 1000), so the result is 4 and the
        // bitmap is 1000x750. A zero or negative request returns 1, which means full size.
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
