/*
 * Holds two int flags telling whether the archive list and the claim list have new pushed items.
 */
package com.meldarel.supeibao.bean;

public class RedPoint {
    /**
     * 档案管理是否有档推送
     */
    public int archives_point;
    /**
     * 索赔单据列表是否有档推送
     */
    public int case_point;
}
