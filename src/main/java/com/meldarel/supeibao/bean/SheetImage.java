/*
 * Maps one sheet image to a row of the billImage table, and also lets it travel between components
 * as a Parcelable. Rows are grouped by billNo: saveImage stores one after checking category and
 * billNo, while selectBillsImage and clearBillsImage read or delete every row of a bill. The
 * Parcel form carries the inherited row id mId, so a copy rebuilt on the other side still refers
 * to the same stored row.
 */
package com.meldarel.supeibao.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennetix.framework.database.Model;
import com.zennetix.framework.database.annotation.Column;
import com.zennetix.framework.database.annotation.Table;
import com.zennetix.framework.database.query.Delete;
import com.zennetix.framework.database.query.Select;
import com.zennetix.framework.log.LogPrinter;

import java.util.List;

/**
 * 材料中的一个证件图片的表的映射,主要用于本地存储图片，使用数据库管理本地保存的图片
 */
@Table(name = "billImage")
public class SheetImage extends Model implements Parcelable {
    /**
     * 0为普通的图片，1为添加按钮
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD = 1;

    /**
     * Upload state values kept in uploadStatus; only UPLOAD_SUCCESS makes hasUpload return true.
     */
    public static final int UPLOAD_NOT_DO = 0;
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_FAILD = 2;

    /**
     * 单据号
     */
    @Column(name = "billNo")
    private String billNo;
    /**
     * 分类的名字
     */
    @Column(name = "category")
    public String category;
    /**
     * 图片的分类Id
     */
    @Column(name = "dt_id")
    public int dt_id;
    /**
     * 图片的路径
     */
    @Column(name = "img")
    public String img;

    /**
     * 缩略图的路径
     */
    @Column(name = "img_small")
    public String img_small;

    /**
     * 本地图片的路径
     */
    @Column(name = "filePath")
    public String localFullFileName;

    /**
     * 是否清晰,1:清晰,0:模糊
     */
    @Column(name = "isSharp")
    private int isSharp;

    /**
     * 上传的状态，0为未上传，1为已上传，2为上传失败
     */
    @Column(name = "uploadStatus")
    public int uploadStatus;

    /**
     * 数据库中员的id，插入之后不是空
     */
    private long atDBId = 0;

    /**
     * 图片类型，0为普通的图片，1为添加按钮
     */
    @Column(name = "type")
    public int type;

    /**
     * Stored as an int column: true becomes 1 and false becomes 0, and getIsSharp treats only 1 as
     * sharp.
     */
    public void setIsSharp(boolean isSharp) {
        this.isSharp = isSharp == true ? 1 : 0;
    }

    public boolean getIsSharp() {
        return isSharp == 1;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public boolean hasUpload() {
        return uploadStatus == UPLOAD_SUCCESS;
    }

    /**
     * Add-button entries (TYPE_ADD) are never stored. Every other entry needs a category and a
     * bill number that are neither null nor empty; otherwise a NullPointerException is thrown
     * before anything is written.
     */
    public void saveImage() {
        if (type != TYPE_ADD) {
            if (TextUtils.isEmpty(category) || TextUtils.isEmpty(billNo)) {
                throw new NullPointerException("单据的分类或者单据编号不能为空!");
            }
            save();
        }
    }

    /**
     * Does nothing for an entry that has no row id yet. A RuntimeException from the delete is
     * printed and logged with the id instead of being passed to the caller.
     */
    public void deleteImage() {
        if (mId != null) {
            try {
                delete();
            } catch (RuntimeException re) {
                re.printStackTrace();
                LogPrinter.debug("删除图片的时候引发异常,mId--->" + mId);
            }
        }
    }

    /**
     * 查询指定单据的全部的图片
     *
     * @param billNo
     * @return
     */
    public static List<SheetImage> selectBillsImage(String billNo) {
        // The bill number is passed as a bound argument for the ? placeholder rather than joined
        // into the query text.
        return new Select().from(SheetImage.class).where("billNo = ?", billNo)
                .execute();
    }

    /**
     * 清理某个单据的图片
     *
     * @param billNo
     */
    public static void clearBillsImage(String billNo) {
        // Removes every stored row with this bill number in one statement.
        new Delete().from(SheetImage.class).where("billNo = ?", billNo).execute();
    }

    public SheetImage() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. A stored id above zero is put back into
     * mId; zero means the source had no row id, so mId is left unset.
     */
    protected SheetImage(Parcel in) {
        billNo = in.readString();
        category = in.readString();
        dt_id = in.readInt();
        img = in.readString();
        img_small = in.readString();
        type = in.readInt();
        localFullFileName = in.readString();
        isSharp = in.readInt();
        uploadStatus = in.readInt();
        atDBId = in.readLong();
        if (atDBId > 0){
            this.mId = atDBId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billNo);
        dest.writeString(category);
        dest.writeInt(dt_id);
        dest.writeString(img);
        dest.writeString(img_small);
        dest.writeInt(type);
        dest.writeString(localFullFileName);
        dest.writeInt(isSharp);
        dest.writeInt(uploadStatus);
        // Copies the row id into atDBId before writing so the reading side can restore it. Without
        // a row id, atDBId keeps its previous value, which is zero for a fresh object.
        if (mId != null){
            atDBId = mId;
        }
        dest.writeLong(atDBId);
    }

    public static final Creator<SheetImage> CREATOR = new Creator<SheetImage>() {
        @Override
        public SheetImage createFromParcel(Parcel in) {
            return new SheetImage(in);
        }

        @Override
        public SheetImage[] newArray(int size) {
            return new SheetImage[size];
        }
    };
}
