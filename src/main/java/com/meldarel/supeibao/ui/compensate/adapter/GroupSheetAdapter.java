/*
 * Shows claim sheet images grouped by category: each row of the outer list is one category with a
 * title and an AutoGridView of that category's images. Every time a row is bound it builds a fresh
 * ChildSheetAdapter from the row's image list and a workflow-dependent "add" tile. The child
 * adapter shows upload-failed and blur icons and loads each thumbnail through the universal image
 * loader. For local files it first writes a downsampled "_sample.jpg" copy beside the original.
 * Taps on images and on the add tile go to the shared SheetHanldeListener along with the row
 * index.
 */
package com.meldarel.supeibao.ui.compensate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetImage;
import com.meldarel.supeibao.bean.SheetImageByCategory;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.utils.ImageLoaderUtil;
import com.meldarel.supeibao.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.framework.widget.AutoGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupSheetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * One entry per category row; the caller's list is kept by reference, so changes to it show up
     * only after a rebind.
     */
    private List<SheetImageByCategory> data;
    private Context context;
    /**
     * Passed to SheetImageByCategory.canAdd on each bind to decide whether the row's grid ends
     * with an add tile.
     */
    private int workflowStatus;
    /**
     * Starts as black but is replaced in the constructor by the label2Black resource color, which
     * rows without problems use.
     */
    private int categoryNameTextColor = Color.BLACK;

    /**
     * Shared by every child adapter; it may be null, and each click handler checks for that before
     * calling it.
     */
    private SheetHanldeListener sheetHanldeListener;

    public void setSheetHanldeListener(SheetHanldeListener sheetHanldeListener) {
        this.sheetHanldeListener = sheetHanldeListener;
    }

    public GroupSheetAdapter(Context context, List<SheetImageByCategory> data,
                             int workflowStatus) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.workflowStatus = workflowStatus;
        this.data = data;
        categoryNameTextColor = context.getResources().getColor(R.color.label2Black);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_compensate_status_category_name, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_categoryIndicator = (ImageView) convertView.findViewById(R.id.iv_categoryIndicator);
            viewHolder.tv_categoryName = (TextView) convertView.findViewById(R.id.tv_categoryName);
            viewHolder.gv_imageList = (AutoGridView) convertView.findViewById(R.id.gv_imageList);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SheetImageByCategory itemData = data.get(position);
        // Rows with a problem get red text and a red dot; the else branch restores both, because a
        // recycled row may still carry the red state.
        if (itemData.hasProblem) {
            viewHolder.tv_categoryName.setTextColor(Color.RED);
            viewHolder.iv_categoryIndicator.setImageResource(R.drawable.shape_red_circle);

        } else {
            viewHolder.tv_categoryName.setTextColor(categoryNameTextColor);
            viewHolder.iv_categoryIndicator.setImageResource(R.drawable.icon_compensate_sheet_category);
        }
        // Required categories get the "(必选项)" suffix added to their name.
        if (itemData.isChoose) {
            viewHolder.tv_categoryName.setText(itemData.categoryName+"(必选项)");
        } else {
            viewHolder.tv_categoryName.setText(itemData.categoryName);
        }

        // A new child adapter is made on every bind, and the row position is stored as its
        // groupPosition so listener callbacks can tell which category was tapped.
        ChildSheetAdapter childSheetAdapter = new ChildSheetAdapter(context, position);
        childSheetAdapter.setData(itemData.sheetsImage, itemData.canAdd(workflowStatus));
        viewHolder.gv_imageList.setAdapter(childSheetAdapter);
        return convertView;
    }

    //根据文件全名取得文件所在目录和文件名
    private String[] getFileName(String fileFullPath) {
        int start = fileFullPath.lastIndexOf("/") + 1;
        String path = fileFullPath.substring(0, start);
        String name = fileFullPath.substring(start);
        return new String[]{path, name};
    }


    //生成图片的缩略图
    private void creatSamplePic(String url) {
        String[] pic = getFileName(url.replace(".jpg", "_sample.jpg"));
        File dir = new File(pic[0]);
        // An existing sample file is reused as is; a failed one is deleted, so it is made again.
        if (!new File(dir, pic[1]).exists()) { //如果不存在就创建一个
            File pictureSampleFile = new File(dir, pic[1]);  //存放小图片的文件
            BufferedOutputStream bosSample = null;
            try {
                FileOutputStream fosSample = new FileOutputStream(pictureSampleFile);
                bosSample = new BufferedOutputStream(fosSample);
                // Decodes at roughly a quarter of the screen width in both directions, for example
                // 270×270 on a 1080-pixel-wide screen, and then re-encodes the result as JPEG at
                // quality 80.
                Bitmap bmSample = ImageLoaderUtil.getInstance().decodeSampledBitmapFromFile(url, context.getResources().getDisplayMetrics().widthPixels / 4, context.getResources().getDisplayMetrics().widthPixels / 4);
                bmSample.compress(Bitmap.CompressFormat.JPEG, 80, bosSample);
                bosSample.flush();
                bosSample.close();
                bmSample.recycle();
            } catch (Exception e) {
                LogUtils.debug("生成缩略图发生错误" + e.toString());
                // 关闭并删掉没写完的缩略图，下次重新生成
                try {
                    if (bosSample != null)
                        bosSample.close();
                } catch (IOException ignored) {
                }
                pictureSampleFile.delete();
            }
        }

    }

    /**
     * Row views cached in the convertView tag so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView iv_categoryIndicator;
        AutoGridView gv_imageList;
        TextView tv_categoryName;
    }

    /**
     * Cached views for an image cell: the thumbnail, the status icon and the loading spinner.
     */
    static class ChildViewHolder {
        ImageView img, iv_uploadFaildIcon;
        ProgressBar pb;
    }

    public interface SheetHanldeListener {
        /**
         * Receives the child adapter itself, whose setData can refill that grid, plus the row
         * index.
         */
        void onAddSheetClick(int groupPosition, ChildSheetAdapter adapter);

        /**
         * position is the cell index in the child adapter's list, which ends with the add tile
         * when one is shown.
         */
        void onShowSheetClick(ChildSheetAdapter childSheetAdapter, int groupPosition, int position);
    }

    /**
     * Inner rather than static so it can reach the outer listener and creatSamplePic.
     */
    public class ChildSheetAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Owned by this adapter; setData fills it by copying the elements of the list it is given.
         */
        private ArrayList<SheetImage> data = new ArrayList<SheetImage>();
        private DisplayImageOptions options;
        private int groupPosition = -1;
        private boolean showAddButton = false;

        public ChildSheetAdapter(Context context, int groupPosition) {
            this.mInflater = LayoutInflater.from(context);
            this.groupPosition = groupPosition;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pictures_no)
                    .showImageForEmptyUri(R.drawable.pictures_no)
                    .showImageOnFail(R.drawable.pictures_no)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                            //exif 可以做免费的角度修正
                    .considerExifParams(true)
                    .build();
        }


        /**
         * Replaces the contents with the given images and, if canAddImage is true, appends one
         * TYPE_ADD placeholder, so the add tile is always the last cell.
         */
        public void setData(ArrayList<SheetImage> data, boolean canAddImage) {
            if (this.data.size() > 0) {
                this.data.clear();
            }
            this.data.addAll(data);
            if (canAddImage) {
                SheetImage sheetImage = new SheetImage();
                sheetImage.type = SheetImage.TYPE_ADD;
                this.data.add(sheetImage);
            }
            notifyDataSetChanged();
        }

        public int getGroupPosition() {
            return groupPosition;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds either the add tile or an image cell depending on the item type; for any
            // other type, convertView is returned unchanged.
            SheetImage sheetImage = data.get(position);
            if (sheetImage.type == SheetImage.TYPE_ADD) {
                // getItemViewType gives the add tile its own type, so a recycled view here is
                // always an add layout and needs no holder.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_add_image, null);
                }
                // Reset on every bind so the callback carries this adapter's current
                // groupPosition.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheetHanldeListener != null) {
                            sheetHanldeListener.onAddSheetClick(getGroupPosition(), ChildSheetAdapter.this);
                        }
                    }
                });


            } else if (sheetImage.type == SheetImage.TYPE_IMAGE) {
                ChildViewHolder childViewHolder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_compensate_status_image, null);
                    childViewHolder = new ChildViewHolder();
                    childViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                    childViewHolder.iv_uploadFaildIcon = (ImageView) convertView.findViewById(R.id.iv_uploadFaildIcon);
                    childViewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                    convertView.setTag(childViewHolder);
                    // This listener is replaced by the one set below during the same bind, so
                    // image taps reach onShowSheetClick.
                    childViewHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sheetHanldeListener != null) {
                                sheetHanldeListener.onAddSheetClick(getGroupPosition(), ChildSheetAdapter.this);
                            }
                        }
                    });
                } else {
                    childViewHolder = (ChildViewHolder) convertView.getTag();
                }
                // Status icon: hidden once uploaded; otherwise it shows the failed icon, is hidden
                // for a sharp image, and shows the blur icon for an unsharp one.
                if (sheetImage.hasUpload()) {
                    childViewHolder.iv_uploadFaildIcon.setVisibility(View.GONE);
                } else {
                    if (sheetImage.uploadStatus == SheetImage.UPLOAD_FAILD) {
                        //上传失败
                        childViewHolder.iv_uploadFaildIcon.setVisibility(View.VISIBLE);
                        childViewHolder.iv_uploadFaildIcon.setImageResource(R.drawable.icon_upload_faild);
                    } else if (sheetImage.getIsSharp()) {
                        //图片清晰，不显示图标
                        childViewHolder.iv_uploadFaildIcon.setVisibility(View.GONE);
                    } else {
                        //显示模糊图标
                        childViewHolder.iv_uploadFaildIcon.setImageResource(R.drawable.icon_upload_blur);
                        childViewHolder.iv_uploadFaildIcon.setVisibility(View.VISIBLE);
                    }
                }
                ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
                String imgUrl = "";
                //判断本地路径
                if (!TextUtils.isEmpty(sheetImage.localFullFileName)) {
                    imgUrl = ImageLoadHelper.packSDCardFileName(sheetImage.localFullFileName.replace(".jpg", "_sample.jpg"));
                    // Runs before displayImage, so the sample file already exists on disk when the
                    // loader reads it.
                    creatSamplePic(sheetImage.localFullFileName);
                } else if (!TextUtils.isEmpty(sheetImage.img_small)) {
                    imgUrl = sheetImage.img_small;
                }
                // Copied into a final variable so the loader callbacks can reach this cell's
                // spinner.
                final ChildViewHolder _childViewHolder = childViewHolder;
                // The spinner is shown when loading starts and hidden on success, failure or
                // cancellation.
                imageLoader.displayImage(imgUrl, childViewHolder.img, ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        _childViewHolder.pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        _childViewHolder.pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        _childViewHolder.pb.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        _childViewHolder.pb.setVisibility(View.GONE);
                    }
                });

                // position is captured as final, so each tap reports the index this cell was bound
                // with.
                childViewHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheetHanldeListener != null) {
                            sheetHanldeListener.onShowSheetClick(ChildSheetAdapter.this, groupPosition, position);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: the add tile and the image cell, which keeps recycled views of one type
            // from being used for the other.
            return 2;//返回当前的类型包涵2种不同的view布局的视图
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the add tile; every other item, including TYPE_IMAGE, maps to 1.
            return data.get(position).type == SheetImage.TYPE_ADD ? 0 : 1;//1的不同 代表了上面的2个不同的视图的布局
        }
    }

}
