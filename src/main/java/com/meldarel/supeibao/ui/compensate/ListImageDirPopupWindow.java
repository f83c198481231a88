/*
 * Popup listing image folders: the constructor binds the caller's contentView, finds its ListView
 * id_list_dir and fills it with a DirAdapter over datas. A tapped row's ImageFloder goes to the
 * listener, which may be set later. Thumbnails load through the shared image loader from each
 * folder's first picture.
 */
package com.meldarel.supeibao.ui.compensate;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.ImageFloder;
import com.meldarel.supeibao.net.ImageLoadHelper;

import java.util.List;

/**
 * 相册的文件夹选择弹窗：每行显示文件夹的第一张图片、名称和图片数量，点击一行即选中该文件夹
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected onImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View contentView) {
		// The last argument makes the window focusable, so it takes key events and the back key
		// dismisses it.
		super(contentView, width, height, true);
		// With a background, a touch outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);

		ListView listDir = (ListView) contentView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new DirAdapter(LayoutInflater.from(contentView.getContext()), datas));
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is looked up at click time, so it may be set after construction;
				// the window stays open after a selection.
				if (onImageDirSelected != null) {
					onImageDirSelected.selected(datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
		this.onImageDirSelected = onImageDirSelected;
	}

	private static class DirAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ImageFloder> datas;

		DirAdapter(LayoutInflater inflater, List<ImageFloder> datas) {
			this.inflater = inflater;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field below is rewritten on each call, so a reused row
			// never shows an earlier folder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_album_dir, parent, false);
			}
			ImageFloder floder = datas.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			ImageLoadHelper.getImageLoader().displayImage(ImageLoadHelper.packSDCardFileName(floder.getFirstImagePath()),
					image, ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no));
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(floder.getName());
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(floder.getCount() + "张");
			return convertView;
		}
	}
}
