// Stand-in for the webMethods Integration Server API: the name a pooled JCA object gives for logging.
package com.wm.app.b2b.server.jca;

/**
 * Implemented by managed connection factories and connection request infos, so that the
 * connection pool can name them in its messages.
 */
public interface LogDescriptor
{
	String getLoggableName();
}
