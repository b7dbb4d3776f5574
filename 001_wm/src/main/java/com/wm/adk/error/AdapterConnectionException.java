/*
 * Adapter error for connection failures that carries a fatal flag; both constructors leave it
 * true, and setFatal can change it afterward.
 */
package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.data.IData;

public class AdapterConnectionException extends AdapterException
{
	/**
	 * Protected, so subclasses can read or change the flag directly as well as through the
	 * accessors.
	 */
	protected boolean _fatal = true;

	public AdapterConnectionException(AdapterResourceBundleManager bundleManager,
                           String majorCode, String errorCode, String[] errorMessageArgs,
						   IData detail, 
                           Throwable reason)
	{
		// Delegates with logIt passed as true to the superclass.
		this(bundleManager,majorCode,errorCode,errorMessageArgs,detail,reason,true);
	}

	public AdapterConnectionException(AdapterResourceBundleManager bundleManager,
                           String majorCode, String errorCode, String[] errorMessageArgs,
						   IData detail,
                           Throwable reason, boolean logIt)
	{
		super(bundleManager,majorCode,errorCode,errorMessageArgs,detail,reason,logIt);
		// Each new instance starts fatal; callers may clear this with setFatal(false).
		setFatal(true);
	}

	public void setFatal(boolean fatal)
	{
		_fatal = fatal;
	}

	public boolean isFatal()
	{
		return _fatal;
	}

}
