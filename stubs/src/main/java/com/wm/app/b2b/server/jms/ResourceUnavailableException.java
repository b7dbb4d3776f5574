// Stand-in for the webMethods Integration Server API: a JMS connection alias or destination is not available.
package com.wm.app.b2b.server.jms;

public class ResourceUnavailableException extends Exception
{
	public ResourceUnavailableException(String message)
	{
		super(message);
	}
}
