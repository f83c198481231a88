/*
 * Static string helper. isInteger also accepts "+7" and digit strings beyond int range.
 */
package com.meldarel.supeibao.utils;

public class StringUtils {

    private StringUtils() {
    }

    // 是否为十进制整数，如 "12"、"-3"
    public static boolean isInteger(String str) {
        return str != null && str.matches("[-+]?\\d+");
    }
}
