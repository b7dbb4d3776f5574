package com.wm.adk.metadata;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * The values of one resource domain, as shown to Designer.
 */
public class ResourceDomainValues
{
    private String _name;

    private String[] _values;

    /** True if the values are all the values of the domain. */
    private boolean _complete = false;

    /** True if values of the domain can be checked by the adapter. */
    private boolean _canValidate = false;

    /**
     * @param name the resource domain
     * @param values its values
     */
    public ResourceDomainValues(String name, String[] values)
    {
        _name = name;
        _values = values;
    }

    /**
     * A resource domain without values.
     *
     * @param name the resource domain
     */
    public ResourceDomainValues(String name)
    {
        this(name, new String[0]);
    }

    /**
     * @return the resource domain
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @param complete true if the values are all the values of the domain
     */
    public void setComplete(boolean complete)
    {
        _complete = complete;
    }

    /**
     * @param canValidate true if values of the domain can be checked by the adapter
     */
    public void setCanValidate(boolean canValidate)
    {
        _canValidate = canValidate;
    }

    /**
     * @return name (String), values (String[]), isComplete (Boolean), canValidate (Boolean)
     */
    public IData saveAsIData()
    {
        return IDataFactory.create(new Object[][] {
            {"name", _name},
            {"values", (_values == null) ? new String[0] : _values},
            {"isComplete", Boolean.valueOf(_complete)},
            {"canValidate", Boolean.valueOf(_canValidate)}
        });
    }
}
