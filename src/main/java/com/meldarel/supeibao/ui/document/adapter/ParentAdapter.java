/*
 * Expandable list adapter whose top-level groups each have at most one child, and that child is a
 * freshly built inner ExpandableListView driven by ChildAdapter. The inner list is sized to show
 * every row without scrolling, all its groups are expanded and its group clicks are swallowed, so
 * it never collapses. Clicks on inner items report the outer index plus the inner group and child
 * indices. Both levels draw headers with the shared groupView.
 */
package com.meldarel.supeibao.ui.document.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.ParentEntity;

import java.util.ArrayList;

/**
 * 已结案页面的三级列表:每个一级分组只有一个子项,子项里嵌套一个二级的ExpandableListView
 */
public class ParentAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ParentEntity> parents;
	private OnChildTreeViewClickListener onChildTreeViewClickListener;

	public ParentAdapter(Context context, ArrayList<ParentEntity> parents) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// 数据可能为空,当作没有分组
		this.parents = parents == null ? new ArrayList<ParentEntity>() : parents;
	}

	public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener onChildTreeViewClickListener) {
		this.onChildTreeViewClickListener = onChildTreeViewClickListener;
	}

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no childs gets no child row, so expanding it shows nothing; otherwise the
		// whole childs list forms the single child.
		return parents.get(groupPosition).childs.size() > 0 ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole list regardless of childPosition, which is at most 0 here.
		return parents.get(groupPosition).childs;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return groupView(parents.get(groupPosition).groupName, isExpanded, convertView, parent);
	}

	/**
	 * 一级和二级分组共用的标题行
	 */
	private View groupView(String name, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Name and arrow are set on every call, so a recycled header is fully rewritten.
			convertView = mInflater.inflate(R.layout.item_case_closed_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_color)).setText(name);
		((ImageView) convertView.findViewById(R.id.iv_indicator))
				.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
		return convertView;
	}

	@Override
	public View getChildView(final int parentPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// convertView is not reused here: a new inner list is built on every call.
		final ArrayList<ParentEntity.ChildEntity> childs = parents.get(parentPosition).childs;
		int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.parent_expandable_list_height);
		ExpandableListView eListView = new ExpandableListView(context);
		eListView.setGroupIndicator(null);
		// Height counts every inner header and item: groups with 2 and 3 names give 2 + 5 = 7
		// rows, so 7 × rowHeight. This holds when each inner row is rowHeight tall.
		int rows = childs.size();
		for (ParentEntity.ChildEntity child : childs) {
			rows += child.childNames.size();
		}
		// AbsListView.LayoutParams is the type the outer list expects for its row views.
		eListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * rows));
		eListView.setAdapter(new ChildAdapter(childs));
		eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
				if (onChildTreeViewClickListener != null) {
					onChildTreeViewClickListener.onClickPosition(parentPosition, groupPosition, childPosition);
				}
				// Returning true marks the click handled, so the inner list takes no default
				// action.
				return true;
			}
		});
		// 二级分组全部展开且不可收起,高度按全部行数计算
		for (int i = 0; i < childs.size(); i++) {
			// Expanding needs the adapter's groups, so it must follow setAdapter.
			eListView.expandGroup(i);
		}
		eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
				// Consuming the header click stops inner groups from collapsing, which keeps the
				// precomputed height matching the shown rows.
				return true;
			}
		});
		return eListView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 二级列表的adapter
	 */
	private class ChildAdapter extends BaseExpandableListAdapter {
		private ArrayList<ParentEntity.ChildEntity> childs;

		ChildAdapter(ArrayList<ParentEntity.ChildEntity> childs) {
			this.childs = childs;
		}

		@Override
		public int getGroupCount() {
			return childs.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).childNames.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return childs.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).childNames.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return groupView(childs.get(groupPosition).groupName, isExpanded, convertView, parent);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_case_closed_child, parent, false);
			}
			LinearLayout ll_datum_classes = (LinearLayout) convertView.findViewById(R.id.ll_datum_classes);
			// The row is cleared before adding, so a recycled row holds exactly one title entry.
			ll_datum_classes.removeAllViews();
			View datum = mInflater.inflate(R.layout.item_datum_classes, ll_datum_classes, false);
			((TextView) datum.findViewById(R.id.tv_title)).setText(childs.get(groupPosition).childNames.get(childPosition));
			ll_datum_classes.addView(datum);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// True keeps inner items enabled, so the inner list delivers their clicks to its
			// OnChildClickListener.
			return true;
		}
	}

	/**
	 * 点击第三级的项:一级下标,二级下标(组下标),子下标
	 */
	public interface OnChildTreeViewClickListener {
		void onClickPosition(int parentPosition, int groupPosition, int childPosition);
	}
}
