/*
 * Each row inflates item_compensate_status_note and shows only the note's introduce field. Count,
 * items and ids all come straight from the held list.
 */
package com.meldarel.supeibao.ui.compensate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetDetail;

import java.util.ArrayList;

/**
 * 案件说明(问题描述)列表的adapter;列表按引用保存,调用者就地修改后通知刷新
 */
public class SheetNoteMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<SheetDetail.Note> data;

	public SheetNoteMessageAdapter(Context context, ArrayList<SheetDetail.Note> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when notes are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and the text is set on every call, so no stale note remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_compensate_status_note, parent, false);
		}
		TextView tv_note = (TextView) convertView.findViewById(R.id.tv_note);
		tv_note.setText(data.get(position).introduce);
		return convertView;
	}
}
