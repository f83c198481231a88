/*
 * Shows a RecyclerView list of closed claim records, with one inflated item_record row per
 * DocumentItem. The constructor keeps the inflater and the orange color, onBindViewHolder fills
 * each row from the item at its position, and ItemViewHolder attaches the click and long-click
 * listeners. Those listeners are read when a holder is constructed, so they must be set before the
 * RecyclerView starts creating rows. Holders built earlier keep whatever listeners existed when
 * they were created.
 */
package com.meldarel.supeibao.ui.document.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.DocumentItem;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.meldarel.supeibao.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *
 * 档案记录的adapter
 *
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ItemViewHolder> {

    /**
     * One loader is shared by every bind to fetch the company image asynchronously.
     */
    private ImageLoader imageLoader=ImageLoadHelper.getImageLoader();
    private LayoutInflater mInflater;
    /**
     * The color is resolved once in the constructor, so binds don't look up the color resource
     * each time.
     */
    private int color_orange=0;
    private List<DocumentItem> data;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public DocumentAdapter(Context context, List<DocumentItem> data) {
        this.mInflater = LayoutInflater.from(context);
        color_orange=context.getResources().getColor(R.color.orange);

        this.data = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is null here, so the root's layout_* attributes in item_record are not
        // applied.
        return new ItemViewHolder(mInflater.inflate(R.layout.item_record, null));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemHolder, final int i) {
        DocumentItem item=data.get(i);
        imageLoader.displayImage(item.img, itemHolder.icon_commpany, ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_loading));
        itemHolder.tv_endTime.setText("结案时间:" + TimeFormatUtils.simpleTimeFormat2(item.closing_time));
        // Both times are multiplied by the long 1000L, so the subtraction runs in long arithmetic;
        // with upload_time 100 and closing_time 160, the value passed on is 60000.
        itemHolder.tv_useTime.setText("预赔付时效:"+TimeFormatUtils.converLongTimeToString(item.closing_time * 1000l  - item.upload_time* 1000l ));
        // Every row shows the finished status icon, whatever the item holds.
        itemHolder.icon_status.setImageResource(SheetItem.getStatusResId(SheetItem.STATUS_FINISH));

        //是否拒付
        if (item.is_dishonor==2){
            // is_dishonor values 2, 0 and 3 each replace the amount with a fixed label; any other
            // value falls through to the amount branch.
            itemHolder.tv_result.setText("拒付");
        }else if (item.is_dishonor == 0){
            itemHolder.tv_result.setText("撤单");
        }else if(item.is_dishonor==3){
            itemHolder.tv_result.setText("超期撤单");
        }else {
            String str="赔付金额:";
            String money=String.valueOf(item.payment_amount);
            SpannableString builder=new SpannableString(str+money+"元");
            // Only the number is colored. With payment_amount 150 the text is "赔付金额:150元" and the
            // prefix is 5 characters, so the span covers [5, 8) and leaves 元 unstyled.
            builder.setSpan(new ForegroundColorSpan(color_orange), str.length(), str.length()+money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemHolder.tv_result.setText(builder);
        }


        // Both branches set visibility because a recycled row may still carry the previous item's
        // state.
        if(item.sourceflag==1){
            itemHolder.iv_sourceflag.setVisibility(View.VISIBLE);
        }else{
            itemHolder.iv_sourceflag.setVisibility(View.GONE);
        }

    }

    /**
     * The class is non-static so its constructor can read the adapter's listener fields; a
     * listener that is null at that moment leaves the row without that handler.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView icon_commpany;
        TextView tv_result,tv_endTime,tv_useTime;
        ImageView icon_status;
        ImageView iv_sourceflag;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            icon_commpany=(ImageView)itemView.findViewById(R.id.iv_companyIcon);//公司的icon图标
            tv_result=(TextView)itemView.findViewById(R.id.tv_result);
            tv_endTime=(TextView)itemView.findViewById(R.id.tv_endTime);
            tv_useTime=(TextView)itemView.findViewById(R.id.tv_useTime);
            icon_status=(ImageView)itemView.findViewById(R.id.icon_status);

            iv_sourceflag=(ImageView)itemView.findViewById(R.id.iv_sourceflag);

            //如果点击事件不为空的话
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getPosition is read at click time, so the reported index follows the
                        // row's current position rather than the one it was bound at.
                        onItemClickListener.onItemClick(itemView, getPosition());
                    }
                });
            }
            if (onItemLongClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's result is returned as-is, so returning true consumes the
                        // long press and keeps the normal click from also firing.
                        return onItemLongClickListener.onItemLongClick(itemView, getPosition());
                    }
                });
            }
        }
    }


    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The list is read live, so the caller must notify the adapter after changing it.
        return data.size();
    }

    public static interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    public static interface OnItemLongClickListener {
        boolean onItemLongClick(View item, int position);
    }

}
