// Stand-in for the webMethods Integration Server API: the dispatcher could not store a document.
package com.wm.app.b2b.server.dispatcher.exceptions;

public class PersistenceException extends Exception
{
	private final Throwable wrapped;

	public PersistenceException(String message, Throwable wrapped)
	{
		super(message, wrapped);
		this.wrapped = wrapped;
	}

	public Throwable getWrappedException()
	{
		return wrapped;
	}
}
