/*
 * Stateless helper that hashes text with MD5 and renders the 16-byte digest as 32 lower-case
 * hexadecimal characters.
 */
package com.zennetix.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null is taken as "".
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Each byte gives two digits, high nibble first; masking with 0xf drops the sign
				// extension of negative bytes, so the byte 0xA3 gives "a3".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
