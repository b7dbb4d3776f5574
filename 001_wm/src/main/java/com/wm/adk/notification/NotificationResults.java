package com.wm.adk.notification;

/**
 * The outcome of one execution of a listener notification: whether it failed and why.
 */
public class NotificationResults {

	private boolean _hadError;
	private Object _errorInfo;

	/**
	 * @param notificationName name of the notification node that produced the results, or null
	 * @param hadError whether the execution failed
	 * @param errorInfo the error (usually a Throwable), or null
	 */
	public NotificationResults(String notificationName, boolean hadError, Object errorInfo) {
		_hadError = hadError;
		_errorInfo = errorInfo;
	}

	/**
	 * @return true if the execution failed
	 */
	public boolean hadError() {
		return _hadError;
	}

	/**
	 * @param hadError whether the execution failed
	 */
	public void setHadError(boolean hadError) {
		_hadError = hadError;
	}

	/**
	 * @return the error of a failed execution (usually a Throwable), or null
	 */
	public Object getErrorInfo() {
		return _errorInfo;
	}
}
