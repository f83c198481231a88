/*
 * Runs a full-screen camera that takes photos one at a time up to a limit, checks each for blur
 * and collects the kept ones as PhotoInfo entries. Each shot is previewed first and joins
 * photoInfos only when the user moves on with "next" or "finish"; "rephotograph" discards it. The
 * album button opens AlbumActivity with the count kept so far, and the paths it returns are
 * checked and appended before the screen closes. Cancel, back, finish and the album result all go
 * through selectImagesFinish, which returns the list with RESULT_CODE_SELECT_IMAGE, or
 * RESULT_CODE_NO_SELECT_IMAGE when it is empty.
 */
package com.meldarel.supeibao.ui.compensate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.PhotoInfo;
import com.meldarel.supeibao.utils.FuzzyDetector;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.VibratorUtil;
import com.zennetix.ocr.SheetScanner;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义摄像头
 */
@SuppressWarnings({ "deprecation", "unused" })
public class CameraActivity extends Activity implements View.OnClickListener
{
	/**图片保存路径**/
	public static final String CUSTOMECAMERA_PHOTO_PATH = "/picture/";
	/**最大限拍照片**/
	public static final String MAX_TAKEPHOTO = "MAX_TAKEPHOTO";
	/**用来标识请求相册的activity**/
	public static final int REQUEST_ALBUM = 11;
	/**用来标识相册回调界面**/
	public static final int RESULT_ALBUM = 12;
	/**选取了图片**/
	public static final int RESULT_CODE_SELECT_IMAGE = 1;
	/**没有选取图片**/
	public static final int RESULT_CODE_NO_SELECT_IMAGE = 2;
	
	// Takes pictures and saves them into folder; its callback starts the preview.
	private CustomCameraView cameraView = null;
	/**闪光灯开启标识**/
	private boolean isFlashOn = false;
	/**拍照按钮**/
	private ImageView btn_paizhao;
	/**闪光灯按钮**/
	private ImageView btn_flash;
	/**取消拍照录像操作**/
	private ImageView btn_cancel;
	/**从相册中选取图片**/
	private ImageView btn_album;
	/**确定拍照录像的操作,并关闭当前界面**/
	private TextView btn_finish;
	/**预览拍摄图片view**/
	private ImageView iv_preImg;
	/**拍摄下一张**/
	private TextView btn_next_pic;
	/**重新拍摄**/
	private TextView btn_rephotograph;
	/**图片保存对象**/
	private File folder;
	/**最大允许拍照数目**/
	private int max_tacke_photo;
	
	// File of the latest shot; startPreImageView decodes it.
	private File photo_file;
	// Latest shot awaiting a decision; null after rephotograph, and added to photoInfos at most
	// once, by next or finish.
	private PhotoInfo photoInfo;

