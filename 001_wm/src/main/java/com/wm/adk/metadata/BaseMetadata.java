package com.wm.adk.metadata;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;

/**
 * A {@link WmDescriptor} that keeps what the adapter fills: the display texts
 * and, in its {@link AdapterParameters}, the template's parameters.
 */
public class BaseMetadata
    implements WmDescriptor
{
    private final AdapterParameters _parameters = new AdapterParameters();

    private String _className = null;

    private String _displayName = null;

    private String _description = null;

    private String _templateURL = null;

    public BaseMetadata()
    {
    }

    /**
     * @return the parameters of the template
     */
    public AdapterParameters getParameters()
    {
        return _parameters;
    }

    /**
     * @param className the class of the described template (used in messages)
     */
    public void setClassName(String className)
    {
        _className = className;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public String getTemplateURL()
    {
        return _templateURL;
    }

    public void setRequired(String parameterName)
        throws AdapterException
    {
        parameter(parameterName).setRequired(true);
    }

    public void setResourceDomain(String parameterName, String resourceDomain)
        throws AdapterException
    {
        parameter(parameterName).setResourceDomain(resourceDomain);
    }

    public void setMinStringLength(String parameterName, int length)
        throws AdapterException
    {
        parameter(parameterName).setMinStringLength(length);
    }

    public void setMaxStringLength(String parameterName, int length)
        throws AdapterException
    {
        parameter(parameterName).setMaxStringLength(length);
    }

    /**
     * @return the descriptor of a parameter
     * @throws AdapterException 114.547 if there is no such parameter
     */
    private AdapterFeatureDescriptor parameter(String parameterName)
        throws AdapterException
    {
        AdapterFeatureDescriptor d =
            (parameterName == null) ? null : _parameters.getAdapterParameter(parameterName);
        if (d == null) {
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.547",
                                       new String[] { parameterName, _className }, null, null);
        }
        return d;
    }
}
