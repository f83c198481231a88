/*
 * Lets the user pick images from the device's media store to add to those already taken on the
 * camera screen, then hands the chosen paths back. onCreate reads the taken and allowed counts. A
 * worker thread then queries jpeg and png images, groups them by parent folder and picks the
 * folder holding the most images. When the scan ends, mHandler on the main thread fills the grid
 * from that folder and builds the folder popup. Choosing a folder there calls selected(), which
 * rebuilds the grid the same way, and the title-bar finish text returns the latest accepted
 * selection as a string array under "RESULT_ALBUM" with CameraActivity.RESULT_ALBUM.
 */
package com.meldarel.supeibao.ui.compensate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.ImageFloder;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.ui.compensate.adapter.AlbumAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AlbumActivity extends BaseActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {
	
    // 存储文件夹中的图片数量
    private int mPicsSize;
    // 图片数量最多的文件夹
    private File mImgDir;
    // 所有的图片
    private List<String> mImgs;

    /**
     * Filled by data2View and again by each selected() call; every fill replaces the adapter.
     */
    private GridView mGirdView;
    /**
     * Rebuilt for every folder shown, with the folder path, its file names and max_album_number;
     * its selection callback is the only place imagesFilePath changes.
     */
    private AlbumAdapter mAdapter;
    // 临时的辅助类，用于防止同一个文件夹的多次扫描
    private HashSet<String> mDirPaths = new HashSet<String>();

    // 扫描拿到所有的图片文件夹
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    /**
     * Bottom bar; tapping it opens the folder popup just below it (see initEvent).
     */
    private RelativeLayout mBottomLy;
    /**
     * Shows the name of the folder picked in selected(); data2View leaves it unchanged.
     */
    private TextView mChooseDir;
    /**
     * Screen height in pixels, read in onCreate; the folder popup takes 70% of it, so 1920 becomes
     * 1344.
     */
    private int mScreenHeight;

    /**
     * Created only once the scan finishes, so it is null before then, and stays null when storage
     * was not mounted; the bottom-bar click checks for that.
     */
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Shown when the scan starts and dismissed by mHandler.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Sum of matching files over the distinct folders scanned; written by the worker thread.
     */
    int totalCount = 0;
    /**
     * Not part of this screen's layout: it is inflated from item_right_text and handed to the
     * title bar, with empty text until at least one image is picked.
     */
    private TextView tv_finish;
    /**
     * Paths last accepted from the adapter; sent back as an array on the finish tap, and empty if
     * nothing was accepted.
     */
    private ArrayList<String> imagesFilePath = new ArrayList<String>();
    /**
     * Total allowed, from the MAX_TAKEPHOTO extra (0 if absent).
     */
    private int max_take_photo;
    /**
     * How many can still be picked here; passed to every adapter.
     */
    private int max_album_number;
    /**
     * Photos already taken on the camera screen, from the "photo_finish" extra (0 if absent).
     */
    private int photo_finish;
    private TextView tv_reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setTitle("相册");
        tv_reminder = (TextView) findViewById(R.id.tv_reminder);
        
        photo_finish = getIntent().getIntExtra("photo_finish",0);
        max_take_photo = getIntent().getIntExtra(CameraActivity.MAX_TAKEPHOTO, 0);
        max_album_number = max_take_photo - photo_finish;

        // With a limit of 10 and 3 photos already taken, the remaining count is 7, so the text
        // reads "saved 3, can pick 7". The "saved" figure is always MAX_IMAGE_COUNT minus the remaining count,
        // not max_take_photo minus it.
        tv_reminder.setText("已保存" + (SheetController.MAX_IMAGE_COUNT - max_album_number) + "张,还可以从相册选择" + max_album_number + "张");
        
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        // initView runs before getImages because the scan's completion handler fills mGirdView and
        // builds the popup from mScreenHeight set above; initEvent then wires the bottom bar,
        // whose click does nothing until the popup exists.
        initView();
        getImages();
        initEvent();

    }

    /**
     * 为View绑定数据
     */
    private void data2View()
    {
        // mImgDir stays null when no scanned folder held a matching file; the grid then stays
        // empty and only a toast is shown.
        if (mImgDir == null)
        {
            Toast.makeText(getApplicationContext(), "没有扫描到图片", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Only .jpg/.png/.jpeg names are listed, as in selected().
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                filename = filename.toLowerCase();
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        /**
         * 文件夹的路径和图片的路径分开保存
         */
        mAdapter = new AlbumAdapter(getApplicationContext(), mImgs,
                R.layout.item_album, mImgDir.getAbsolutePath(),max_album_number,new AlbumAdapter.OnPictureClickedListener() {
            @Override
            public void OnPictureChecked(ArrayList<String> mSelectedImage) {
                // A selection is accepted only while it plus the photos already taken fits the
                // limit: with a limit of 10 and 3 taken, 7 is kept but 8 (11 > 10) is ignored, so
                // imagesFilePath and the finish text keep their previous state.
                if (mSelectedImage.size() + photo_finish > max_take_photo) {
                    return;
                }else{
                    imagesFilePath = mSelectedImage;
                    // Clearing the text when the selection becomes empty leaves the title bar with
                    // no visible count.
                    if (mSelectedImage.size() != 0) {
                        tv_finish.setText("完成(" + mSelectedImage.size() + ")");
                    }else{
                    	tv_finish.setText("");
                    }
                }
            }
			@Override
			public void OnMaxPicNumberClick() {
				// Called by the adapter when the limit is hit; shows the fixed notice dialog.
				AlbumActivity.this.AlertDialogShow();
			}
        });
        mGirdView.setAdapter(mAdapter);
    }


    //点击底部按钮弹出PopupWindow
    private void initListDirPopupWindw()
    {
        // Width fills the screen and height is 70% of mScreenHeight; mImageFloders is complete by
        // now because this runs only after the scan thread has sent its message.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.dialog_album_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Undoes the 0.3 dimming set by the bottom-bar click, however the popup closes,
                // including the dismiss in selected().
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // Folder picks call back into selected().
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 用于扫描手机中的所有图片
     */
    private void getImages()
    {

        // Without mounted external storage no scan runs, no progress dialog appears and mHandler
        // is never sent, so the grid and popup are never built.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // Runs the media-store query off the main thread; the fields it fills are read by
        // data2View and initListDirPopupWindw only after mHandler receives the completion message.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = AlbumActivity.this.getContentResolver();

                // 只查询jpeg和png的照片，按修改时间排序
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                Log.e("TAG", mCursor.getCount() + "");
                // Rows come in ascending modified-time order (no direction is given), so each
                // folder's first image path is its earliest-modified row.
                while (mCursor.moveToNext())
                {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    Log.e("TAG", path);
                    // 拿到第一张图片的路径
                    if (firstImage == null)
                        firstImage = path;
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path without a parent cannot be grouped, so it is skipped.
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath))
                    {
                        // Only the first row of a folder creates its entry; later rows of that
                        // folder are skipped, so each folder is counted once.
                        continue;
                    } else
                    {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // File.list() returns null when the path is not a readable directory; such a
                    // folder is skipped, though its path stays in mDirPaths.
                    if (parentFile.list() == null)
                        continue;
                    // The count comes from the directory listing, not the query, so it covers
                    // every file with a matching suffix; the query only decides which folders are
                    // visited.
                    int picSize = parentFile.list(new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String filename)
                        {
                            // The suffix check ignores case, so ".JPG" and ".PNG" count too.
                            filename = filename.toLowerCase();
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }).length;

                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // Strictly greater keeps the first folder on a tie: counts 5, 12, 12 leave
                    // mImgDir at the first 12-image folder.
                    if (picSize > mPicsSize)
                    {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                mCursor.close();

                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
     * may touch views; it ignores msg.what and reacts to any message.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The dialog is dismissed first, then data2View fills the grid before the popup is
            // built from mImageFloders.
            mProgressDialog.dismiss();
            // 为View绑定数据
            data2View();
            // 初始化展示文件夹的popupWindw
            initListDirPopupWindw();
        }
    };

    /**
     * 初始化控件
     */
    private void initView()
    {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        tv_finish = (TextView) LayoutInflater.from(this).inflate(R.layout.item_right_text, null).findViewById(R.id.tv_send);
        tv_finish.setText("");
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection still returns, with an empty array.
                String[] imagesFilename = imagesFilePath.toArray(new String[]{});
                Intent result_album = new Intent();
                result_album.putExtra("RESULT_ALBUM", imagesFilename);
                // CameraActivity accepts the album result only with this code, for its
                // REQUEST_ALBUM request.
                setResult(CameraActivity.RESULT_ALBUM, result_album);
                AlbumActivity.this.finish();
            }
        });
        addTitleRightView(tv_finish);
    }

    private void initEvent()
    {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // 图片扫描未完成或未进行时，弹窗尚未创建
                if (mListImageDirPopupWindow == null)
                    return;
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                // Drops down right below the bottom bar with no offset.
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window is dimmed to 30% opacity until the popup's dismiss listener restores
                // it.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

    }

    @Override
    public void selected(ImageFloder floder)
    {

        // Called by the popup on a folder pick; replaces mImgDir and mImgs so the grid lists only
        // that folder's jpg, png and jpeg files.
        mImgDir = new File(floder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                filename = filename.toLowerCase();
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        }));
        /**
         * 文件夹的路径和图片的路径分开保存
         */
        mAdapter = new AlbumAdapter(getApplicationContext(), mImgs,
                R.layout.item_album, mImgDir.getAbsolutePath(),max_album_number,new AlbumAdapter.OnPictureClickedListener() {
            @Override
            public void OnPictureChecked(ArrayList<String> mSelectedImage) {
                if (mSelectedImage.size() + photo_finish > max_take_photo) {
                    return;
                }else{
                    imagesFilePath = mSelectedImage;
                    if (mSelectedImage.size() != 0) {
                        tv_finish.setText("完成(" + mSelectedImage.size() + ")");
                    }else{
                    	tv_finish.setText("");
                    }
                }
            }
            
            /*
			 * 当每类资料图片最多提交10张时的操作
			 */
			@Override
			public void OnMaxPicNumberClick() {
				AlbumActivity.this.AlertDialogShow();
			}
        });
        // The new adapter replaces the previous folder's grid; imagesFilePath keeps its last
        // accepted list until the new adapter reports a change.
        mGirdView.setAdapter(mAdapter);
        mChooseDir.setText(floder.getName());
        // Dismissing fires the popup's dismiss listener, which restores window brightness.
        mListImageDirPopupWindow.dismiss();

    }
    /**
     * Non-cancellable notice with one button that only closes it; the text is fixed and does not
     * use max_take_photo.
     */
    public void AlertDialogShow(){//dialog弹出 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	 	 builder.setMessage("\n          每类资料最多提交10张"); 
	  	 builder.setCancelable(false); 
		 builder.setPositiveButton("我知道了", null); 
		 builder.create(); 
		 builder.show();
  } 

}
