/*
 * Shows a claim's sheet images full screen in a swipeable pager, lets the user delete an image or
 * retake a blurry one, and hands the edited list back to the caller. onCreate builds one empty
 * page view per image from the intent's list. showImage loads the picture into the selected page
 * and decides which title-bar button is visible. Deletions and retakes move images from
 * sheetImages into deleteImages; a retake goes through CameraActivity and comes back in
 * onActivityResult. The close paths go through setFinish, which returns both lists.
 */
package com.meldarel.supeibao.ui.compensate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.PhotoInfo;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.controller.SheetController;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.ui.BaseActivity;
import com.meldarel.supeibao.utils.LogUtils;
import com.meldarel.supeibao.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.framework.log.LogPrinter;

import java.util.ArrayList;
import java.util.List;

public class SheetImagesDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {


    public static final int RESULT_REPHOTOGRAH = 14;
    /**
     * Request code for the camera opened on retake, matched in onActivityResult.
     */
    public static final int REPHOTOGRAPH = 13;
    private LayoutInflater mInflater;
    private ViewPager vp_imgs;
    private PageAdapter pageAdapter;
    private int currentItem = 0;
    private ArrayList<SheetImage> sheetImages = null;
    private ArrayList<SheetImage> resultSheetImages = null;
    private TextView btn_rephoto, btn_del;
    /**
     * One inflated page per image, index-aligned with sheetImages so a delete can remove both at
     * the same index; the retake path removes from sheetImages but leaves this list as it is.
     */
    List<View> pages = new ArrayList<View>();
    private ImageLoader imageLoader;
    public static final int RESULT_CODE_DELETE_or_REPHOROT = 1;
    /**
     * Images taken out by delete or retake, in order; the last entry is put back if a retake
     * returns no photo, and the whole list is returned to the caller.
     */
    private ArrayList<SheetImage> deleteImages = new ArrayList<SheetImage>();
    /**
     * Last page handled by onPageSelected; starting at -1 means the first selection always counts.
     */
    private int oldImagePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_image_detail);

        initView();
        Intent data = getIntent();
        // Expects the images under "sheetsImage" and the starting page under "selectIndex", which
        // defaults to 0.
        sheetImages = data.getParcelableArrayListExtra("sheetsImage");
        currentItem = data.getIntExtra("selectIndex", 0);
        if (sheetImages != null)
            for (SheetImage sheetImage : sheetImages) {
                // Pages start empty; the image is loaded only when the page is shown, in
                // showImage.
                View view = mInflater.inflate(R.layout.layout_bill_img_detail,
                        null);
                pages.add(view);
            }

        pageAdapter = new PageAdapter(pages);
        vp_imgs.setAdapter(pageAdapter);
        vp_imgs.setCurrentItem(currentItem);
        // Loaded by hand because the page listener is attached only on the next line, so the
        // setCurrentItem above does not reach onPageSelected.
        showImage(currentItem);
        vp_imgs.setOnPageChangeListener(this);
        setTitleView(currentItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rephotograph:
                // The image being retaken moves to deleteImages before the camera opens, so it can
                // be restored if no photo comes back.
                deleteImages.add(sheetImages.get(currentItem));
                sheetImages.remove(currentItem);
                Intent itJumpToCamera = new Intent(this,CameraActivity.class);
                int hasUploadSize=0;
                for(SheetImage sheetImage:sheetImages){
                    if (sheetImage.hasUpload()){
                        hasUploadSize++;
                    }
                }
                // Allowance is limit + uploaded - remaining, that is the limit minus images not
                // yet uploaded; with a limit of 9 and 5 images left, 2 of them uploaded, the
                // camera may take 6.
                itJumpToCamera.putExtra("MAX_TAKEPHOTO", SheetController.MAX_IMAGE_COUNT+hasUploadSize-sheetImages.size());
                startActivityForResult(itJumpToCamera, REPHOTOGRAPH);
                break;
            case R.id.btn_del:
                if (sheetImages.size() > 0) {
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.setMessage("您确定要删除吗？");
                    dialog.setMakeSureButton("确定", new CustomDialog.OnClickListener() {
                        @Override
                        public void onClickListener() {
                            // Whether the removed page was the last must be known before removal,
                            // since the size changes.
                            boolean isLast = false;
                            if (currentItem == sheetImages.size() - 1)
                                isLast = true;
                            deleteImages.add(sheetImages.get(currentItem));
                            sheetImages.remove(currentItem);
                            pages.remove(currentItem);
                            // Works with getItemPosition returning POSITION_NONE, so the pager
                            // drops its pages and rebuilds them from the shortened list.
                            pageAdapter.notifyDataSetChanged();
                            // Stepping back one keeps the viewer on the neighbour before the
                            // removed image; deleting the first image stays at 0, which now holds
                            // the next one.
                            if (currentItem > 0 && !isLast)
                                currentItem -= 1;
                            // Nothing left to show, so the result goes back to the caller at once.
                            if (sheetImages.size() == 0)
                                setFinish();
                            else {
                                // Deleting the last page leaves currentItem one past the end; with
                                // 3 images, deleting index 2 leaves currentItem 2 with size 2, so
                                // it becomes 1.
                                if (currentItem == sheetImages.size())
                                    currentItem = sheetImages.size() - 1;
                                vp_imgs.setCurrentItem(currentItem);
                                showImage(currentItem);
                                setTitleView(currentItem);
                            }
                        }
                    });
                    dialog.setCancelButton("取消", null);
                    dialog.show();
                } else UIUtils.toast("已经没有图片可以删除了");
                break;
        }
    }

    /**
     * Title reads one-based position over total, for example 2/5.
     */
    private void setTitleView(int currentPage) {
        if (sheetImages != null)
            setTitle((currentPage + 1) + "/" + sheetImages.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than the two handled below restores the image and keeps the viewer
        // open.
        if (requestCode == REPHOTOGRAPH) {
            // No new photo came back: the image taken out for the retake goes back in its place.
            if (resultCode != CameraActivity.RESULT_CODE_SELECT_IMAGE && !deleteImages.isEmpty())
                sheetImages.add(currentItem, deleteImages.remove(deleteImages.size() - 1));
            // New photos are appended at the end of the list, not at the retaken image's index,
            // and the screen then closes with the result.
            if (resultCode == CameraActivity.RESULT_CODE_SELECT_IMAGE) {
                // With no data the list is returned without the retaken image, which stays in
                // deleteImages.
                if (data == null) {
                    setFinish();
                } else {

                    ArrayList<SheetImage> newSheetImages=new ArrayList<SheetImage>();
                    ArrayList<PhotoInfo> photoInfos = (ArrayList<PhotoInfo>) data.getSerializableExtra("images");
                    for (PhotoInfo photoInfo : photoInfos){
                        SheetImage sheetImage=new SheetImage();
                        sheetImage.type=SheetImage.TYPE_IMAGE;
                        sheetImage.localFullFileName=photoInfo.localFullFileName;
                        sheetImage.setIsSharp(photoInfo.isSharp);
                        LogUtils.debug("devuser",photoInfo.localFullFileName+"   "+photoInfo.isSharp+"传过来的图片的信息");


                        sheetImages.add(sheetImage);
                    }
                    setFinish();
                }

            } else if (resultCode == CameraActivity.RESULT_CODE_NO_SELECT_IMAGE) {
                // The camera closed without a choice; the retaken image was already put back
                // above, so the original list is returned.
                setFinish();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // i:正在滑动的上一个
        // i2: 滑动位移
        // i+1:正在滑动的下一个
    }

    @Override
    public void onPageSelected(int i) {
        // Skips reloading when the pager reports the page that is already shown.
        if (oldImagePosition != i) {
            oldImagePosition = i;
            currentItem = i;
            setTitleView(i);
            showImage(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onBackPressed() {
        // Back, like the title back button, returns the current lists as a result rather than
        // cancelling.
        setFinish();
    }

    @Override
    public void onTitleBackPressed() {
        setFinish();
    }

    private void showImage(int position) {
        // The buttons depend on the image shown, so they are reset on each page change.
        selectAddDelOrPrephototButton(position);
        View view = pages.get(position);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar);

        SheetImage sheetImage = sheetImages.get(position);
        // A local file, when present, takes precedence over the remote URL in img.
        if (!TextUtils.isEmpty(sheetImage.localFullFileName))
            imageLoader.displayImage(ImageLoadHelper.packSDCardFileName(sheetImage.localFullFileName), img,
                    ImageLoadHelper.createCustomImageOptions(R.drawable.picture_detail_no),
                    new ImageLoadListener(progressBar));
        else {

            LogPrinter.debug("这个图片的URL:" + sheetImage.img);

            imageLoader.displayImage(sheetImage.img, img,
                    ImageLoadHelper.createCustomImageOptions(R.drawable.picture_detail_no),
                    new ImageLoadListener(progressBar));
        }
    }

    private void setFinish() {
        // The result code is the same for delete, retake and plain back; callers read both extras
        // to learn what changed.
        Intent result_rephotograh = new Intent();
        result_rephotograh.putParcelableArrayListExtra("sheetsImage",sheetImages);
        result_rephotograh.putParcelableArrayListExtra("deleteImages",
                deleteImages);
        setResult(RESULT_CODE_DELETE_or_REPHOROT, result_rephotograh);
        finish();
    }

    private void initView() {
        vp_imgs = (ViewPager) findViewById(R.id.vp_imgs);
        // The retake and delete buttons sit in the title bar and are shared by all pages, not
        // placed inside each page.
        View addView = LayoutInflater.from(this).inflate(R.layout.item_rephoto_del, null);
        addTitleRightView(addView);
        btn_rephoto = (TextView) addView.findViewById(R.id.btn_rephotograph);
        btn_del = (TextView) addView.findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        btn_rephoto.setOnClickListener(this);

        imageLoader = ImageLoadHelper.getImageLoader();

        mInflater = LayoutInflater.from(this);

    }

    /**
     * Blurry and not uploaded shows retake only; sharp and not uploaded shows delete only;
     * uploaded shows neither, so uploaded images cannot be changed here.
     */
    private void selectAddDelOrPrephototButton(int position) {
        if (!sheetImages.get(position).getIsSharp()&&!sheetImages.get(position).hasUpload()) {
            btn_rephoto.setVisibility(View.VISIBLE);
            btn_del.setVisibility(View.GONE);
        } else {
            if(!sheetImages.get(position).hasUpload()){
                btn_del.setVisibility(View.VISIBLE);
                btn_rephoto.setVisibility(View.GONE);
            }else {
                btn_del.setVisibility(View.GONE);
                btn_rephoto.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Serves the views of the shared pages list itself, so removing from that list and notifying
     * is how a page leaves the pager.
     */
    class PageAdapter extends PagerAdapter {


        private List<View> viewList;//view数组
        public PageAdapter(List<View> viewList) {
            super();
            this.viewList = viewList;
        }

        @Override
        //获取当前窗体界面数
        public int getCount() {
            return viewList.size();
        }
        @Override
        //判断当前视图是否是由对象生成
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is its own key, since instantiateItem returns the view.
            return arg0 == arg1;
        }
        @Override
        //使从ViewGroup中移除当前View
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The page itself, since a deletion shifts the positions of those after it.
            container.removeView((View) object);
        }

        @Override
        //Create the page for the given position.
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as gone on each notify, so the pager re-adds the views at their
            // new indexes.
            return POSITION_NONE;
        }
    }

    /**
     * Shows the page's spinner from the start of a load until success, failure or cancel.
     */
    private class ImageLoadListener implements ImageLoadingListener {
        private ProgressBar progressBar;

        public ImageLoadListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
