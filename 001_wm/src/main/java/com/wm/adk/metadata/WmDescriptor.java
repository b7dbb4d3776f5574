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
     * @param url the URL of the template's help or configuration page
     */
    public void setTemplateURL(String url);

    /**
     * @param parameterName a parameter
     * @param displayName the name shown for it
     * @throws AdapterException if there is no such parameter
     */
    public void setParameterDisplayName(String parameterName, String displayName)
        throws AdapterException;

    /**
     * @param parameterName a parameter
     * @param description its description
     * @throws AdapterException if there is no such parameter
     */
    public void setParameterDescription(String parameterName, String description)
        throws AdapterException;

    /**
     * Puts parameters in a named group, in the given order; groups come first,
     * in the order they are created.
     *
     * @param groupName the group
     * @param parameterNames its parameters
     * @throws AdapterException if one of them is not a parameter
     */
    public void createGroup(String groupName, String[] parameterNames)
        throws AdapterException;

    /**
     * Marks a parameter as a password (masked, stored encrypted).
     *
     * @param parameterName a parameter
     * @throws AdapterException if there is no such parameter
     */
    public void setPassword(String parameterName)
        throws AdapterException;

    /**
     * Marks a parameter as required: it may not be left empty.
     *
     * @param parameterName a parameter
     * @throws AdapterException if there is no such parameter
     */
    public void setRequired(String parameterName)
        throws AdapterException;

    /**
     * Marks a parameter as hidden.
     *
     * @param parameterName a parameter
     * @throws AdapterException if there is no such parameter
     */
    public void setHidden(String parameterName)
        throws AdapterException;

    /**
     * Takes the values of a parameter from a resource domain.
     *
     * @param parameterName a parameter
     * @param resourceDomain the resource domain
     * @throws AdapterException if there is no such parameter
     */
    public void setResourceDomain(String parameterName, String resourceDomain)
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
