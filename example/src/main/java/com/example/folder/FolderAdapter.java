/*
 * Describes the folder adapter to the adapter runtime and adds or removes its type from the
 * runtime. One shared instance, built when the class loads, holds the resource bundle manager that
 * every text lookup goes through. The package's startup and shutdown services each pass that
 * instance under "adapter" to a deployment service. The static describe helper lets the other
 * templates take their display name and description from the same bundle, keyed by their class
 * names.
 */
package com.example.folder;

import com.wm.adk.WmAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.util.Locale;

/**
 * The example adapter over a local folder: its self-description, and the package's startup and
 * shutdown services, which hand it to the runtime.
 */
public class FolderAdapter extends WmAdapter
{
	public static final String NAME = "FolderAdapter";

	/**
	 * Built during class initialisation, so the _bundle initializer runs here too; a bundle load
	 * failure surfaces as an ExceptionInInitializerError on first use of the class.
	 */
	private static final FolderAdapter INSTANCE = new FolderAdapter();

	private final AdapterResourceBundleManager _bundle = loadBundle();

	private static AdapterResourceBundleManager loadBundle()
	{
		try {
			return AdapterResourceBundleManagerFactory.getManager(FolderResourceBundle.class.getName(), FolderAdapter.class.getClassLoader());
		} catch (AdapterException e) {
			// AdapterException is checked, so it is wrapped unchecked to let a field initializer
			// call this method.
			throw new IllegalStateException(e);
		}
	}

	/** Startup service of the package: registers the adapter type. */
	public static void startup(IData pipeline) throws Exception
	{
		Service.doInvoke(NSName.create("wm.art.adapter.deployment:registerAdapterType"), adapterPipeline());
	}

	/** Shutdown service of the package: unregisters the adapter type. */
	public static void shutdown(IData pipeline) throws Exception
	{
		Service.doInvoke(NSName.create("wm.art.adapter.deployment:unregisterAdapterType"), adapterPipeline());
	}

	/**
	 * Both services hand over the same INSTANCE, so unregistering names the very object that was
	 * registered.
	 */
	private static IData adapterPipeline()
	{
		return IDataFactory.create(new Object[][] { { "adapter", INSTANCE } });
	}

	static AdapterResourceBundleManager bundle()
	{
		return INSTANCE._bundle;
	}

	/** Sets a template's display name and description from the bundle ("class.DISPLAYNAME", "class.DESCRIPTION"). */
	static void describe(WmDescriptor desc, Class<?> template, Locale locale)
	{
		// Keys use the fully qualified class name, so the bundle's entries must carry the package
		// prefix.
		desc.setDisplayName(INSTANCE._bundle.getStringResourceNoExceptions(template.getName() + ".DISPLAYNAME", locale));
		desc.setDescription(INSTANCE._bundle.getStringResourceNoExceptions(template.getName() + ".DESCRIPTION", locale));
	}

	public String getAdapterName()
	{
		return NAME;
	}

	public String getAdapterVersion()
	{
		return "1.0";
	}

	public String getAdapterVendorName(Locale locale)
	{
		return _bundle.getStringResource(NAME + ".VENDOR", locale);
	}

	public String getAdapterDisplayName(Locale locale)
	{
		return _bundle.getStringResource(NAME + ".DISPLAYNAME", locale);
	}

	public String getAdapterDescription(Locale locale)
	{
		return _bundle.getStringResource(NAME + ".DESCRIPTION", locale);
	}

	public String getAdapterOnlineHelp(Locale locale, String dspName)
	{
		// For example, dspName ".ABOUT" gives the key "FolderAdapter.HELP.ABOUT", which
		// FolderResourceBundle defines.
		return _bundle.getStringResourceNoExceptions(NAME + ".HELP" + dspName, locale);
	}

	public AdapterResourceBundleManager getAdapterResourceBundleManager()
	{
		return _bundle;
	}

	/**
	 * The names added here must be the real template classes: one connection factory, three
	 * notification types and one listener.
	 */
	public void fillAdapterTypeInfo(AdapterTypeInfo info, Locale locale)
	{
		info.addConnectionFactory(FolderConnectionFactory.class.getName());
		info.addNotificationType(FolderPollingNotification.class.getName());
		info.addNotificationType(FolderListenerNotification.class.getName());
		info.addNotificationType(FolderSyncListenerNotification.class.getName());
		info.addListenerType(FolderListener.class.getName());
	}
}
