/*
 * Base request listener that passes request start and finish on to an optional TaskListener and
 * turns failure codes into toast messages. Subclasses only have to handle the response body in
 * onSuccess.
 */
package com.meldarel.supeibao.net;

import com.meldarel.supeibao.controller.TaskListener;
import com.meldarel.supeibao.utils.UIUtils;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;

public abstract class HttpResponse implements HttpRequestListener {
	/**
	 * May be null, in which case onStart and onFinish do nothing.
	 */
	private TaskListener taskListener;

	public HttpResponse(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	@Override
	public void onStart() {
		if (taskListener != null) {
			taskListener.onTaskStart();
		}
	}

	/**
	 * Each subclass must parse the raw response body here, because no shared handling exists.
	 */
	@Override
	public abstract void onSuccess(String json);
	
	

	@Override
	public void onFaild(int errorCode) {
		// Both timeouts show the timeout message, and ERROR_NOT_CONNECTED shows not connected. Any other
		// code gets the generic network error.
		if (errorCode == HttpClient.ERROR_CONNECT_TIMEOUT) {
			UIUtils.toast("网络链接超时!");
		} else if (errorCode == HttpClient.ERROR_NOT_CONNECTED) {
			UIUtils.toast("网络未链接!");
		} else if (errorCode == HttpClient.ERROR_READ_TIMEOUT) {
			UIUtils.toast("网络链接超时!");
		} else {
			UIUtils.toast("网络错误!");
		}
	}

	@Override
	public void onFinish() {
		if (taskListener != null) {
			taskListener.onTaskFinish();
		}
	}
}
