package com.wm.adk.i18n;

import com.wm.adk.util.AdapterUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives access to the texts of one named resource bundle, loaded with a
 * given class loader, in any locale. Managers are obtained from
 * {@link AdapterResourceBundleManagerFactory}.
 */
public class AdapterResourceBundleManager
{
	private final String _bundleName;
	private final ClassLoader _loader;

	/**
	 * Creates the manager and checks that the bundle can be loaded.
	 *
	 * @param bundleName the base name of the bundle
	 * @param loader the class loader that finds the bundle
	 * @throws MissingResourceException if the bundle cannot be loaded
	 */
	AdapterResourceBundleManager(String bundleName, ClassLoader loader)
	{
		_bundleName = bundleName;
		_loader = loader;
		getBundle(Locale.getDefault());
	}

	/**
	 * @return the base name of the bundle
	 */
	public String getBundleName()
	{
		return _bundleName;
	}

	/**
	 * Returns the text of a key in the given locale.
	 *
	 * @param key the key
	 * @param locale the locale; the server locale if null
	 * @return the text
	 * @throws MissingResourceException if the bundle has no text for the key
	 */
	public String getStringResource(String key, Locale locale)
	{
		if (key == null)
		{
			throw new MissingResourceException("No key given for resource bundle " + _bundleName,
					_bundleName, key);
		}
		return getBundle(locale).getString(key);
	}

	/**
	 * Returns the text of a key in the given locale, formatted with the given arguments.
	 *
	 * @param key the key
	 * @param locale the locale; the server locale if null
	 * @param args the arguments of the message ({0}, {1}...), or null
	 * @return the formatted text
	 * @throws MissingResourceException if the bundle has no text for the key
	 */
	public String getStringResource(String key, Locale locale, String[] args)
	{
		String text = getStringResource(key, locale);
		if (args == null || args.length == 0)
		{
			return text;
		}
		return new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(args);
	}

	/**
	 * Returns the text of a key in the given locale, or the key itself when the
	 * bundle has no text for it.
	 *
	 * @param key the key
	 * @param locale the locale; the server locale if null
	 * @return the text, or the key
	 */
	public String getStringResourceNoExceptions(String key, Locale locale)
	{
		try
		{
			return getStringResource(key, locale);
		}
		catch (RuntimeException e)
		{
			return key;
		}
	}

	/**
	 * Returns the text of a key in the locale of the current client session.
	 *
	 * @param key the key
	 * @return the text
	 * @throws MissingResourceException if the bundle has no text for the key
	 */
	public String getStringResourceClientLocale(String key)
	{
		return getStringResourceClientLocale(key, null);
	}

	/**
	 * Returns the text of a key in the locale of the current client session,
	 * formatted with the given arguments.
	 *
	 * @param key the key
	 * @param args the arguments of the message ({0}, {1}...), or null
	 * @return the formatted text
	 * @throws MissingResourceException if the bundle has no text for the key
	 */
	public String getStringResourceClientLocale(String key, String[] args)
	{
		return getStringResource(key, clientLocale(), args);
	}

	private ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle(_bundleName, locale == null ? Locale.getDefault() : locale, _loader);
	}

	private static Locale clientLocale()
	{
		Locale locale = null;
		try
		{
			locale = AdapterUtil.getClientLocale();
		}
		catch (Throwable t)
		{
			// no client session: use the server locale
		}
		return locale == null ? Locale.getDefault() : locale;
	}
}
