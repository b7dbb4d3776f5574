package com.wm.pkg.art.error;

import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;

/**
 * The runtime's generic error: a message code "major.minor" of a resource bundle
 * (by default the runtime's own, {@link AdapterRuntimeGlobals#ERROR_RESOURCE_BUNDLE}),
 * its arguments, a detail document and a cause. Everything but the constructors
 * comes from {@link AdapterException}.
 */
public class DetailedException extends AdapterException
{
	/**
	 * @param majorCode the major code, for example 118
	 * @param minorCode the minor code, for example 5033
	 * @param errorMessageArgs the arguments of the message
	 * @param bundleName the bundle that holds the message
	 * @param detail detail of the error, or null
	 * @param reason the cause, or null
	 */
	public DetailedException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		super(majorCode, minorCode, errorMessageArgs, bundleName, detail, reason);
	}

	public DetailedException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, Throwable reason)
	{
		super(majorCode, minorCode, errorMessageArgs, bundleName, null, reason);
	}

	public DetailedException(int majorCode, int minorCode, String[] errorMessageArgs, String bundleName)
	{
		super(majorCode, minorCode, errorMessageArgs, bundleName, null, null);
	}

	public DetailedException(int majorCode, int minorCode, String bundleName)
	{
		super(majorCode, minorCode, null, bundleName, null, null);
	}

	/**
	 * A message of the runtime's own bundle with one argument.
	 *
	 * @param majorCode the major code
	 * @param minorCode the minor code
	 * @param errorMessageArg the only argument of the message
	 * @param reason the cause, or null
	 */
	public DetailedException(int majorCode, int minorCode, String errorMessageArg, Throwable reason)
	{
		super(majorCode, minorCode, new String[] { errorMessageArg },
				AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, null, reason);
	}
}
