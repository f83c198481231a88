/*
 * Holds the detail of one claim document as parsed data: closing and upload times, refusal state
 * and text, notice text, images grouped by category, and the operation log. Both lists start as
 * empty lists rather than null.
 */
package com.meldarel.supeibao.bean;

import java.util.ArrayList;

public class DocumentDetail {

    /**
     * One log entry: a status title and a numeric created timestamp.
     */
    public static class HandleRecord{
        /**
         * 状态名
         */
        public String title;
        /**
         * 处理时间
         */
        public long created;
    }

    public static class ProblemDescribe{
        /**
         * 资料类型
         */
        public String datatype;
        /**
         * 问题描述
         */
        public String introduce;
    }

    /**
     * 结案时间
     */
    public long closing_time;
    /**
     * 上传图片的时间.long类型
     */
    public long upload_time;
    /**
     * 拒赔说明文字
     */
    public String dishonor_introduce;
    /**
     * 是否拒赔
     */
    public int is_dishonor;
    /**
     * 索赔须知
     */
    public String loss_notice;
    /**
     * 各个证件的图片
     */
    public ArrayList<SheetImageByCategory> sheetImages = new ArrayList<>();
    /**
     * 操作日志
     */
    public ArrayList<HandleRecord> optlog = new ArrayList<>();

}
