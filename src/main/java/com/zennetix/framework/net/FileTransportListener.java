/*
 * An adapter for uploads in which only success must be implemented. HttpClient.uploadFile maps its
 * request callbacks onto these and drops onFinish.
 */
package com.zennetix.framework.net;

/**
 * Callbacks of {@link HttpClient#uploadFile}, all on the main thread: onTransportStart, then
 * onTransportSuccess or onTransportFaild.
 */
public abstract class FileTransportListener {

	public void onTransportStart() {
	}

	public abstract void onTransportSuccess(String response);

	/**
	 * @param errorCode one of the HttpClient.ERROR_* codes
	 */
	public void onTransportFaild(int errorCode) {
	}
}
