package com.wm.adk.error;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Renders the message of a {@link LocalizableException} in a given locale.
 */
public class LocalizableExceptionUtil
{
	/**
	 * Looks up the error key of the exception in its resource bundle (or, when the
	 * exception names no bundle or its bundle cannot be loaded, in the given manager)
	 * and formats it with the message arguments of the exception.
	 *
	 * @param ex the exception
	 * @param locale the locale of the message
	 * @param mgr the manager to use when the exception's own bundle is not available
	 * @param defaultMessage the message to return when no text is found
	 * @return the localized message; the default message, or the key and the
	 *         arguments, when the bundle has no text for the key
	 */
	public static String getLocalizedMessage(LocalizableException ex, Locale locale,
			AdapterResourceBundleManager mgr, String defaultMessage)
	{
		String key = ex.getErrorKey();
		String[] args = ex.getErrorMessageArgs();
		if (key == null)
		{
			return defaultMessage;
		}

		try
		{
			String bundleName = ex.getResourceBundleName();
			if (bundleName != null && (mgr == null || !bundleName.equals(mgr.getBundleName())))
			{
				mgr = AdapterResourceBundleManagerFactory.getManager(bundleName);
			}
		}
		catch (MissingResourceException e)
		{
			// the exception's own bundle is not available: keep the given manager
		}
		if (mgr != null)
		{
			try
			{
				return mgr.getStringResource(key, locale, args);
			}
			catch (MissingResourceException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		if (defaultMessage != null)
		{
			return defaultMessage;
		}
		StringBuffer sb = new StringBuffer(key);
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				sb.append(i == 0 ? ": " : ", ").append(args[i]);
			}
		}
		return sb.toString();
	}
}
