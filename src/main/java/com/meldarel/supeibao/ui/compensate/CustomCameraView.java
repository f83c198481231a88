/*
 * Camera preview view whose camera lifetime follows its SurfaceView: surfaceCreated opens and
 * starts the camera in portrait, and surfaceDestroyed releases it. takePicture chains autofocus,
 * capture and a background file write, then posts the result to the main thread. There the taking
 * flag is cleared and the listener called. setImageSaveFile must come before the first capture,
 * because the save step builds its file inside folder.
 */
package com.meldarel.supeibao.ui.compensate;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 自定义相机预览：相机在预览画面存在期间打开，拍照时先对焦再拍摄，照片以.jpg保存到指定文件夹
 */
@SuppressWarnings("deprecation")
public class CustomCameraView extends FrameLayout implements SurfaceHolder.Callback {

	public interface OnTakePictureInfo {
		/**
		 * Runs on the main thread. success is the focus result (false also when the file could not be written).
		 */
		void onTakePictureInofo(boolean success, File file);
	}

	private Camera camera;
	private File folder;
	private OnTakePictureInfo onTakePictureInfo;
	/**
	 * Kept so the mode is reapplied when a new surface reopens the camera.
	 */
	private boolean flashOn = false;
	/** A capture is running until its callback has been delivered. **/
	private boolean taking = false;
	/**
	 * Main-looper handler, so the save result and the taking reset run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CustomCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageSaveFile(File folder) {
		this.folder = folder;
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public void setOnTakePictureInfo(OnTakePictureInfo onTakePictureInfo) {
		this.onTakePictureInfo = onTakePictureInfo;
	}

	public void setFlashOn(boolean flashOn) {
		this.flashOn = flashOn;
		applyFlash();
	}

	/**
	 * 对焦后拍照；没有打开的相机或上一张还在处理中时不做任何事
	 */
	public void takePicture() {
		if (camera == null || taking) {
			return;
		}
		// Set before autoFocus, so a second tap while focusing or saving returns early.
		taking = true;
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(final boolean focused, Camera c) {
				// The capture runs whether focus succeeded or not; the focus result only feeds the
				// success flag later.
				c.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(final byte[] data, Camera c) {
						// The preview stops after a capture.
						c.startPreview();
						savePicture(data, focused);
					}
				});
			}
		});
	}

	private void savePicture(final byte[] data, final boolean focused) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Named from the current time in milliseconds plus .jpg.
				final File file = new File(folder, System.currentTimeMillis() + ".jpg");
				boolean saved = false;
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					out.write(data);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							// A failed close may lose buffered bytes, so the picture counts as not
							// saved.
							saved = false;
						}
					}
				}
				// A saved but unfocused picture and a focused but unsaved one both report false;
				// the file is passed either way.
				final boolean success = focused && saved;
				handler.post(new Runnable() {
					@Override
					public void run() {
						taking = false;
						if (onTakePictureInfo != null) {
							onTakePictureInfo.onTakePictureInofo(success, file);
						}
					}
				});
			}
		}).start();
	}

	private void applyFlash() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		// Devices without flash return null or lack the mode, and then the setting is left
		// unchanged.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// The screen is used in portrait; back cameras are mounted in landscape.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// The JPEG rotation matches the 90-degree preview, so saved photos come out portrait
			// as well.
			parameters.setRotation(90);
			camera.setParameters(parameters);
			applyFlash();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// No camera, or another app holds it: the shutter does nothing.
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Reset even when no camera is open, so a capture cut short by surface loss does not block
		// the next one.
		taking = false;
	}
}
