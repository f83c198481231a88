/*
 * Holds one photo folder for an album picker: its path, its first image, its image count and a
 * name derived from the path.
 */
package com.meldarel.supeibao.bean;

/**
 * 相册中的一个图片文件夹
 */
public class ImageFloder {
    /**
     * 文件夹的路径
     */
    private String dir;
    /**
     * 第一张图片的路径
     */
    private String firstImagePath;
    /**
     * 文件夹的名称，路径的最后一段
     */
    private String name;
    /**
     * 图片的数量
     */
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // name is the text after the last slash, e.g. /sdcard/DCIM/Camera gives Camera; a path
        // with no slash gives the whole path, and a trailing slash gives an empty name.
        this.name = dir.substring(dir.lastIndexOf("/") + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
