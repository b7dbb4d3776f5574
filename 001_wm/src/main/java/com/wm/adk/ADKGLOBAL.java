package com.wm.adk;

import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;

/**
 * Global constants of the adapter development kit: its error message bundle
 * and the manager of that bundle.
 */
public final class ADKGLOBAL
{
	private static final String ADK_ERROR_RESOURCE_BUNDLE = "com.wm.adk.resources.ADKErrorResources";

	/** The manager of the ADK error messages (keys "114.501"...). */
	public static final AdapterResourceBundleManager ERROR_RESOURCE_BUNDLE_MGR =
		AdapterResourceBundleManagerFactory.getManager(ADK_ERROR_RESOURCE_BUNDLE);

	/**
	 * @return the manager of the ADK error messages
	 */
	public static AdapterResourceBundleManager getErrorResourceBundleManager()
	{
		return ERROR_RESOURCE_BUNDLE_MGR;
	}

	/**
	 * @return the name of the ADK error message bundle
	 */
	public static String getAdapterResourceBundleName()
	{
		return ADK_ERROR_RESOURCE_BUNDLE;
	}
}
