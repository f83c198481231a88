/*
 * Groups the images of one document category and decides from a sheet's workflow status whether
 * more images may be added. The hasProblem and isChoose flags are local UI state, not server data.
 */
package com.meldarel.supeibao.bean;

import com.meldarel.supeibao.controller.SheetController;

import java.util.ArrayList;

/**
 * 材料中的一个证件的所有图片
 */
public class SheetImageByCategory {

    /**
     * 内部使用，标注是否因为记录有问题
     */
    public boolean hasProblem = false;

    /**
     * 内部使用，标注是否被选中
     */
    public boolean isChoose = false;

    /**
     * 分类的名字
     */
    public String categoryName;
    /**
     * 图片的分类Id
     */
    public String categoryValue;
    /**
     * 该分类下的图片
     */
    public ArrayList<SheetImage> sheetsImage = new ArrayList<SheetImage>();

    /**
     * 根据workflowStatus来判断还能不能继续添加图片
     *
     * @param workflowStatus
     * @return
     */
    public boolean canAdd(int workflowStatus) {
        // Once a sheet is being handled, pre-finished or finished, no image may be added. Every
        // status not listed here, STATUS_EMPTY included, allows adding while sheetsImage holds
        // fewer than MAX_IMAGE_COUNT entries, uploaded or not; when the size equals the maximum,
        // the difference is zero and adding stops.
        if (workflowStatus == SheetItem.STATUS_FINISH
                || workflowStatus == SheetItem.STATUS_PREFINISH
                || workflowStatus == SheetItem.STATUS_HANDLING
                || workflowStatus == SheetItem.STATUS_HANDLING_MELDAREL) {
            return false;
        } else if (workflowStatus == SheetItem.STATUS_HAS_PROBLEM
                || workflowStatus == SheetItem.STATUS_TEMPORATY_HAS_PROBLEM) {
            // In a problem state only categories flagged with hasProblem accept images. There only
            // images not yet uploaded count toward MAX_IMAGE_COUNT, so images uploaded earlier
            // don't block new ones.
            if (!hasProblem) {
                return false;
            }
            //如果未上传的图片大于等于最大值,那么也不允许建立添加按钮
            if (getNotUploadImageCount() >= SheetController.MAX_IMAGE_COUNT) {
                return false;
            } else {
                return true;
            }
        } else {
            //其他状态只要本地图片没有达到最大就可以添加
            return SheetController.MAX_IMAGE_COUNT - sheetsImage.size() > 0;
        }
    }

    /**
     * 返回状态未上传的图片张数
     *
     * @return
     */
    private int getNotUploadImageCount() {
        // Counts entries whose uploadStatus is UPLOAD_NOT_DO; uploaded and failed entries are
        // skipped.
        int count = 0;
        for (SheetImage image : sheetsImage) {
            if (image.uploadStatus == SheetImage.UPLOAD_NOT_DO) {
                count++;
                continue;
            }
        }
        return count;
    }
}
