/*
 * Login response holder with the user type, the ackout value, the session token and the user id.
 */
package com.meldarel.supeibao.bean;

public class Login {
    /**
     * sys_公估用户/proj_查勘员/appt_预约员
     * 用户类型
     */
    public String user_type;
    /**
     * 用户使用到的api编码
     */
    public String ackout;
    /**
     * token
     */
    public String token;
    /**
     * 用户id
     */
    public String uid;
}
