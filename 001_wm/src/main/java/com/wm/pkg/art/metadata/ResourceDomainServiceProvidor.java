package com.wm.pkg.art.metadata;

import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.util.AdapterUtil;

import java.util.Hashtable;

/**
 * This class provides a simple mechanism for an adapter to customize service metadata for designer support.
 *
 */

class ResourceDomainServiceProvidor implements WmAdapterAccess
{
    private Hashtable _resourceDomainLookups;
    private Hashtable _checkValues;
    private String _dataProvidorName;
    
    public ResourceDomainServiceProvidor (ResourceDomainDataProvider dp) throws AdapterException
    {
        super();
        _resourceDomainLookups = new Hashtable();
        _checkValues = new Hashtable();
        dp.registerResourceDomain(this);
        _dataProvidorName = dp.getLoggableName();
    }
    
    /**
     * Looks up the registered resourceDomainLookup and either returns the registered values or
     * invokes the registered ResourceDomainDataProvider.
     *
     * @param serviceTemplate String name of the service template 
     * @param resourceDomainName String name of the resource domain
     * @param values String[][] a double array values that preceed the resourceDomain in a complex resource
     *
     */
    public ResourceDomainValues[] doLookup (
        String serviceTemplate, 
        String resourceDomainName, 
        String[][] values)
        throws AdapterException
    {
        ResourceDomainValues[] result = null;
        if (resourceDomainName.equals("ART.dtlRD")) {
            ResourceDomainValues rdvs = new ResourceDomainValues("ART.dtlRD", new String[] {AdapterUtil.getClientLocale().toString()});
            rdvs.setComplete(true);
            result = new ResourceDomainValues[] {rdvs} ;
        }
        else {
            Object lookupSpec = getResourceDomainLookup(serviceTemplate, resourceDomainName);
            if (lookupSpec instanceof ResourceDomainDataProvider) {
                result = ((ResourceDomainDataProvider)lookupSpec).adapterResourceDomainLookup(serviceTemplate, 
                                                                                              resourceDomainName, 
                                                                                              values);
            }
            else {
                result = (ResourceDomainValues[])lookupSpec;
            }
        }
        return result;
    }
    
    /**
     * Validates a value for resourceDomainDataProviders that support validation (checkValue).
     * Returns null if the registered check is not a ResourceDomainDataProvider.
     *
     * @param serviceTemplate String name of the service template 
     * @param resourceDomainName String name of the resource domain
     * @param values String[][] a double array values that preceed the resourceDomain in a complex resource
     * @param testValue String value to check
     *
     */    
     public Boolean doCheck (
        String serviceTemplate, 
        String resourceDomainName, 
        String[][] values, 
        String testValue) 
        throws AdapterException
    {   
        Boolean result = null;
        Object lookupSpec = getResourceDomainCheckValue(serviceTemplate, resourceDomainName);

        if (lookupSpec instanceof ResourceDomainDataProvider) {
                result = ((ResourceDomainDataProvider)lookupSpec).adapterCheckValue(serviceTemplate, 
                                                                                   resourceDomainName, 
                                                                                   values, 
                                                                                   testValue);
        }
        return result;
     }
     
    /**
     * This method is used by designer support for resourceDomain properties.
     *
     * @param resourceDomainName String name of the resource domain
     * @param lookup Object One of:
         *  - ResourceDomainDataProvider - the resource domain data provider associated with the listener node or 
         *     a managed connection
         *  - ResourceDomainValues[] - an array of ResourceDomainValues
     *  
    */
     public void addResourceDomainLookup(String resourceDomainName, Object lookup) {
        addResourceDomainLookup(null, resourceDomainName, lookup);
     }
     
     /**
     * This method is used by designer support for resourceDomain properties.
     *
     * @param serviceName String name of the interaction service template or null
     * @param resourceDomainName String name of the resource domain
     * @param lookup Object One of:
         *  - ResourceDomainDataProvider - the resource domain data provider associated with the listener node or 
         *     a managed connection
         *  - ResourceDomainValues[] - an array of ResourceDomainValues
     */
    public void addResourceDomainLookup(String serviceName, String resourceDomainName, Object lookup) {
        if (serviceName == null) {
            _resourceDomainLookups.put(resourceDomainName, lookup);
        }
        else {
            _resourceDomainLookups.put(serviceName + '/' + resourceDomainName, lookup);
        }
    }
    
