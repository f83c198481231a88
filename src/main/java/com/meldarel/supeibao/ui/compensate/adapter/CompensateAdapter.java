/*
 * Binds a list of claim items to RecyclerView rows, each showing the insurer logo, the insurer and
 * product names, the insurance period and a status icon. The constructor keeps a reference to the
 * list passed in, so the owner changes that list and then notifies the adapter. Click and
 * long-click listeners receive the row's position, but a holder gets a listener only if it was set
 * before the holder was created.
 */
package com.meldarel.supeibao.ui.compensate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.SheetItem;
import com.meldarel.supeibao.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 理赔列表adapter
 */

public class CompensateAdapter extends RecyclerView.Adapter<CompensateAdapter.ItemViewHolder> {
    private List<SheetItem> data;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    private OnItemLongClickListener onItemLongClickListener;//长按监听
    private ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
    public CompensateAdapter(Context context,List<SheetItem> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Must be set before the RecyclerView creates its holders; holders created earlier never get a
     * click handler.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * The same timing rule as the click listener applies.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        SheetItem sheetItem = data.get(i);

        // The pictures_loading drawable is passed to the image options helper for this logo.
        imageLoader.displayImage(sheetItem.imgUrl,itemViewHolder.iv_companyIcon,
                ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_loading));
        itemViewHolder.tv_companyName.setText(sheetItem.insurance_name);
        itemViewHolder.tv_categoryName.setText(sheetItem.product_name);
        // Builds "保险期间:" + start + "-" + end with each date's dashes turned into dots, so a start
        // of a-b and an end of c-d give 保险期间:a.b-c.d; with no end the separator is left out, and
        // with no start the text goes straight from the label to the dash.
        StringBuilder timeBuilder =  new StringBuilder();
        timeBuilder.append("保险期间:");
        if (!TextUtils.isEmpty(sheetItem.starttime))
            timeBuilder.append(sheetItem.starttime.replace("-","."));
        if (!TextUtils.isEmpty(sheetItem.endtime)){
            timeBuilder.append("-");
            timeBuilder.append(sheetItem.endtime.replace("-","."));
        }
        itemViewHolder.tv_time.setText(timeBuilder.toString());

        // STATUS_EMPTY hides the icon; any other status shows the drawable mapped by
        // getStatusResId.
        if(sheetItem.status == SheetItem.STATUS_EMPTY){
            itemViewHolder.icon_status.setVisibility(View.GONE);
        }else {
            itemViewHolder.icon_status.setVisibility(View.VISIBLE);
            itemViewHolder.icon_status.setImageResource(SheetItem.getStatusResId(sheetItem.status));
        }

        itemViewHolder.icon_status.setImageResource(SheetItem.getStatusResId(sheetItem.status));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
        // With attachToRoot false the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new ItemViewHolder(mInflater.inflate(
                R.layout.item_compensate_info, viewGroup, false));
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_companyIcon,icon_status;
        TextView tv_companyName,tv_categoryName,tv_time;

        public ItemViewHolder(final View itemView) {
            super(itemView);

            iv_companyIcon=(ImageView)itemView.findViewById(R.id.iv_companyIcon);
            tv_companyName=(TextView)itemView.findViewById(R.id.tv_companyName);
            tv_categoryName=(TextView)itemView.findViewById(R.id.tv_categoryName);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            icon_status=(ImageView)itemView.findViewById(R.id.icon_status);

            //注册点击监听
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition is read at click time, so a recycled holder reports the row
                        // it shows now.
                        onItemClickListener.onItemClick(itemView, getPosition());
                    }
                });
            }
            //注册长按监听
            if (onItemLongClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The returned value tells the view whether the long press was consumed.
                        return onItemLongClickListener.onItemLongClick(itemView, getPosition());
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(View view, int position);
    }
}
