/*
 * Plain data holder pairing a bank's code with its display name.
 */
package com.meldarel.supeibao.bean;

public class Bank {
    /**
     * 银行编码
     */
    public String bankcode;
    /**
     * 银行
     */
    public String bank;
}
