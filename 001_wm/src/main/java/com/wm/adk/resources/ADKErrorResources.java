/*
 * Supplies the ADK's error message texts as a list resource bundle, so the standard ResourceBundle
 * lookup can map an error key to its message. The key and value pairs live in one static
 * two-dimensional array, and getContents hands that array to the ListResourceBundle base class.
 * Most keys are built by joining the module area prefix to a three-digit code. Many message texts
 * carry numbered placeholders such as {0}, {1} and {2}, which callers must supply in that order.
 */
package com.wm.adk.resources;

import java.util.ListResourceBundle;

/**
 * This class holds the externalized error messages for ADK.
 * Contents are segregated according to MAJ (module area).
 */

public class ADKErrorResources extends ListResourceBundle {
    /******************************************************************
     * ListResourceBundle class methods.
     *****************************************************************/

    /**
     * Returns the error message resources.
     * @return The error message key/value pairs.
     */
    public Object[][] getContents() {
	// Returns the shared static array itself rather than a copy, so its row layout of key then
	// message must stay as is. ListResourceBundle reads these rows to answer lookups by key. For
	// example, ADK_MAJ + "505" produces the key "114.505", whose message expects one argument for
	// {0}. Keys ADK_MAJ + "503" and "556" each take several arguments, so callers must pass them
	// in the placeholder order shown.
	return contents;
    }

    /******************************************************************
     * Module area.
     *****************************************************************/

    private static final String ADK_MAJ = "114.";

    /******************************************************************
     * Error data.
     * (Note:  The format of the items defined here is very specific.
     * Items may be imported/exported and used outside of the ADK.
     * Any changes made to these rules must be coordinated with other
     * areas that rely on this format.)
     *****************************************************************/

