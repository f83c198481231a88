/*
 * Grid adapter for one album folder that keeps its own selection. Each tile's full path is dirPath
 * plus "/" plus the file name, and a click toggles that path in selected. Adding is refused once
 * maxNumber paths are chosen, and OnMaxPicNumberClick is called instead. Any real change redraws
 * the grid and hands the listener a copy of the selection in pick order.
 */
package com.meldarel.supeibao.ui.compensate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.net.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中一个文件夹的图片网格，点击图片选中或取消选中，最多选中maxNumber张
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnPictureClickedListener {
        /**
         * 选中的图片改变了，参数为选中图片的全路径
         */
        void OnPictureChecked(ArrayList<String> selected);

        /**
         * 已经选满了还要再选
         */
        void OnMaxPicNumberClick();
    }

    private LayoutInflater mInflater;
    private List<String> fileNames;
    private int itemLayoutId;
    private String dirPath;
    private int maxNumber;
    private OnPictureClickedListener listener;
    /**
     * 选中图片的全路径
     */
    private ArrayList<String> selected = new ArrayList<String>();

    public AlbumAdapter(Context context, List<String> fileNames, int itemLayoutId, String dirPath,
                        int maxNumber, OnPictureClickedListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.fileNames = fileNames;
        this.itemLayoutId = itemLayoutId;
        this.dirPath = dirPath;
        this.maxNumber = maxNumber;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(itemLayoutId, parent, false);
        }
        final String path = dirPath + "/" + fileNames.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
        ImageView select = (ImageView) convertView.findViewById(R.id.id_item_select);
        ImageLoadHelper.getImageLoader().displayImage(ImageLoadHelper.packSDCardFileName(path), image,
                ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no));
        // Selection is re-evaluated on every bind, since convertView may still show another tile's
        // state.
        if (selected.contains(path)) {
            select.setImageResource(R.drawable.pictures_selected);
            image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            select.setImageResource(R.drawable.picture_unselected);
            image.clearColorFilter();
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNumber) {
                    listener.OnMaxPicNumberClick();
                    return;
                } else {
                    selected.add(path);
                }
                notifyDataSetChanged();
                // A copy is passed, so the listener cannot alter the adapter's selection.
                listener.OnPictureChecked(new ArrayList<String>(selected));
            }
        };
        // A new listener is set on each bind, so it captures this tile's path and replaces the one
        // from the recycled view.
        convertView.setOnClickListener(click);
        // The check mark is a button of its own, which would take the clicks on it.
        select.setOnClickListener(click);
        return convertView;
    }
}
