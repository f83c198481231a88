/*
 * Holds the detail of one sheet as parsed data: refusal state, fee, notice text, upload times,
 * images by category, operation log and problem notes. isChooseCount is local state rather than
 * server data, and the three lists start as empty lists rather than null.
 */
package com.meldarel.supeibao.bean;

import java.util.ArrayList;

public class SheetDetail {

    /**
     * Distinct from the top-level HandleRecord class; this nested type holds only a title and a
     * numeric created time.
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

    /**
     * Describes one problem: the material type it concerns and the explanation text.
     */
    public static class Note{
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
     * 是否拒赔
     */
    public int is_dishonor;

    /**
     * 内部使用，是否被选中
     */
    public int isChooseCount;

    /**
     * 费用
     */
    public String fee;
    /**
     * 拒赔说明文字
     */
    public String dishonor_introduce;
    /**
     * 索赔须知
     */
    public String loss_notice;
    /**
     * 上传图片的时间.long类型
     */
    public long upload_time;
    /**
     * 上次上传的时间
     */
    public long last_upload_time;
    /**
     * 各个证件的图片
     */
    public ArrayList<SheetImageByCategory> sheetImages = new ArrayList<>();
    /**
     * 操作日志
     */
    public ArrayList<HandleRecord> optlog = new ArrayList<>();

    /**
     * 存在问题的资料说明
     */
    public ArrayList<Note> casefail = new ArrayList<>();

    /**
     * 记录索赔详细招待单据id
     */
    public int case_id;
}
