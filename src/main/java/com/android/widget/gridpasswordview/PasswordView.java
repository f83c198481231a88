/*
 * Contract for a grid password input: choose display type and visibility, set, clear or read the
 * text, and listen for changes.
 */
package com.android.widget.gridpasswordview;

interface PasswordView {
	void setPasswordType(PasswordType type);
	void setPasswordVisibility(boolean visible);
	void togglePasswordVisibility();
	void clearPassword();
	void setPassword(String password);
	String getPassWord();
	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
