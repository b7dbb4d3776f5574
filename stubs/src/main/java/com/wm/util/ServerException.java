// Stand-in for the webMethods Integration Server API: the base checked exception of server failures.
package com.wm.util;

public class ServerException extends Exception
{
	public ServerException(String message)
	{
		super(message);
	}

	public ServerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
