package com.wm.pkg.art.error;

import com.wm.adk.error.AdapterException;
import com.wm.adk.error.LocalizableException;
import com.wm.adk.error.LoggableException;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;

import java.util.Locale;

/**
 * An unchecked runtime error (a failure that may go away on retry, such as a
 * lost connection) with the same code model as {@link DetailedException}: a
 * message code "major.minor" of a resource bundle, its arguments, a detail
 * document and a cause.
 */
public class DetailedSystemException extends ISRuntimeException
	implements LocalizableException, LoggableException
{
	/** renders the message and holds code, arguments, bundle and cause */
	private final AdapterException _info;
	private String _nodeName;
	private boolean _logged;

	/**
	 * @param majorCode the major code, for example 117
	 * @param minorCode the minor code, for example 4002
	 * @param errorMessageArgs the arguments of the message
	 * @param bundleName the bundle that holds the message
	 * @param detail detail of the error (e.g. the service pipeline), or null
	 * @param reason the cause, or null
	 */
	public DetailedSystemException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		super();
		_info = new AdapterException(null, Integer.toString(majorCode) + "." + Integer.toString(minorCode),
				errorMessageArgs,
				(bundleName == null) ? AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE : bundleName,
				detail, reason);
		if (reason != null)
		{
			try
			{
				initCause(reason);
			}
			catch (IllegalStateException e)
			{
			}
		}
	}

	public DetailedSystemException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, Throwable reason)
	{
		this(majorCode, minorCode, errorMessageArgs, bundleName, null, reason);
	}

	public Throwable getLinkedThrowable()
	{
		return _info.getLinkedThrowable();
	}

	// LocalizableException interface
	public String getErrorKey()
	{
		return _info.getErrorKey();
	}

	public String[] getErrorMessageArgs()
	{
		return _info.getErrorMessageArgs();
	}

	public String getResourceBundleName()
	{
		return _info.getResourceBundleName();
	}

	public String getMessage()
	{
		return getLocalizedMessage(AdapterUtil.getServerLocale());
	}

	public String getLocalizedMessage()
	{
		return getLocalizedMessage(AdapterUtil.getServerLocale());
	}

	public String getLocalizedMessage(Locale locale)
	{
		return _info.getLocalizedMessage(locale);
	}

	// LoggableException interface
	public boolean logged()
	{
		return _logged;
	}

	public void setLogged(boolean logged)
	{
		_logged = logged;
	}

	public String getNodeName()
	{
		return _nodeName;
	}

	public void setNodeName(String nodeName)
	{
		_nodeName = nodeName;
	}
}
