package com.wm.adk;

import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.info.AdapterTypeInfo;

import java.util.Locale;

/**
 * The self-description of an adapter. An adapter package extends this class
 * and hands an instance to the runtime (service
 * wm.art.adapter.deployment:registerAdapterType, pipeline key "adapter").
 * The runtime loads the adapter's templates and connection factories with
 * the class loader of the subclass.
 */
public abstract class WmAdapter
{
	/**
	 * @return the unique name of the adapter type
	 */
	public abstract String getAdapterName();

	/**
	 * @return the version of the adapter
	 */
	public abstract String getAdapterVersion();

	/**
	 * @param locale the locale of the text
	 * @return the name of the adapter's vendor
	 */
	public abstract String getAdapterVendorName(Locale locale) throws AdapterException;

	/**
	 * @param locale the locale of the text
	 * @return the name of the adapter shown to users
	 */
	public abstract String getAdapterDisplayName(Locale locale) throws AdapterException;

	/**
	 * @param locale the locale of the text
	 * @return a description of the adapter
	 */
	public abstract String getAdapterDescription(Locale locale) throws AdapterException;

	/**
	 * @param locale the locale of the help
	 * @param dspName the name of the administration page the help is for
	 * @return the URL of the online help for that page
	 */
	public abstract String getAdapterOnlineHelp(Locale locale, String dspName) throws AdapterException;

	/**
	 * @return the manager of the adapter's own resource bundle (texts of its
	 *         templates, connection factories and listeners)
	 */
	public abstract AdapterResourceBundleManager getAdapterResourceBundleManager();

	/**
	 * Declares the adapter's connection factories, notification and listener
	 * templates and XidFactories.
	 *
	 * @param info what to fill
	 * @param locale the locale of the request
	 */
	public abstract void fillAdapterTypeInfo(AdapterTypeInfo info, Locale locale);

	/**
	 * @return the JCA specification version the adapter implements; "1.0" by default
	 */
	public String getAdapterJCASpecVersion()
	{
		return "1.0";
	}

	/**
	 * @return the patch level of the adapter; "0" (no patch) by default
	 */
	public String getAdapterPatchLevel()
	{
		return "0";
	}

	/**
	 * @return true if the adapter is under development (a custom adapter); false by default
	 */
	public boolean isAdapterInDevMode()
	{
		return false;
	}

	/**
	 * @return the names of the adapter's own administration menu items; none by default
	 */
	public String[] getUiItemNames()
	{
		return new String[0];
	}

	/**
	 * @param name the name of a menu item returned by {@link #getUiItemNames()}
	 * @return the URL of the item; null by default
	 */
	public String getUiItemUrl(String name)
	{
		return null;
	}

	/**
	 * @param name the name of a menu item returned by {@link #getUiItemNames()}
	 * @return the URL of the item's help; null by default
	 */
	public String getUiItemHelp(String name)
	{
		return null;
	}
}
