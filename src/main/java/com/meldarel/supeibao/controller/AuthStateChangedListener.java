/*
 * Callbacks AccountController fires on login, sign-out and in-place profile refresh.
 */
package com.meldarel.supeibao.controller;

import com.meldarel.supeibao.bean.User;

public interface AuthStateChangedListener {
	// 登陆
	void onLogin(User user);

	// 注销
	void onSignOut();

	// User信息发生改变的时候
	void onUserRefresh(User user);
}
