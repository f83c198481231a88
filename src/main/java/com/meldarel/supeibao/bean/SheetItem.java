/*
 * Describes one claim sheet in a list, defines the workflow status codes other classes compare
 * against, and maps each status to an icon. It is Parcelable: the Parcel constructor and
 * writeToParcel handle all thirteen fields in one fixed order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.meldarel.supeibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldarel.supeibao.R;

/**
 * 一条材料的表的映射
 */
public class SheetItem implements Parcelable {

    /**
     * Marks that no status is set. It is not one of the codes 0 to 7, and getStatusResId shows it
     * with the no-submit icon.
     */
    public static final int STATUS_EMPTY = -1;
    /**
     * 待提交
     */
    public static final int STATUS_NO_SUBMIT = 0;
    /**
     * 处理中
     */
    public static final int STATUS_HANDLING = 1;
    /**
     * 存在问题
     */
    public static final int STATUS_HAS_PROBLEM = 2;
    /**
     * 预完成
     */
    public static final int STATUS_PREFINISH = 3;
    /**
     * 已经完成
     */
    public static final int STATUS_FINISH = 4;
    /**
     * 临时存储空间有问题
     */
    public static final int STATUS_TEMPORATY_HAS_PROBLEM=5;
    /**
     * 华道索赔在审核
     */
    public static final int STATUS_HANDLING_MELDAREL=6;
    /**
     * 材料退回
     */
    public static final int STATUS_RETURN=7;

    /**
     * 拨号条加载服务商的数据
     */
    public String telephone;
    /**
     * 产品分类
     */
    public String datatype;
    /**
     * 材料id
     */
    public int sheetId;
    /**
     * 材料上的，投保人
     */
    public String insurance_no;
    /**
     * 材料上的保单号
     */
    public String policyno;
    /**
     * 材料上的被保人
     */
    public String insurance_name;
    /**
     * 车牌号码
     */
    public String policyname;
    /**
     * 读取出来的材料基本都是处理中
     */
    public int status;
    /**
     * 出险时间
     */
    public String starttime;
    /**
     * 结案时间
     */
    public String endtime;
    /**
     * 列表显示的车辆的图片
     */
    public String imgUrl;
    /**
     * 保险公司名字
     */
    public String organition_name;
    /**
     * 产品名称
     */
    public String product_name;

    public SheetItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with status after imgUrl and
     * before telephone; moving any read shifts every later value.
     */
    protected SheetItem(Parcel in) {
        sheetId = in.readInt();
        insurance_no = in.readString();
        policyno = in.readString();
        policyname = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        insurance_name = in.readString();
        organition_name = in.readString();
        product_name = in.readString();
        imgUrl = in.readString();
        status = in.readInt();
        telephone = in.readString();
        datatype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sheetId);
        dest.writeString(insurance_no);
        dest.writeString(policyno);
        dest.writeString(policyname);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(insurance_name);
        dest.writeString(organition_name);
        dest.writeString(product_name);
        dest.writeString(imgUrl);
        dest.writeInt(status);
        dest.writeString(telephone);
        dest.writeString(datatype);
    }

    public static final Creator<SheetItem> CREATOR = new Creator<SheetItem>() {
        @Override
        public SheetItem createFromParcel(Parcel in) {
            return new SheetItem(in);
        }

        @Override
        public SheetItem[] newArray(int size) {
            return new SheetItem[size];
        }
    };


    /**
     * Both handling codes (1 and 6) share the checking icon and both problem codes (2 and 5) share
     * the problem icon. For example, status 7 returns ic_return. Every code not matched, such as
     * STATUS_NO_SUBMIT, STATUS_EMPTY or an unknown 9, falls through to the no-submit icon.
     */
    public static int getStatusResId(int status) {
        if (status == SheetItem.STATUS_HANDLING||status==SheetItem.STATUS_HANDLING_MELDAREL) {
            return R.drawable.icon_sheet_status_checking;
        } else if (status == SheetItem.STATUS_HAS_PROBLEM||status==SheetItem.STATUS_TEMPORATY_HAS_PROBLEM) {
            return R.drawable.icon_sheet_status_has_problem;
        } else if (status == SheetItem.STATUS_PREFINISH) {
            return R.drawable.icon_sheet_status_prepare_finish;
        } else if (status == SheetItem.STATUS_FINISH) {
            return R.drawable.icon_sheet_status_finish;
        } else if (status==SheetItem.STATUS_RETURN){
            return R.drawable.ic_return;
        }else {
            return R.drawable.icon_sheet_status_no_submit;
        }
    }
}
