package com.meldarel.supeibao.bean;

import java.io.Serializable;

/**
 * Holds the token as a plain field, so any serialized copy carries it; the password is never
 * serialized.
 */
public class User implements Serializable {
    // The value the class had before password became transient, so stored logins still load.
    private static final long serialVersionUID = -9076134734169291636L;
    /**
     * 用户的级别，0是预约员，1是查勘员
     */
    public int user_grade;
    public boolean isBethune;
    /**
     * 更好的联系方式
     */
    public String good_phone;
    /**
     * 编号，用于写写回访日志时提供数据,预约员的字段和查勘员不同
     */
    public String critcode;
    /**
     * 具体的查勘类型
     */
    public String crittype_info;
    /**
     * 用户token
     */
    public String token;
    /**
     * 用户密码
     */
    public transient String password;
    /**
     * 用户的姓名
     */
    public String name;
    /**
     * 用户手机号
     */
    public String phone;
    /**
     * 用户头像地址
     */
    public String headimg;

}