    /**
     * This method is used by designer support for resourceDomain properties.
     * This method will add a validatable resourceDomainValue as well as a check value specification
     * for the resource.
     *
     * @param resourceDomainName String name of the resource domain
     * @param lookup Object the check value specification
     *  
     */
    public void addResourceDomainWithCheck(String resourceDomainName, Object lookup) {
        addResourceDomainWithCheck(null, resourceDomainName, lookup);
    }

    /**
     * This method is used by designer support for resourceDomain properties.
     * This method will add a validatable resourceDomainValue as well as a check value specification
     * for the resource.
     *
     * @param templateName String name of the interaction service template or null
     * @param resourceDomainName String name of the resource domain
     * @param lookup Object the check value specification
         *  
     */
    public void addResourceDomainWithCheck(String templateName, String resourceDomainName, Object lookup) {
        try {
                ResourceDomainValues result = new ResourceDomainValues(resourceDomainName); 
                result.setCanValidate(true);
                addResourceDomain(templateName, new ResourceDomainValues[] {result});
                addCheckValue(templateName, resourceDomainName, lookup);
            }
            catch(Throwable t) {
                // ignored
            }
    }
    
    
     /**  
      * This method is used by designer support for resourceDomain properties.
     * 
     * @param values ResourceDomainValues object
     */
    public void addResourceDomain(ResourceDomainValues values) {
        addResourceDomain(null, new ResourceDomainValues[] {values});
    }
    
    /**  
     * This method is used by designer support for resourceDomain properties.
     * 
     * @param templateName String name of the interaction service template or null
     * @param values ResourceDomainValues object
     */
    public void addResourceDomain(String templateName, ResourceDomainValues values) {
         addResourceDomain(templateName, new ResourceDomainValues[] {values});
    }
    
     /** 
      * This method is used by designer support for resourceDomain properties.
     * 
     * @param values Array of ResourceDomainValues to add
     */
     public void addResourceDomain(ResourceDomainValues[] values) {
        addResourceDomain(null, values);
    }
    
    /**  
     * This method is used by designer support for resourceDomain properties.
     * 
     * @param templateName String name of the interaction service template or null
     * @param values Array of ResourceDomainValues to add
     */
    public void addResourceDomain(String templateName, ResourceDomainValues[] values) {
         for(int v = 0; v < values.length; v++) {
                if (templateName == null) {
                    _resourceDomainLookups.put(values[v].getName(), values);
                }
                else {
                    _resourceDomainLookups.put(templateName + '/' + values[v].getName(), values);
                }
            }
    }
    
    /**  
     * This method is used by designer support for resourceDomain properties.
     * 
     * @param resourceDomainName String name of resource domain to verify
     * @param lookup Object Associated validation object; only a ResourceDomainDataProvider
     *     is invoked by doCheck.
     */
    public void addCheckValue(String resourceDomainName, Object lookup) {
        addCheckValue(null, resourceDomainName, lookup);
    }
    
     /**  
     * This method is used by designer support for resourceDomain properties.
     * 
     * @param templateName String name of the interaction service template or null
     * @param resourceDomainName String name of resource domain to verify
     * @param lookup Object Associated validation object; only a ResourceDomainDataProvider
     *     is invoked by doCheck.
     */
    public void addCheckValue(String templateName, String resourceDomainName, Object lookup) {
        if (templateName == null) {
            _checkValues.put(resourceDomainName, lookup);
        }
        else {
            _checkValues.put(templateName + '/' + resourceDomainName, lookup);
        }    
    }
    
    private Object getResourceDomainLookup(String templateName, String resourceDomain) throws AdapterException
    {
        Object lookup = _resourceDomainLookups.get(templateName + '/' + resourceDomain);
        if (lookup == null) {
            lookup = _resourceDomainLookups.get(resourceDomain);  // fall back to the unqualified name
            if (lookup == null) {
                throw new AdapterException(
                  114, 244, new String[] {resourceDomain, _dataProvidorName}, 
                  "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
            }
        }
        return lookup;
    
    }
    
    private Object getResourceDomainCheckValue(String templateName, String resourceDomain) throws AdapterException
    {
        Object checkValue = _checkValues.get(templateName + '/' + resourceDomain);
        if (checkValue == null) {
            checkValue = _checkValues.get(resourceDomain);  // fall back to the unqualified name
             if (checkValue == null) {
                throw new AdapterException(114, 
                 219, 
                 new String[] {resourceDomain}, 
                 "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
            }
       }
        return checkValue;
    }
}
