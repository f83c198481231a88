/*
 * Pairs a note's text with the drawable resource id of its icon.
 */
package com.meldarel.supeibao.bean;

public class CompensateStatusNoteBean {

    /**
     * 说明
     */
    public String noteContent;
    /**
     * 说明图标
     */
    public int resId;
}
