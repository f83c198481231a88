package com.meldarel.supeibao.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldarel.supeibao.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal-Image-Loader set-up and the display options the screens use.
 */
public class ImageLoadHelper {

	private ImageLoadHelper() {
	}

	/**
	 * Memory cache plus a disk cache in the app's cache directory; call once before any display.
	 */
	public static void init(Context context) {
		// The application context keeps the singleton from holding an activity. Lowered thread
		// priority keeps decoding behind UI work, LIFO serves the most recently requested images
		// first, and only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	// 头像
	public static DisplayImageOptions createCommentPersonImageOptions() {
		return createCustomImageOptions(R.drawable.ic_center_default);
	}

	/**
	 * drawableRes is shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions createCustomImageOptions(int drawableRes) {
		// RGB_565 uses two bytes per pixel and drops alpha, and EXIF orientation is applied so
		// rotated photos show upright.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	// 本地文件的地址，如 "/sdcard/a.jpg" 为 "file:///sdcard/a.jpg"
	public static String packSDCardFileName(String absPath) {
		return "file://" + absPath;
	}
}
