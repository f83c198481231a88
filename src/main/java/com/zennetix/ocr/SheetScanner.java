/*
 * Loads the native library pypOcr once, when the class is first loaded, and wraps its native
 * routines so callers pass Android bitmaps instead of OpenCV matrices. Each bitmap-taking method
 * copies the bitmap into a new Mat, passes that Mat's native address to a native call, then
 * releases the Mat. The load result is a static flag shared by all instances and reported by
 * currentCPUSupport.
 */
package com.zennetix.ocr;

import android.graphics.Bitmap;
import android.os.Build;

import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public final class SheetScanner {

    private static boolean _currentCPUSupport = true;

    static {
        try {
            LogUtils.d("模糊", "支持-----");
            // On API 23 and above a failed load is caught here, shows a toast and clears the flag.
            // Below that level, an UnsatisfiedLinkError or RuntimeException reaches the outer
            // catch, which clears the flag without a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    System.loadLibrary("pypOcr");
                    _currentCPUSupport = true;
                    LogUtils.d("模糊", "6.0 支持**********************");
                } catch (UnsatisfiedLinkError e) {
                    UIUtils.toast("该CPU不支持模糊检测");
                    _currentCPUSupport = false;
                }
            } else {
                System.loadLibrary("pypOcr");
                LogUtils.d("模糊", "6.以下支持**********************");
                _currentCPUSupport = true;
            }
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
            _currentCPUSupport = false;
            LogUtils.d("模糊", "不支持-----");
        }
    }

    public boolean currentCPUSupport() {
        return _currentCPUSupport;
    }

    /**
     * Filled only by getImage: sharp is true only for a native result of 1, and bitmap stays null
     * for a result of 0.
     */
    public static class Image {
        private boolean sharp;
        private Bitmap bitmap;

        public boolean isSharp() {
            return sharp;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public boolean findBorders(Bitmap srcBmp, float[] resultCoordinate) {
        if (resultCoordinate == null)
            throw new NullPointerException("参数resultCoordinate不能为空!");
        // Checked before any Mat is allocated, so a bad argument allocates no native memory.
        if (resultCoordinate.length != 8)
            throw new IllegalArgumentException("数组resultCoordinate的长度必须为8");

        Mat srcMat = new Mat();

        Utils.bitmapToMat(srcBmp, srcMat);
        boolean result = findBorders(srcMat.getNativeObjAddr(), resultCoordinate);
        srcMat.release();
        return result;
    }


    public Image getImage(Bitmap srcBmp) {
        Image image = new Image();

        Mat srcMat = new Mat();
        Mat destMat = new Mat();

        Utils.bitmapToMat(srcBmp, srcMat);


        int result = getImage(srcMat.getNativeObjAddr(), destMat.getNativeObjAddr());

        System.out.println("裁剪图片的结果:" + result);


        // A result of 1 gives a sharp image with a bitmap, any other nonzero value (for example 2)
        // gives a bitmap that is not sharp, and 0 gives neither.
        image.sharp = result == 1;

        if (result != 0) {
            image.bitmap = Bitmap.createBitmap(destMat.cols(), destMat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(destMat, image.bitmap);
        }
        srcMat.release();
        destMat.release();

        return image;
    }

    public boolean isBlurry(Bitmap bmp) {
        // A null bitmap returns false, so it counts as not blurry, and no native code runs.
        boolean result = false;
        if (bmp != null) {
            Mat srcMat = new Mat();
            Utils.bitmapToMat(bmp, srcMat);
            result = !imageIsSharp(srcMat.getNativeObjAddr());
            srcMat.release();
        }
        return result;
    }


    /**
     * 提供裁剪图片是否模糊的判断
     *
     * @return 图片是否模糊
     */
    public boolean isBlurry(Bitmap bmp, float frate) {
        boolean result = false;
        if (bmp != null) {
            Mat srcMat = new Mat();
            Utils.bitmapToMat(bmp, srcMat);
            System.out.println("Mat的宽:" + srcMat.rows() + " 高:" + srcMat.cols());
            // frate is passed unchanged to the native check, and the result is negated because the
            // native call reports sharpness.
            result = !imageIsSharp2(srcMat.getNativeObjAddr(), frate);
            srcMat.release();
        }

        return result;
    }


    /**
     * Each Mat address must stay valid until the call returns, which is why every release comes
     * after its native call.
     */
    private native int getImage(long srcMatAddr, long destMatAddr);

    private native boolean findBorders(long srcMatAddr, float[] resultCoordinate);

    private native boolean imageIsSharp(long srcMatAddr);

    private native boolean imageIsSharp2(long matAddr, float frate);
}
