package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.Locale;

/**
 * The service-level twin of an {@link AdapterException}: the same code,
 * arguments, bundle, detail and cause, as an exception an Integration Server
 * service may throw. Created by AdapterException and returned by
 * {@link AdapterException#getAdapterServiceException()}.
 */
public class AdapterServiceException extends ServiceException
	implements LocalizableException, LoggableException
{
	/** renders the message: the AdapterException with the same code, bundle and cause */
	private final AdapterException _info;
	private String _nodeName;
	private boolean _logged;

	/**
	 * @param bundleManager the manager of the bundle that holds the message, or null
	 * @param majorCode the major code, for example "118"
	 * @param errorCode the minor code ("5033") or the whole key ("118.5033")
	 * @param errorMessageArgs the arguments of the message
	 * @param bundleName the name of the bundle, used when no manager is given
	 * @param detail detail of the error
	 * @param reason the cause, or null
	 * @param defaultMessage the message to use when the bundle has no text for the key
	 * @param doLog false if the exception must not be logged by itself (its
	 *        AdapterException is logged instead)
	 */
	public AdapterServiceException(AdapterResourceBundleManager bundleManager, String majorCode,
			String errorCode, String[] errorMessageArgs, String bundleName, IData detail,
			Throwable reason, String defaultMessage, boolean doLog)
	{
		super((String) null);
		String key = errorCode;
		if (majorCode != null && errorCode != null && errorCode.indexOf('.') < 0)
		{
			key = majorCode + "." + errorCode;
		}
		if (bundleManager != null)
		{
			_info = new AdapterException(bundleManager, key, errorMessageArgs, detail, reason);
		}
		else
		{
			_info = new AdapterException(defaultMessage, key, errorMessageArgs, bundleName, detail, reason);
		}
		_logged = !doLog;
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

	public AdapterServiceException(AdapterResourceBundleManager bundleManager, String majorCode,
			String errorCode, String[] errorMessageArgs, String bundleName, IData detail,
			String defaultMessage)
	{
		this(bundleManager, majorCode, errorCode, errorMessageArgs, bundleName, detail, null, defaultMessage, true);
	}

	public AdapterServiceException(AdapterResourceBundleManager bundleManager, String majorCode,
			String errorCode, String[] errorMessageArgs, String bundleName, IData detail,
			Throwable reason, String defaultMessage)
	{
		this(bundleManager, majorCode, errorCode, errorMessageArgs, bundleName, detail, reason, defaultMessage, true);
	}

	public AdapterServiceException(AdapterResourceBundleManager bundleManager, String majorCode,
			String errorCode, String[] errorMessageArgs, String bundleName, IData detail,
			String defaultMessage, boolean doLog)
	{
		this(bundleManager, majorCode, errorCode, errorMessageArgs, bundleName, detail, null, defaultMessage, doLog);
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
