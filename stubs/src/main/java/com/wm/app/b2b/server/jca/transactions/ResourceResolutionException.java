// Stand-in for the webMethods Integration Server API: a resource id could not be resolved.
package com.wm.app.b2b.server.jca.transactions;

public class ResourceResolutionException extends Exception
{
	public ResourceResolutionException(Throwable cause)
	{
		super(cause);
	}
}
