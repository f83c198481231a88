/*
 * Callback contract through which controller tasks report start, outcome and finish; callers pair
 * start and finish work, such as showing and hiding progress.
 */
package com.meldarel.supeibao.controller;

/**
 * Result of a controller task, called on the main thread: onTaskStart, then onTaskSuccess or
 * onTaskFaild, then onTaskFinish.
 */
public interface TaskListener<T> {
	void onTaskStart();

	void onTaskSuccess(T result);

	// errorCode 1: the server or a local check refused; 1024: some pictures failed to upload
	void onTaskFaild(int errorCode, String reason);

	void onTaskFinish();
}
