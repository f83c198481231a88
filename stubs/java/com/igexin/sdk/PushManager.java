/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (2.x), which is not served by any
 * Maven repository. It has only the members the app calls. initialize() gives the app a client id
 * the way the SDK does once it has registered: a broadcast to the app's push receiver with the
 * extras action = 10002 and "clientid". The id is generated once per install and kept, as the
 * SDK keeps its own. There is no push server here, so no payload (action 10001) ever arrives
 * from this class.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String RECEIVER = "com.meldarel.supeibao.receiver.PushReceiver";
	private static final int GET_CLIENTID = 10002;
	private static final String PREFS = "getui_sdk";
	private static final String KEY_CLIENTID = "clientid";

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private PushManager() {
	}

	public void initialize(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, RECEIVER);
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId(context));
		context.sendBroadcast(intent);
	}

	/** The receipt of a pass-through message; there is no push server to take it. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}

	private static String clientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = prefs.getString(KEY_CLIENTID, null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENTID, cid).commit();
		}
		return cid;
	}
}
