/*
 * Holds the server's reply to one image upload: the category id, the full and thumbnail image
 * addresses, and the upload status.
 */
package com.meldarel.supeibao.bean;

public class UploadBillResult {
    /**
     * 分类id
     */
    public int dt_id;
    /**
     * 返回的图片地址
     */
    public String img;
    /**
     * 返回的缩略图的图片地址
     */
    public String img_small;
    /**
     * 上传的状态
     */
    public int status;
}
