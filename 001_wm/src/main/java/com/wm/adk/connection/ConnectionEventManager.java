package com.wm.adk.connection;

import com.wm.app.b2b.server.jca.WmConnectionEvent;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

/**
 * Factory class responsible for instantiating a ConnectionEvent.
 */
public class ConnectionEventManager 
{
    /**
     * This method instantiates and returns ConnectionEvent
     *
     * @param  source           -- the ManagedConnection that is the source
     *                             of the event
     * @param  eid              -- Id of the event that has occured
     * @param  connectionHandle -- the connection handle associated
     *                             with this Event
     * @return ConnectionEvent
     */
    public static ConnectionEvent createEvent(ManagedConnection source,
                                              int eid,
                                              Object connectionHandle)
    {
	ConnectionEvent event = new ConnectionEvent(source, eid);
	event.setConnectionHandle(connectionHandle);
	return event;
    }

    /**
     * This method instantiates and returns ConnectionEvent
     *
     * @param  source           -- the ManagedConnection that is the source
     *                             of the event
     * @param  eid              -- Id of the event that has occured
     * @param  ex               -- a non-null exception that caused this event
     * @param  connectionHandle -- the connection handle associated
     *                             with this Event
     * @return ConnectionEvent
     */
    public static ConnectionEvent createEvent(ManagedConnection source,
                                              int eid,
                                              Exception ex,
                                              Object connectionHandle)
    {
	ConnectionEvent event = new ConnectionEvent(source, eid, ex);
	event.setConnectionHandle(connectionHandle);
	return event;
    }

    /**
     * This method instantiates and returns ConnectionEvent
     *
     * @param  source           -- the ManagedConnection that is the source
     *                             of the event
     * @param  eid              -- Id of the event that has occured
     * @param  ex               -- a non-null exception that caused this event
     * @param  connectionHandle -- the connection handle associated
     *                             with this Event
     * @param  isFatal          -- true, only if the exception ex is Fatal.
     * @return ConnectionEvent
     */
    public static ConnectionEvent createEvent(ManagedConnection source,
                                              int eid,
                                              Exception ex,
                                              Object connectionHandle,
                                              boolean isFatal)
    {
	WmConnectionEvent event = new WmConnectionEvent(source, eid, ex, isFatal);
	event.setConnectionHandle(connectionHandle);
	return event;
    }
}
