/*
 * Wraps a response with a status code, a message and a nested data object; in the shown code only
 * status can be read through a method.
 */
package com.meldarel.supeibao.bean;

public class UpgradeInfoBean {

    private int status;

    private String msg;

    private Upgrade data;

    public int getStatus() {
        return status;
    }

    public static class Upgrade {
        private String headimg;
        private String name;
        private String occupation;
        private String medical_addr;
        private String phone;
        private int kangdou_android;
        private int kangdou_ios;
        private int credit;
    }
}
