/*
 * Callback contract HttpClient drives for asynchronous posts; because onFinish follows both
 * outcomes, it is the one place to undo what onStart began.
 */
package com.zennetix.framework.net;

/**
 * Callbacks of {@link HttpClient#asyncPost}, all on the main thread: onStart, then onSuccess or
 * onFaild, then onFinish.
 */
public interface HttpRequestListener {

	void onStart();

	/**
	 * @param json the response body, or null when it is empty
	 */
	void onSuccess(String json);

	/**
	 * @param errorCode one of the HttpClient.ERROR_* codes
	 */
	void onFaild(int errorCode);

	void onFinish();
}
