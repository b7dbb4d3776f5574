// Stand-in for the webMethods Integration Server API: a JCA connection event that says whether an error is fatal.
package com.wm.app.b2b.server.jca;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

/**
 * A ConnectionEvent that carries a fatal flag. On CONNECTION_ERROR_OCCURRED the pool destroys
 * the managed connection when the error is fatal and keeps it when it is not.
 */
public class WmConnectionEvent extends ConnectionEvent
{
	private final boolean fatal;

	public WmConnectionEvent(ManagedConnection source, int eventId, Exception exception, boolean isFatal)
	{
		super(source, eventId, exception);
		this.fatal = isFatal;
	}

	public boolean isFatal()
	{
		return fatal;
	}
}
