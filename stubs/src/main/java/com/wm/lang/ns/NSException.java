// Stand-in for the webMethods Integration Server API: a namespace failure.
package com.wm.lang.ns;

public class NSException extends Exception
{
	public NSException(String message)
	{
		super(message);
	}
}
