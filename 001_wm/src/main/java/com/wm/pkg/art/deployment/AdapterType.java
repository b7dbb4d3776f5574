package com.wm.pkg.art.deployment;

import com.wm.adk.error.AdapterException;
import com.wm.adk.notification.WmNotification;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.j2eecaBridge.InteractionSpecBridge;
import com.wm.pkg.art.j2eecaBridge.RecordFactoryBridge;

import java.util.HashMap;
import java.util.Locale;

import javax.resource.cci.InteractionSpec;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Interface definition of the value object(s) which are the externally visible
 * representation of an Adapter Type. This implementation object may either
 * delegate to admin, manage or real implementation objects.
 *  
 */
public interface AdapterType {

	public String getAdapterName() throws com.wm.adk.error.AdapterException;	

	public String getAdapterVendorName(Locale l) throws com.wm.adk.error.AdapterException;	
	
	/*
	 * The display name should be displayed in appropritate language
	 */
	public String getAdapterDisplayName(Locale l) throws com.wm.adk.error.AdapterException;	

	/*
	 * The description should be displayed in appropriate language
	 */
	public String getAdapterDescription(Locale l) throws com.wm.adk.error.AdapterException;
	
	/**
     * Returns the release note of the adapter.
     * @return Adapter release note.
     * @exception AdapterException
     */
	public String getAdapterReleaseNote (Locale locale) throws com.wm.adk.error.AdapterException;
	
	
	/**
	 * This function should return the copyright notice string with the copyright sign(s)
	 * for the adapter.
	 * @param locale the locale to be used to format date/time/number in the string
	 * @return the Copyright notice String.
	 * @exception AdapterException
	 */
	public String getAdapterCopyright(Locale locale) throws AdapterException;

	/**
	 * This function returns the name of the encoding that the copyright string
	 *  should be converted to.
	 * @param locale the locale to be used
	 * @return the name of the encoding type
	 */
	public String getCopyrightEncoding(Locale locale); 
	
	/** 
	 * return the help package files, as either a WmZIP wrapped file or file URL 
	 * that can be unwrapped by the Server. 
	 * @param locale
	 * @param descriptiveName
	 * @return String
	 * @throws AdapterException if there is an error occurred during the construction of the URL. 
	 */
	public String getAdapterOnlineHelp(Locale locale, String descriptiveName ) throws AdapterException;
	
	public String getAdapterVersion() throws com.wm.adk.error.AdapterException;	
	
	/**
	 * Returns an array of strings of updates currently installed on the adapter. 
   	 * @return Array of update names 
	 *         null if no updates are applied
	 * @exception AdapterException
	 * 	
	 */
	public String[] getInstalledUpdates() throws AdapterException;

	/*
	 * Return the specification of the J2EE implementation that this node implements
	 */
	public String getAdapterJCASpecVersion() throws com.wm.adk.error.AdapterException;	
	
	/*
	 * Return the number of mcf instances without loading them.
	 */
	public int getNumberOfManagedConnectionFactories();
	
	
	/*
	 * get the ManagedConnectionFactory of the particular class
	 * This returns one instance of each type of ManagedConnectionFactory.
	 */
	public javax.resource.spi.ManagedConnectionFactory[] 
		getManagedConnectionFactories()	throws	AdapterException;
	
	/*
	 * get the ManagedConnectionFactory for the given connection factory class name
	 */
	public ManagedConnectionFactory getManagedConnectionFactory(String className);
	
	
	/*
	 * Get display information for the ManagedConnectionFactory with the specified class name.
	 */
	public HashMap getManagedConnectionFactoryDisplayInfo(String className, Locale locale) throws DetailedException;
	
	
	/*
	 * Returns the transaction support level of the given managed connection factory.
	 */
	public int getTransactionSupportLevel(ManagedConnectionFactory mcf);
	
    /*
     * Gets the XidFactory entries mapped by XAResource class names.
     */
    public HashMap getXidFactoryMap();

	/*
	 * Get display information for the listener with the specified class name.
	 */
	public HashMap getListenerDisplayInfo(String className, Locale locale) throws DetailedException;

	
	/*
	 *  InteractionSpec createInteractionSpec(String interactionSpecClassName )
	 */
	public InteractionSpec createInteractionSpec(String interactanctionSpecClassName) throws DetailedException;

	/** 
	 * Returns the bridge used to handle interaction specs.
	 */
	public InteractionSpecBridge getInteractionSpecBridge();
	
	/** 
	 * Returns the bridge used to handle record factories.
	 */
	public RecordFactoryBridge getRecordFactoryBridge();

	/**
	 * Create a notification instance for the given notification name.
	 */
	public WmNotification createNotification(String notificationName) throws DetailedException;

	/**
	 * Return a template instance for definition of ListenerTypes.
	 * 
	 * @param listenerName
	 *            name of the listener class
	 * @return a template instance for a definition object of a specific
	 *         Listener Class
	 * @throws DetailedException
	 */
	public com.wm.adk.notification.WmNotificationListener 
		createListener(String listenerName) throws DetailedException;
	
	public String[] getListenerTemplateClassNames();
	
	public String[] getNotificationTemplateClassNames();
	
	public boolean supportsListeners();

	public boolean supportsAdvancedListeners();

	public boolean isListenerTypeMultiNode(String listenerClassName);
	
	public boolean supportsListenerNotifications();

	public boolean supportsPollingNotifications();
	
	/*
	 * Names of the UI items provided by the adapter
	 */
	public String[] getUiItemNames();

	/*
	 * URL of the given UI item
	 */
	public String getUiItemUrl(String uiItemName);
	
	
	/*
	 * Help description of the given UI item
	 */
	public String getUiItemHelp(String uiItemName);
	
	
	/*
	 * It should be the name of the ADK package that implements this adapter
	 */
	public String getAdapterPackageName(); 
		
	/* Discover the updates that have been installed on the adapter. Updates the list
	 * of installed updates. 
	 * @exception DetailedException
	 */	
   public void discoverUpdates() throws DetailedException;
}