    static final Object[][] contents = {
		{ADK_MAJ + "501", "Internal ADK Error: class {0} method {1} not supported."},
		{ADK_MAJ + "502", "Unable to get connection handle. Connection handle already exists."},
		{ADK_MAJ + "503", "Unable to get object from record.  Key is {0}.  Expected object of type {1}.  Found object of type {2}."},
		{ADK_MAJ + "504", "Object not found in record.  Key is {0}.  Expected object of type {1}."},
		{ADK_MAJ + "505", "Error while invoking adapter service {0}."},
		{ADK_MAJ + "506", "Unable to get resource bundle. Locale is not specified."},
		{ADK_MAJ + "511", "Unable to get ManagedConnectionFactory class. Class name not specified."},
		{ADK_MAJ + "512", "Unable to get ManagedConnectionFactory class {0}."},
		{ADK_MAJ + "513", "Unable to get Adapter Resource Bundle. Bundle name not specified."},
		{ADK_MAJ + "514", "Unable to get Adapter Resource Bundle {0}."},
		{ADK_MAJ + "515", "Unable to get Adapter Display Name. Adapter Resource Bundle not found."},
		{ADK_MAJ + "516", "Unable to get Adapter Display Name."},
		{ADK_MAJ + "517", "Unable to get Adapter Description. Adapter Resource Bundle not found."},
		{ADK_MAJ + "518", "Unable to get Adapter Description."},
		{ADK_MAJ + "519", "Unable to get Adapter Vendor Name. Adapter Resource Bundle not found."},
		{ADK_MAJ + "520", "Unable to get Adapter Vendor Name."},
		{ADK_MAJ + "521", "Unable to get ManagedConnectionFactory."},
		{ADK_MAJ + "522", "Unable to register ManagedConnectionFactory {0}."},
		{ADK_MAJ + "523", "Unable to get AdapterTypeDescriptor object."},
		{ADK_MAJ + "524", "Unable to get Adapter Base Online Help URL. Adapter Resource Bundle not found."},
		{ADK_MAJ + "525", "Unable to get Adapter Base Online Help URL."},
		{ADK_MAJ + "530", "Unable to get ManagedConnection. Internal error."},
		{ADK_MAJ + "531", "Unable to get ManagedConnectionFactory display name. Adapter Resource Bundle not found."},
		{ADK_MAJ + "532", "Unable to get ManagedConnectionFactory display name."},
		{ADK_MAJ + "533", "Unable to get ManagedConnectionFactory description. Adapter Resource Bundle not found."},
		{ADK_MAJ + "534", "Unable to get ManagedConnectionFactory description."},
		{ADK_MAJ + "535", "Unable to add connection event listener to ManagedConnectionFactory. Listener is null."},
		{ADK_MAJ + "536", "Unable to remove connection event listener from ManagedConnectionFactory. Listener is null."},
		{ADK_MAJ + "537", "Unable to fire connection event. Event is null."},
		{ADK_MAJ + "538", "Unable to get connection properties. Connection is null."},
		{ADK_MAJ + "539", "Internal Error: The method execute(WmManagedConnection,WmRecord,WmRecord) is not supported in class {0}."},
		{ADK_MAJ + "540", "Internal Error: The method fillWmTemplateDescriptor(WmTemplateDescriptor,Locale) is not supported in class {0}."},
		{ADK_MAJ + "541", "no write method in class \"{0}\" for property \"{1}\"."},
		{ADK_MAJ + "542", "could not set property \"{1}\" in class \"{0}\"."},
		{ADK_MAJ + "543", "could not introspect class \"{0}\":"},
		{ADK_MAJ + "544", "Value too short for parameter \"{0}\"."},
		{ADK_MAJ + "545", "Value missing for parameter \"{0}\"."},
		{ADK_MAJ + "546", "Can not use both a name space and a list of valid values for the same parameter!"},
		{ADK_MAJ + "547", "No parameter \"{0}\" in class."},
		{ADK_MAJ + "548", "Can not set group name after resourceDomain has already been set."},
		{ADK_MAJ + "549", "Group name already set for this parameter."},
		{ADK_MAJ + "550", "Field map used in more than one group."},
		{ADK_MAJ + "551", "Field map used in both variable and non-variable mode."},
		{ADK_MAJ + "552", "Tree map requires parameter to be in a field map"},
		{ADK_MAJ + "553", "This operation is not inside of an adapter, and may not use resourceDomains."},
		{ADK_MAJ + "554", "Property \"{0}\" has a resourceDomain dependency on itself."},
		{ADK_MAJ + "555", "Cannot set resourceDomain dependencies for parameter \"{0}\" because resourceDomain for parameter \"{1}\" has not been set yet or has no dependencies. Both parameters are in the same tuple, and must have the same dependencies."},
		{ADK_MAJ + "556", "Parameters \"{0}\" and \"{1}\" are in the same tuple, but have different resourceDomain dependencies: \"{2}\"/\"{3}\""},
		{ADK_MAJ + "557", "Could not set resourceDomain for parameter \"{0}\"."},
		{ADK_MAJ + "558", "This adapter does not support lookup of resource domain \"{0}\"."},
		{ADK_MAJ + "559", "This adapter does not support validation of resource domain \"{0}\"."},
		{ADK_MAJ + "560", "Unable to get property descriptor."},
		{ADK_MAJ + "561", "Argument \"names\" should not be null."},
		{ADK_MAJ + "562", "The length of argument \"{0}\" is not equal to the length of \"names\"."},
		{ADK_MAJ + "563", "Readonly parameter but no read method in class \"{0}\" for property \"{1}\"."},
		{ADK_MAJ + "564", "The field map \"{0}\" doesn't exist. Please make sure the field map was created first."},
		{ADK_MAJ + "565", "The field map provided \"{0}\" and the actual one \"{1}\" do not match."},
		{ADK_MAJ + "566", "Error while setting the flag to disable append all button in the editor."},
		{ADK_MAJ + "570", "Internal Error: local transaction is not supported for connection type {0}."},
		{ADK_MAJ + "571", "Internal Error: XA transaction is not supported for connection type {0}."},
		{ADK_MAJ + "600", "Unable to get a connection. Connection Manager not initialized."},
        {ADK_MAJ + "601", "Internal Error: The execute(InteractionSpec,Record,Record) in class {0} is not supported."},
        {"1", "Failed to unregister adapter type: {0}"},
        {ADK_MAJ + "598", "Failed to register adapter type: {0} Error:{1}"},
        {ADK_MAJ + "599", "Failed to unregister adapter type: {0} Error:{1}"}
    };
} // end ADKErrorResources
