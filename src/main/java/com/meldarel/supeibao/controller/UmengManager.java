/*
 * Builds a plain-text ACTION_SEND intent with the app name as subject and a recommendation line
 * ending in API.DOMAIN. It shows that intent through the system chooser, started from the held
 * activity.
 */
package com.meldarel.supeibao.controller;

import android.app.Activity;
import android.content.Intent;

import com.meldarel.supeibao.R;
import com.meldarel.supeibao.net.API;

/**
 * 分享：把应用推荐给好友（系统分享面板）
 */
public class UmengManager {
	private Activity activity;

	public UmengManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 打开分享面板：应用名、推荐语和链接
	 */
	public void oneKeyShare() {
		String appName = activity.getString(R.string.app_name);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, appName);
		send.putExtra(Intent.EXTRA_TEXT, "我在用" + appName + "，理赔材料拍照上传，进度随时可查，推荐你也试试：" + API.DOMAIN);
		activity.startActivity(Intent.createChooser(send, "推荐给好友"));
	}
}
