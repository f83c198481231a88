/*
 * Null-tolerant emptiness check; text of only spaces counts as not empty.
 */
package com.zennetix.framework.utils;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
