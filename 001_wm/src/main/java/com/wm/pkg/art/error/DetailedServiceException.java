package com.wm.pkg.art.error;

import com.wm.adk.error.AdapterException;
import com.wm.adk.error.LocalizableException;
import com.wm.adk.error.LoggableException;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;

import java.util.Locale;

/**
 * The exception the runtime's services throw: a message code "major.minor" of a
 * resource bundle (by default the runtime's own), its arguments, the service
 * pipeline as detail and a cause. Its message is the localized text of the code,
 * e.g. "[ART.118.5033] ...", followed by the message of the cause. Instances are
 * made with the static create methods.
 */
public class DetailedServiceException extends ServiceException
	implements LocalizableException, LoggableException
{
	/** renders the message and holds code, arguments, bundle and cause; null for a plain message */
	private final AdapterException _info;
	/** the plain message, when there is no code */
	private final String _message;
	private final Throwable _throwable;
	private String _nodeName;
	private boolean _logged;

	private DetailedServiceException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		this(Integer.toString(majorCode) + "." + Integer.toString(minorCode), errorMessageArgs,
				bundleName, detail, reason);
	}

	private DetailedServiceException(String errorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		super((String) null);
		_info = new AdapterException(null, errorCode, errorMessageArgs,
				(bundleName == null) ? AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE : bundleName,
				detail, reason);
		_message = null;
		_throwable = reason;
		linkCause(reason);
	}

	private DetailedServiceException(String message, Throwable reason)
	{
		super((String) null);
		_info = null;
		_message = message;
		_throwable = reason;
		linkCause(reason);
	}

	private void linkCause(Throwable reason)
	{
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

	private static String[] args(String arg)
	{
		return new String[] { arg };
	}

	public static DetailedServiceException create(int majorCode, int minorCode, IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, null, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, null, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, bundleName, pipeline, reason);
	}

	/**
	 * An exception with a plain, not localized message.
	 */
	public static DetailedServiceException create(String message, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(message, reason);
	}

	/**
	 * The service exception for a DetailedException: same code, arguments, bundle,
	 * cause, node name and logged state.
	 */
	public static DetailedServiceException create(DetailedException de)
	{
		DetailedServiceException dse = new DetailedServiceException(de.getErrorKey(),
				de.getErrorMessageArgs(), de.getResourceBundleName(), null, de.getLinkedThrowable());
		dse.setNodeName(de.getNodeName());
		dse.setLogged(de.logged());
		return dse;
	}

	public Throwable getLinkedThrowable()
	{
		return _throwable;
	}

	// LocalizableException interface
	public String getErrorKey()
	{
		return (_info == null) ? null : _info.getErrorKey();
	}

	public String[] getErrorMessageArgs()
	{
		return (_info == null) ? null : _info.getErrorMessageArgs();
	}

	public String getResourceBundleName()
	{
		return (_info == null) ? null : _info.getResourceBundleName();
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
		return (_info == null) ? _message : _info.getLocalizedMessage(locale);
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
