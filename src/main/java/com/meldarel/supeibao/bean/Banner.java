/*
 * Plain data holder for one advertising banner: its id, image, title and target link.
 */
package com.meldarel.supeibao.bean;

public class Banner {
    /**
     * 广告id
     */
    public int id;
    /**
     * 广告动态图片
     */
    public String img;
    /**
     * 标题
     */
    public String title;
    /**
     * 广告指引链接
     */
    public String url;
}
