/*
 * Holds the state of one notification run: the listener, the list of notifications and the input
 * data are set by the constructor and only read afterwards, while the handler and its results stay
 * null until setResults stores them.
 */
package com.wm.pkg.art.notification;

import com.wm.adk.notification.NotificationResults;
import com.wm.adk.notification.WmListenerNotification;
import com.wm.adk.notification.WmNotificationListener;

import java.util.List;

public class NotificationExecution {

    private WmNotificationListener _listener;
    private List _notifications;
    private Object _data;
    private WmListenerNotification _handler;
    private NotificationResults _results;

    public NotificationExecution(WmNotificationListener listener, List notifications, Object data) {
        _listener = listener;
        _notifications = notifications;
        _data = data;
    }

    public Object getInput() {
        return _data;
    }

    public WmNotificationListener getListener() {
        return _listener;
    }

    public List getAllNotifications() {
        return _notifications;
    }

    public WmListenerNotification getNotificationHandler() {
        return _handler;
    }

    public NotificationResults getResults() {
        return _results;
    }

    /**
     * Sets handler and results together so they always describe the same run; a later call
     * replaces both.
     */
    public void setResults(WmListenerNotification handler, NotificationResults results) {
        _handler = handler;
        _results = results;
    }
}
