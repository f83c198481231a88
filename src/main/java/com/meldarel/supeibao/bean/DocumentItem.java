/*
 * Describes one claim document shown in a list and lets it pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same eleven fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.meldarel.supeibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 列别中的没一个具体的外勤保单项
 */
public class DocumentItem implements Parcelable {

    /**
     * Value 3 marks a timeout cancellation, kept apart from the server status codes below, which
     * use 0 to 2.
     */
    public final static int OUT_TIME_CANCEL = 3;

    /**
     * 服务器端的状态值
     */
    public final static int DOC_STATUS_CANCEL = 0;
    public final static int DOC_STATUS_FINISH = 1;
    public final static int DOC_STATUS_REFUSE = 2;

    /**
     * 图片来源
     */
    public final static int FROM_ONLINE = 0;
    public final static int FROM_OFFLINE = 1;

    /**
     * 单据号
     */
    public String policyno;
    /**
     * 单据id，索赔资料详情页面用到此字段
     */
    public int case_id;
    /**
     * 结案时间
     */
    public long closing_time;

    /**
     * 上传图片的时间.long类型
     */
    public long upload_time;
    /**
     * 1:拒赔,0:没被拒赔
     */
    public int is_dishonor;
    /**
     * 赔付金额
     */
    public float payment_amount;
    /**
     * 产品名称
     */
    public String product_name;
    /**
     * 保单中图片
     */
    public String img;
    /**
     * 拨号条加载服务商的数据
     */
    public String telephone;
    /**
     * 产品分类
     */
    public String datatype;
    /**
     * 来源标识
     */
    public int sourceflag;

    public DocumentItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * swapping two reads of the same type, such as img and telephone, would silently exchange
     * their values.
     */
    protected DocumentItem(Parcel in) {
        policyno = in.readString();
        case_id = in.readInt();
        closing_time = in.readLong();
        upload_time = in.readLong();
        is_dishonor = in.readInt();
        payment_amount = in.readFloat();
        product_name = in.readString();
        datatype = in.readString();
        img = in.readString();
        telephone = in.readString();
        sourceflag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(policyno);
        dest.writeInt(case_id);
        dest.writeLong(closing_time);
        dest.writeLong(upload_time);
        dest.writeInt(is_dishonor);
        dest.writeFloat(payment_amount);
        dest.writeString(product_name);
        dest.writeString(datatype);
        dest.writeString(img);
        dest.writeString(telephone);
        dest.writeInt(sourceflag);
    }

    /**
     * Required by the Parcelable contract; newArray only allocates an array of nulls.
     */
    public static final Creator<DocumentItem> CREATOR = new Creator<DocumentItem>() {
        @Override
        public DocumentItem createFromParcel(Parcel in) {
            return new DocumentItem(in);
        }

        @Override
        public DocumentItem[] newArray(int size) {
            return new DocumentItem[size];
        }
    };
}
