package com.wm.adk.notification;

/**
 * The outcome of an execution that produces no reply (a publishing notification).
 */
public class AsyncNotificationResults extends NotificationResults {

	/**
	 * @param notificationName name of the notification node that produced the results, or null
	 * @param hadError whether the execution failed
	 * @param errorInfo the error, or null
	 */
	public AsyncNotificationResults(String notificationName, boolean hadError, Throwable errorInfo) {
		super(notificationName, hadError, errorInfo);
	}
}
