/*
 * Receives push SDK broadcasts and branches on their integer "action" extra. A payload broadcast
 * is acknowledged to the SDK, then its bytes are decoded and handed to RecordStateController. A
 * client-ID broadcast stores the ID in a static field that getcid reads, then calls
 * AccountController.pushToken().
 */
package com.meldarel.supeibao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.RecordStateController;
import com.meldarel.supeibao.utils.LogUtils;
import com.igexin.sdk.PushManager;
import com.zennetix.framework.log.LogPrinter;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getName();
	public static StringBuilder payloadData = new StringBuilder();
	/**
	 * Static, so it keeps its value across receiver instances. It stays null until the first
	 * client-ID broadcast arrives.
	 */
	private static String ccid;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogPrinter.debug("这个值等于多少啊-->" + bundle.getInt("action"));
		// Bundle.getInt returns 0 when the key is absent, so such broadcasts fall to default and
		// are ignored.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			// The receipt above is sent even when the payload is null.
			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				LogUtils.debug("收到的透传消息:" + data);
				RecordStateController.getReceiverData(data, context);

			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Stored before pushToken() runs, so getcid already returns the new ID during that
			// call.
			ccid = cid;
			LogUtils.debug("pushdev", "ClientID=" + cid);
			LogPrinter.debug("推送的CID->" + cid);
			AccountController.getInstance().pushToken();
			break;

		default:
			break;
		}
	}

	public static String getcid() {

		return ccid;
	}
}
