/*
 * Serializable registration form holding verification code, plate number, name, ID number, phone
 * and device id; every field is a public string that stays null until assigned.
 */
package com.meldarel.supeibao.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {

    /**
     * 验证码
     */
    public String ptxt;

    /**
     * 车牌号
     */
    public String code;
    /**
     * 姓名
     */
    public String name;
    /**
     * 身份证
     */
    public String identity;
    /**
     * 手机号
     */
    public String phone;
    /**
     * 设备号
     */
    public String did;
}
