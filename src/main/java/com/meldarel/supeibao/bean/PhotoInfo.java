/*
 * Serializable pair of a local image's full file path and whether it was judged sharp, both set in
 * the constructor but left public and mutable.
 */
package com.meldarel.supeibao.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    /**
     * 是否清晰
     */
    public boolean isSharp;
    /**
     * 本地图片的全路径
     */
    public String localFullFileName;
    public PhotoInfo(boolean isSharp, String localFullFileName) {
        this.isSharp = isSharp;
        this.localFullFileName = localFullFileName;
    }
}
