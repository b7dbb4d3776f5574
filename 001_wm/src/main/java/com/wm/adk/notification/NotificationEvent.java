package com.wm.adk.notification;

/**
 * The data a listener received, handed to the listener notification that supports it.
 * Listeners may create a more specific event by subclassing (see
 * WmNotificationListener.createNotificationEvent).
 */
public class NotificationEvent {

	private Object _data;

	/**
	 * @param data the data received by the listener
	 */
	public NotificationEvent(Object data) {
		_data = data;
	}

	/**
	 * @return the data received by the listener
	 */
	public Object getData() {
		return _data;
	}
}
