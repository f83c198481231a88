/*
 * Holds an upgrade check result: the update type, newinver, the APK download address and the
 * description text.
 */
package com.meldarel.supeibao.bean;

public class UpGrade {
    /**
     * 60以内的为自动更新,大于60的为手动更新,0代表不需要更新
     */
    public int uptype;
    public int newinver;
    /**
     * apk的下载地址
     */
    public String download;
    public String description;

}
