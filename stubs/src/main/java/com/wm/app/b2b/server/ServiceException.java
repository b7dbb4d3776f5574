// Stand-in for the webMethods Integration Server API: the checked exception a service fails with.
package com.wm.app.b2b.server;

import com.wm.util.ServerException;

public class ServiceException extends ServerException
{
	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(Throwable cause)
	{
		super(cause == null ? null : (cause.getMessage() != null ? cause.getMessage() : cause.toString()), cause);
	}

	public ServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
