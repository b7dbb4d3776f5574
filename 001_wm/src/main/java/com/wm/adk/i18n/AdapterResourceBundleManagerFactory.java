package com.wm.adk.i18n;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.WeakHashMap;

/**
 * Creates and caches the resource bundle managers, one for each bundle name
 * and class loader.
 */
public class AdapterResourceBundleManagerFactory
{
	/**
	 * Weak keys let a class loader that is no longer used be dropped together with its managers.
	 * Weak values let a manager nobody holds be collected and then rebuilt on the next lookup.
	 */
	private static final WeakHashMap<ClassLoader, HashMap<String, WeakReference<AdapterResourceBundleManager>>> _managers =
		new WeakHashMap<ClassLoader, HashMap<String, WeakReference<AdapterResourceBundleManager>>>();

	/**
	 * Returns the manager of a bundle that the runtime's own class loader (or,
	 * failing that, the thread's context class loader) can load.
	 *
	 * @param bundleName the base name of the bundle
	 * @return the manager
	 * @throws MissingResourceException if the bundle cannot be loaded
	 */
	public static AdapterResourceBundleManager getManager(String bundleName)
	{
		if (bundleName == null)
		{
			throw new MissingResourceException("No resource bundle name given", null, null);
		}
		ClassLoader own = AdapterResourceBundleManagerFactory.class.getClassLoader();
		try
		{
			return lookup(bundleName, own);
		}
		catch (MissingResourceException e)
		{
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			// A second try only makes sense with a different loader, so the first failure is
			// rethrown when there is no context loader or it is the runtime's own.
			if (context == null || context == own)
			{
				throw e;
			}
			return lookup(bundleName, context);
		}
	}

	/**
	 * Returns the manager of a bundle loaded with the given class loader
	 * (for example an adapter's own bundle).
	 *
	 * @param bundleName the base name of the bundle
	 * @param loader the class loader that finds the bundle
	 * @return the manager
	 * @throws AdapterException if no name is given or the bundle cannot be loaded
	 */
	public static AdapterResourceBundleManager getManager(String bundleName, ClassLoader loader)
		throws AdapterException
	{
		if (bundleName == null)
		{
			throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.513", null, null, null);
		}
		try
		{
			return lookup(bundleName, loader);
		}
		catch (MissingResourceException e)
		{
			throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.514",
					new String[] { bundleName }, null, e);
		}
	}

	/**
	 * Returns the text of a key of the named bundle in the locale of the current
	 * client session, formatted with the given arguments.
	 *
	 * @param bundleName the base name of the bundle
	 * @param key the key
	 * @param args the arguments of the message, or null
	 * @return the formatted text, or the key when the bundle or the text cannot be found
	 */
	public static String getStringResourceClientLocaleNoExceptions(String bundleName, String key, String[] args)
	{
		try
		{
			return getManager(bundleName).getStringResourceClientLocale(key, args);
		}
		catch (RuntimeException e)
		{
			// Any runtime failure, a missing bundle, key or name included, yields the key itself,
			// so a caller always has some text to show.
			return key;
		}
	}

	/**
	 * Synchronized because neither WeakHashMap nor HashMap is thread safe; one lock guards the
	 * maps of all loaders.
	 */
	private static synchronized AdapterResourceBundleManager lookup(String bundleName, ClassLoader loader)
	{
		if (loader == null)
		{
			// Classes of the bootstrap loader report a null loader; the system loader takes its
			// place, both as map key and for loading.
			loader = ClassLoader.getSystemClassLoader();
		}
		HashMap<String, WeakReference<AdapterResourceBundleManager>> byName = _managers.get(loader);
		if (byName == null)
		{
			byName = new HashMap<String, WeakReference<AdapterResourceBundleManager>>();
			_managers.put(loader, byName);
		}
		WeakReference<AdapterResourceBundleManager> ref = byName.get(bundleName);
		AdapterResourceBundleManager mgr = ref == null ? null : ref.get();
		if (mgr == null)
		{
			// If the constructor throws, nothing is cached and the next call tries again.
			mgr = new AdapterResourceBundleManager(bundleName, loader);
			byName.put(bundleName, new WeakReference<AdapterResourceBundleManager>(mgr));
		}
		return mgr;
	}
}
