/*
 * Renders a vertical handling timeline in a ListView from HandleRecord rows of two kinds. One is a
 * plain status row with a cached ViewHolder. The other is a sheets row that also hosts a result
 * view supplied from outside, image-problem tips, a collapsible sub-list fed by the
 * GroupSheetAdapter, and a note list fed by SheetNoteMessageAdapter. layout_handleResult and the
 * tip views are captured from the most recently bound sheets row inside getView, and
 * setHandleResultView and setImagesNote write into them. Before any sheets row is bound,
 * setHandleResultView only stores its view for getView to attach later, and setImagesNote changes
 * nothing.
 */
package com.meldarel.supeibao.ui.document.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.HandleRecord;
import com.meldarel.supeibao.bean.HandleRecordOfSheet;
import com.meldarel.supeibao.bean.SheetDetail;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.ui.compensate.adapter.GroupSheetAdapter;
import com.meldarel.supeibao.ui.compensate.adapter.SheetNoteMessageAdapter;
import com.meldarel.supeibao.utils.TimeFormatUtils;
import com.zennetix.framework.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class WorkflowStatusAdapter extends BaseAdapter{

	private Context context;
	private List<HandleRecord> data;
    /**
     * The constructor hands this same list instance to sheetNoteMessageAdapter, so it must be
     * changed in place rather than replaced.
     */
    private ArrayList<SheetDetail.Note> errorData = new ArrayList<>();//显示的拍照note信息
	/**
	 * This is fixed at construction and decides whether sheets rows are styled red or orange.
	 */
	private int workFlowStatus;
	private GroupSheetAdapter groupSheetAdapter;
	/**
	 * This is assigned from the last bound sheets row in getView and stays null until one is
	 * bound.
	 */
	private FrameLayout layout_handleResult;
	/**
	 * This holds the result view while it waits for getView to attach it, because no container has
	 * been captured yet.
	 */
	private View view_handleResult;

	private LayoutInflater mInflater;
	private boolean showSheets;
    private View layout_uploadFaildTip;
    private TextView tv_uploadFaildTip;
    private View layout_blurTip;
    private TextView tv_blurTip;
    private SheetNoteMessageAdapter sheetNoteMessageAdapter;
	public WorkflowStatusAdapter(Context context,List<HandleRecord> data,int workFlowStatus,boolean showSheets){
		this.context=context;
		this.mInflater= LayoutInflater.from(context);
		this.data=data;
		this.workFlowStatus=workFlowStatus;
		this.showSheets=showSheets;
        sheetNoteMessageAdapter=new SheetNoteMessageAdapter(context,errorData);
	}
	public void setSheetsAdapter(GroupSheetAdapter groupSheetAdapter){
		this.groupSheetAdapter=groupSheetAdapter;
	}

    //设置拍照note
    public void setSheetNoteData(ArrayList<SheetDetail.Note> data) {
        // Clearing and refilling keeps errorData the same object the note adapter reads; a null
        // argument makes addAll throw.
        if(errorData.size()>0){
            errorData.clear();
        }
        errorData.addAll(data);
        sheetNoteMessageAdapter.notifyDataSetChanged();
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

	/**
	 * 设置处理结果view
	 * @param view
	 */
	public void setHandleResultView(View view){
		// Without a captured container the view is only stored for getView to attach. Once a
		// container exists the view is added directly, and view_handleResult is left unchanged.
		if(layout_handleResult==null){
			view_handleResult=view;
		}else{
			layout_handleResult.addView(view);
		}
	}
	public void setHandleResultView(View view,FrameLayout.LayoutParams params){
		if(layout_handleResult==null){
			// This works like the single-argument form, but the params are used only when the view
			// is added directly; a stored view is later attached by getView without them.
			view_handleResult=view;
		}else{
			layout_handleResult.addView(view,params);
		}
	}

    /**
     * 设置图片问题提示
     * @param uplodFaildCount
     * @param blurCount
     */
    public void setImagesNote(int uplodFaildCount,int blurCount){
        //有图片问题的提示
        if(uplodFaildCount==0){
            // Each count only updates views captured from a bound sheets row, so the call does
            // nothing if no such row exists yet. A zero count hides that tip; otherwise, for
            // example, uplodFaildCount 3 shows "有3张图片提交失败，…".
            if(layout_uploadFaildTip!=null){
                layout_uploadFaildTip.setVisibility(View.GONE);
            }
        }else{
            if(layout_uploadFaildTip!=null){
                layout_uploadFaildTip.setVisibility(View.VISIBLE);
                tv_uploadFaildTip.setText("有"+uplodFaildCount+"张图片提交失败，点击提交申请，为您自动提交。");
            }
        }

        if(blurCount==0){
            if(layout_blurTip!=null){
                layout_blurTip.setVisibility(View.GONE);
            }
        }else{
            if(layout_blurTip!=null){
                layout_blurTip.setVisibility(View.VISIBLE);
                tv_blurTip.setText("有"+blurCount+"张图片过于模糊，会影响赔付结果，建议重新拍照上传。");
            }
        }


    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are split by dataType, and getItemViewType stops the ListView from handing a row of
		// one layout to the other; the getTag cast and the findViewById lookups depend on that.
		final HandleRecord itemData=data.get(position);
		//如果是文字，则用文字的布局
		if(itemData.dataType==HandleRecord.TYPE_STATUS_NAME){
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.item_compensate_status_texts, null);
				viewHolder=new ViewHolder();
				viewHolder.tv_statusName=(TextView)convertView.findViewById(R.id.tv_statusName);
				viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);

				viewHolder.indicatorLineUp=convertView.findViewById(R.id.indicatorLineUp);
				viewHolder.indicatorLineDown=convertView.findViewById(R.id.indicatorLineDown);
				viewHolder.iv_statusIndicator=(ImageView)convertView.findViewById(R.id.iv_statusIndicator);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.tv_statusName.setText(itemData.statusName);
			// The first row hides the upper connector and the last row hides the lower one. With a
			// single row, position 0 matches the first branch, so only the lower line shows.
			viewHolder.tv_time.setText(TimeFormatUtils.simpleTimeFormat(itemData.handleTime));
			//如果是是第一个
			if(position==0){
				viewHolder.indicatorLineUp.setVisibility(View.INVISIBLE);
				viewHolder.indicatorLineDown.setVisibility(View.VISIBLE);
			}else if(position==(data.size()-1)){
				viewHolder.indicatorLineUp.setVisibility(View.VISIBLE);
				viewHolder.indicatorLineDown.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.indicatorLineUp.setVisibility(View.VISIBLE);
				viewHolder.indicatorLineDown.setVisibility(View.VISIBLE);
			}
		}else{
			//如果是分单的文件布局
			if(itemData.dataType==HandleRecord.TYPE_SHEETS){

				// Sheets rows keep no holder, so every child view is looked up again on each bind.
				if(convertView==null){
					convertView=mInflater.inflate(R.layout.item_compensate_status_sheets, null);
				}
				final View indicatorLineUp=convertView.findViewById(R.id.indicatorLineUp);
				View indicatorLineDown=convertView.findViewById(R.id.indicatorLineDown);
				ImageView iv_statusIndicator=(ImageView)convertView.findViewById(R.id.iv_statusIndicator);
				TextView tv_statusName=(TextView)convertView.findViewById(R.id.tv_statusName);
				TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				tv_time.setText(TimeFormatUtils.simpleTimeFormat(itemData.handleTime));
				//如果是是第一个
				if(position==0){
					indicatorLineUp.setVisibility(View.INVISIBLE);
					indicatorLineDown.setVisibility(View.VISIBLE);
				}else if(position==(data.size()-1)){
					indicatorLineUp.setVisibility(View.VISIBLE);
					indicatorLineDown.setVisibility(View.INVISIBLE);
				}else{
					indicatorLineUp.setVisibility(View.VISIBLE);
					indicatorLineDown.setVisibility(View.VISIBLE);
				}	
				// A record whose dataType is TYPE_SHEETS must be a HandleRecordOfSheet, or this
				// cast throws ClassCastException.
				final HandleRecordOfSheet currentItemData=(HandleRecordOfSheet)itemData;
				//设置状态名和状态指示器
				tv_statusName.setText(currentItemData.statusName);
				
				//工作流状态为2、7、5时显示红色
				if(workFlowStatus==SheetItem.STATUS_HAS_PROBLEM
						||workFlowStatus==SheetItem.STATUS_RETURN
						||workFlowStatus==SheetItem.STATUS_TEMPORATY_HAS_PROBLEM){
					// The three problem or return statuses mark the row red; every other status
					// uses orange with the yellow indicator.
					tv_statusName.setTextColor(Color.RED);
					iv_statusIndicator.setImageResource(R.drawable.icon_workflow_status_red);
				}else{
					tv_statusName.setTextColor(context.getResources().getColor(R.color.orange));
					iv_statusIndicator.setImageResource(R.drawable.icon_workflow_status_yellow);
				}

				// The container is captured again on every bind, so later setHandleResultView
				// calls target the row bound last.
				layout_handleResult=(FrameLayout)convertView.findViewById(R.id.layout_handleResult);
				//添加处理结果
				if(layout_handleResult.getChildCount()==0&&view_handleResult!=null){
					// 从之前的行中取下，才能放进新的行
					if(view_handleResult.getParent()!=null){
						((ViewGroup)view_handleResult.getParent()).removeView(view_handleResult);
					}
					// A View can have only one parent, so the result view is detached from the
					// previously bound row before moving here. The getChildCount check keeps a row
					// that already holds it from getting it twice.
					layout_handleResult.addView(view_handleResult);
				}
                //图片错误note信息
                layout_uploadFaildTip=convertView.findViewById(R.id.layout_uploadFaildTip);
                // These views are captured so setImagesNote can fill them after binding.
                tv_uploadFaildTip=(TextView)convertView.findViewById(R.id.tv_uploadFaildTip);
                layout_blurTip=convertView.findViewById(R.id.layout_blurTip);
                tv_blurTip=(TextView)convertView.findViewById(R.id.tv_blurTip);
                AutoListView lv_errorMessage=(AutoListView)convertView.findViewById(R.id.lv_errorMessage);



				final AutoListView lv_sheets=(AutoListView)convertView.findViewById(R.id.lv_sheets);
				final ImageView iv_arrow=(ImageView)convertView.findViewById(R.id.iv_arrow);
				View layout_arrow=convertView.findViewById(R.id.layout_arrow);
				//是否显示分单信息和箭头
				if(showSheets){
					// The click listener flips the expanded flag stored on the record and updates
					// the arrow and sub-list directly, without notifying the adapter. The block
					// after it restores the same state from the record when the row is bound
					// again.
					lv_sheets.setVisibility(View.VISIBLE);
					layout_arrow.setVisibility(View.VISIBLE);

					layout_arrow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							currentItemData.toggle();
							if(currentItemData.isShow()){
								iv_arrow.setImageResource(R.drawable.arrow_up);
								lv_sheets.setVisibility(View.VISIBLE);
							}else{
								iv_arrow.setImageResource(R.drawable.arrow_down);
								lv_sheets.setVisibility(View.GONE);
							}
						}
					});
					if(currentItemData.isShow()){
						iv_arrow.setImageResource(R.drawable.arrow_up);
						lv_sheets.setVisibility(View.VISIBLE);
					}else{
						iv_arrow.setImageResource(R.drawable.arrow_down);
						lv_sheets.setVisibility(View.GONE);
					}

					if(groupSheetAdapter!=null){
						// The sheets adapter is attached again on every bind; without a
						// GroupSheetAdapter, the sub-list keeps whatever adapter it already had.
						lv_sheets.setAdapter(groupSheetAdapter);
					}
				}else{
					lv_sheets.setVisibility(View.GONE);
					layout_arrow.setVisibility(View.GONE);
				}

               if(errorData.size()>0){
                   // The note adapter is attached only when there are notes; otherwise the list
                   // keeps whatever adapter it already had.
                   lv_errorMessage.setAdapter(sheetNoteMessageAdapter);
                }
			}
		}
		return convertView;
	}

	
	@Override
	public int getItemViewType(int position) {
		// The record's dataType is mapped through HandleRecord, so convertView recycling stays
		// within one layout.
		return HandleRecord.getViewType(data.get(position).dataType);
	}

	@Override
	public int getViewTypeCount() {
		return HandleRecord.getViewCount();
	}

	
	/**
	 * This holder is used only by plain status rows and is stored as the row's tag.
	 */
	static class ViewHolder{
		View indicatorLineUp,indicatorLineDown;
		ImageView iv_statusIndicator;
		TextView tv_statusName,tv_time;

	}
}