    // Photos kept so far; its size is compared with max_tacke_photo and sent to AlbumActivity as
    // photo_finish.
    private ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
	/** The handler before this screen's: it still gets each uncaught exception, and is put back at destroy. */
	private Thread.UncaughtExceptionHandler previousHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全屏显示，隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);

		// initView runs first because the lines below use cameraView and the picture callback uses
		// the other views.
		initView();

		// Resolves to the external storage root followed by "/suPeiBao/picture/".
		folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/suPeiBao" + CUSTOMECAMERA_PHOTO_PATH);
		cameraView.setImageSaveFile(folder);
		// Defaults to 1 when the caller passes no limit.
		max_tacke_photo = getIntent().getIntExtra(MAX_TAKEPHOTO, 1);
		cameraView.setOnTakePictureInfo(new CustomCameraView.OnTakePictureInfo() {
			
			@Override
			public void onTakePictureInofo(boolean _success, File _file) {
				// When SheetScanner reports the CPU supported, sharpness is decided by
				// FuzzyDetector on the saved file; otherwise the success flag passed by the camera
				// view is used as the sharpness result.
				if(new SheetScanner().currentCPUSupport()){
					LogUtils.d("模糊", "支持");
                    photo_file = _file;
                    // photo_file is set first because startPreImageView decodes it.
                    boolean isSharp = FuzzyDetector.fuzzyDetector(photo_file.toString(), 1);
                    VibratorUtil.Vibrate(CameraActivity.this, 100L);
                    photoInfo = new PhotoInfo(isSharp, photo_file.toString());
                    startPreImageView();
                    // A blurry shot is still previewed and held as photoInfo; the dialog only
                    // offers to retake it.
                    if(!isSharp){
                    	showDialog();
                    }
				}else{
					//不支持识别检测，则只默认依赖camera相机生成的检测结果
					VibratorUtil.Vibrate(CameraActivity.this, 100L);
					photo_file = _file;
					photoInfo = new PhotoInfo(_success, photo_file.toString());
					startPreImageView();
					if(!_success){
						showDialog();
					}
				}
				// Shown after any shot so the user can finish; rephotograph hides it again when
				// nothing is kept.
				btn_finish.setVisibility(View.VISIBLE);
			}
		});
		// An unknown problem is handed on, so the app still ends and restarts instead of hanging
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
	}

	@Override
	protected void onDestroy() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		super.onDestroy();
	}

	/**
	 * 控件点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shanguangdeng:
			// The flag, the icon and the camera flash are switched together.
			if (isFlashOn) {
				isFlashOn = false;
				btn_flash.setImageResource(R.drawable.btn_flash_off);
				cameraView.setFlashOn(isFlashOn);
			} else {
				isFlashOn = true;
				btn_flash.setImageResource(R.drawable.btn_flash_on);
				cameraView.setFlashOn(isFlashOn);
			}
			break;
		case R.id.btn_cancel://取消拍摄照片
			// Cancel returns whatever is already kept; a shot in preview is not added.
			selectImagesFinish();
			break;
		case R.id.btn_album://进入相册选择已有照片
            Intent itJumpToAlbum = new Intent(CameraActivity.this, AlbumActivity.class);
            // Only kept photos are counted; the album button is hidden while a shot is in preview.
            itJumpToAlbum.putExtra("photo_finish",photoInfos.size());
            itJumpToAlbum.putExtra(MAX_TAKEPHOTO, max_tacke_photo);
            startActivityForResult(itJumpToAlbum,REQUEST_ALBUM);
			break;
		case R.id.btn_rephotograph://重新拍摄照片
			rephotograph();
			break;

		case R.id.btn_showcamera://拍摄照片
			// Blocks at the limit: with a limit of 10, a tap after 10 kept photos shows the notice
			// instead of shooting.
			if (photoInfos.size() >= max_tacke_photo) {
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			 	 builder.setMessage("\n          每类资料最多提交10张"); 
			  	 builder.setCancelable(false); 
				 builder.setPositiveButton("我知道了", null); 
				 builder.create(); 
				 builder.show();
			}else{
				cameraView.takePicture();
			}
			break;
		case R.id.btn_next_pic://拍摄下一张照片
			// contains uses equals, so tapping next on the same photoInfo never adds it twice.
			if(!photoInfos.contains(photoInfo)){
				photoInfos.add(photoInfo);
			}
			// From here on the cancel button stays hidden; nothing in this class shows it again.
			btn_cancel.setVisibility(View.GONE);
			stopPreImageView();
            btn_finish.setText("完成(" + photoInfos.size() + ")");
			break;
		case R.id.tv_finish://保存选择照片信息并结束功能
			// Finish also keeps the shot in preview, unless rephotograph has cleared photoInfo.
			if(photoInfo != null){
				if(!photoInfos.contains(photoInfo)){
					photoInfos.add(photoInfo);
				}
			}
			selectImagesFinish();
			break;
		}
	}

	/**
	 * 重新拍摄照片
	 */
	private void rephotograph(){
		stopPreImageView();
		// The finish button is hidden only when no photo is kept yet.
		if(photoInfos.size() == 0){
			btn_finish.setVisibility(View.GONE);
		}
        // Clearing photoInfo keeps finish from adding the discarded shot.
        photoInfo = null;
		
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album screen's finish result is handled; any other result, such as backing out
		// of the album, leaves this screen open.
		if(requestCode == REQUEST_ALBUM && resultCode == RESULT_ALBUM){
			if (data != null) {
	            String[] result_album = data.getStringArrayExtra("RESULT_ALBUM");

	            for (int i = 0; i < result_album.length; i++) {
	                // Each picked path is checked with FuzzyDetector (second argument 6 here, 1
	                // for camera shots) and appended with no blur dialog.
	                photoInfos.add(new PhotoInfo(FuzzyDetector.fuzzyDetector(result_album[i], 6), result_album[i]));
	            }
				// Closes right away, returning camera and album photos together.
				selectImagesFinish();
				
			}
		}
		
	}
	/**
	 * 文件选择成功
	 */
	private void selectImagesFinish(){
		Intent intent = new Intent();
		// With photos, returns code 1 and the list under "images"; otherwise returns code 2 with
		// no data.
		if(photoInfos != null && photoInfos.size()>0){
			intent.putExtra("images", photoInfos);
			setResult(RESULT_CODE_SELECT_IMAGE,intent);
		}else{
			setResult(RESULT_CODE_NO_SELECT_IMAGE);
		}
		finish();
	}


	@Override
	public void onBackPressed() {
		// Back returns the kept photos the same way as cancel.
		selectImagesFinish();
	}

	/**动态加载图片**/
	public Bitmap getLoacalBitmap(String url)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// BitmapFactory treats an inSampleSize of 1 or less as 1, so the file is decoded at full
		// size; decodeFile returns null when the file cannot be decoded.
		opts.inSampleSize = 0;
		return BitmapFactory.decodeFile(url,opts); // 把文件解码为Bitmap图片  

	}

	/**
	 * 拍摄照片成功后，预览开始
	 */
	public void startPreImageView(){
		// Hides the shoot, album and flash buttons so the shot must be kept or retaken first;
		// stopPreImageView reverses each change.
		iv_preImg.setImageBitmap(getLoacalBitmap(photo_file.toString()));
		iv_preImg.setVisibility(View.VISIBLE);
		btn_next_pic.setVisibility(View.VISIBLE);
		btn_rephotograph.setVisibility(View.VISIBLE);//重新拍摄可见
		btn_paizhao.setVisibility(View.GONE);//相机按钮、相册按钮、闪光灯按钮不可见
		btn_album.setVisibility(View.GONE);
		btn_flash.setVisibility(View.GONE);
	}
	/**
	 * 拍摄照片成功后，预览关闭
	 */
	public void stopPreImageView(){
		iv_preImg.setVisibility(View.GONE);
		btn_next_pic.setVisibility(View.GONE);
		btn_rephotograph.setVisibility(View.GONE);//重新拍摄不可见
		btn_paizhao.setVisibility(View.VISIBLE);//拍摄按钮、相册按钮、闪光灯按钮可见
		btn_album.setVisibility(View.VISIBLE);
		btn_flash.setVisibility(View.VISIBLE);
	}

    private void showDialog() {
        CustomDialog dialog = new CustomDialog(CameraActivity.this);
        dialog.setMessage("图片有些模糊，可能会影响赔付结果，建议重新拍照");
        // Retake discards the shot through rephotograph; the other button leaves it as photoInfo.
        dialog.setMakeSureButton("重新拍照", new CustomDialog.OnClickListener() {

            @Override
            public void onClickListener() {
                rephotograph();
            }
        });
        dialog.setCancelButton("我不在乎", null);
        // Touching outside does not close it, so one of the two buttons must be chosen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

	/**初始化控件**/
	private void initView(){
		cameraView = (CustomCameraView) findViewById(R.id.cc_camera);
		btn_paizhao = (ImageView) findViewById(R.id.btn_showcamera);
		btn_flash = (ImageView) findViewById(R.id.btn_shanguangdeng);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		btn_album = (ImageView) findViewById(R.id.btn_album);
		btn_finish = (TextView) findViewById(R.id.tv_finish);
		iv_preImg = (ImageView) findViewById(R.id.iv_preImg);
		btn_next_pic = (TextView)findViewById(R.id.btn_next_pic);
		btn_rephotograph = (TextView)findViewById(R.id.btn_rephotograph);

		// All seven buttons route to onClick, which dispatches on the view id.
		btn_next_pic.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_rephotograph.setOnClickListener(this);
		btn_paizhao.setOnClickListener(this);
		btn_flash.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_album.setOnClickListener(this);

	}
}
