// Stand-in for the webMethods Integration Server API: an unchecked failure of the server's infrastructure.
package com.wm.app.b2b.server;

public class ISRuntimeException extends RuntimeException
{
	public ISRuntimeException()
	{
	}
}
