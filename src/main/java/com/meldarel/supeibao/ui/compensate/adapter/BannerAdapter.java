/*
 * Banner adapter that reports Integer.MAX_VALUE items when data is non-empty, so the list scrolls
 * on as if without end. Every position maps back to a banner by position modulo data.size(), and
 * clicks report that real index.
 */
package com.meldarel.supeibao.ui.compensate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.Banner;
import com.meldarel.supeibao.net.ImageLoadHelper;

import java.util.List;

/**
 * 首页轮播图的adapter,无限循环;点击回调的是真实的下标
 */
public class BannerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Banner> data;
	private OnItemClickListener onItemClickListener;

	public BannerAdapter(Context context, List<Banner> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		// Zero for empty data keeps the modulo in getView from dividing by zero.
		return data.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_banner, parent, false);
		}
		// With 3 banners, position 7 shows and reports banner 7 % 3 = 1.
		final int realPosition = position % data.size();
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageLoadHelper.getImageLoader().displayImage(data.get(realPosition).img, img,
				ImageLoadHelper.createCustomImageOptions(R.drawable.banner_default));
		// The listener is read at click time and rebound on every bind, so a recycled view reports
		// its current banner.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(realPosition);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
