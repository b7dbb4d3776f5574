package com.wm.adk.metadata;

import com.wm.adk.error.AdapterException;

/**
 * What an adapter fills in <code>fillWmDescriptor</code> (connection factories,
 * listeners) or <code>populateMetadata</code> (service and notification templates):
 * the display texts of the template and how its parameters (its JavaBean
 * properties, already discovered when the method is called) are shown.
 * Parameters are named by their property name; nested properties as
 * "tuple.property".
 */
public interface WmDescriptor
{
    /**
     * @param displayName the name shown for the template
     */
    public void setDisplayName(String displayName);

    /**
     * @param description the description of the template
     */
    public void setDescription(String description);

    /**
     * Marks a parameter as required: it may not be left empty.
     *
     * @param parameterName a parameter
     * @throws AdapterException if there is no such parameter
     */
    public void setRequired(String parameterName)
        throws AdapterException;

    /**
     * @param parameterName a string parameter
     * @param length its minimum length
     * @throws AdapterException if there is no such parameter
     */
    public void setMinStringLength(String parameterName, int length)
        throws AdapterException;

    /**
     * @param parameterName a string parameter
     * @param length its maximum length
     * @throws AdapterException if there is no such parameter
     */
    public void setMaxStringLength(String parameterName, int length)
        throws AdapterException;
}
