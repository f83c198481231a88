/*
 * Row model for a handling-record list that holds either a status title row or a sheet row;
 * dataType defaults to TYPE_SHEETS.
 */
package com.meldarel.supeibao.bean;

/**
 * 带上标题的处理记录，
 */
public class HandleRecord {
    public static final int TYPE_SHEETS = 1;
    public static final int TYPE_STATUS_NAME = 0;

    /**
     * 处理时间
     */
    public long handleTime;
    /**
     * 状态名
     */
    public String statusName;
    /**
     * 类型
     */
    public int dataType = TYPE_SHEETS;

    public static int getViewCount() {
        return 2;
    }

    /**
     * Maps a dataType to an adapter view type: TYPE_STATUS_NAME gives 0 and every other value
     * gives 1, matching the two types getViewCount reports.
     */
    public static int getViewType(int datatype) {
        return datatype == TYPE_STATUS_NAME ? 0 : 1;
    }
}
