package com.android.widget.gridpasswordview;

/**
 * 输入框显示的类型
 *
 */
public enum PasswordType {
	/**
	 * Modes a PasswordView can be switched to through setPasswordType.
	 */
	NUMBER, // 数字
	TEXT, // 文字--密文显示
	TEXTVISIBLE, // 文字--明文
	TEXTWEB,
}
