// Stand-in for the webMethods Integration Server API: a document with this message id was already published.
package com.wm.app.b2b.server.dispatcher.exceptions;

public class DupeMsgException extends Exception
{
	public DupeMsgException(String message)
	{
		super(message);
	}
}
