package com.wm.adk.connection;

import com.wm.app.b2b.server.jca.LogDescriptor;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * Base class for ConnectionRequestInfo implementations.
 * The following ConnectionRequestInfo methods must be implemented as
 * part of the ConnectionRequestInfo implementation:
 *
 * equals(Object o)
 * hashCode()
 *
 * These methods are needed for performing request info matching.
 *
 */
public abstract class WmConnectionRequestInfo
    implements ConnectionRequestInfo, LogDescriptor
{
    // Public methods
    //

    /**
     * Return the display name for logging and tracing purposes.
     *
     * @return A no-empty String is expected.
     */
    public abstract String getLoggableName();


    /**
     * Must be implemented.
     *
     * @param  otherObject the reference object with which to compare
     * @return <code>true</code> if this object is the same as 
     *         the obj argument; <code>false</code> otherwise.
     */
    public abstract boolean equals(Object otherObject);

    /**
     * Return a hash code for this object
     *
     * @return A hash code as an int
     */
    public abstract int hashCode();
}
