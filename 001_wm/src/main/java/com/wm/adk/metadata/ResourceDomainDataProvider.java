package com.wm.adk.metadata;

import com.wm.adk.error.AdapterException;

/**
 * An object that supplies resource domain values for Designer: a managed
 * connection or a listener. It registers its resource domains with a
 * {@link WmAdapterAccess}, then answers lookups and value checks.
 */
public interface ResourceDomainDataProvider
{
    /**
     * Registers the provider's resource domains.
     *
     * @param access the registry to add the resource domains to
     * @throws AdapterException if the registration fails
     */
    public void registerResourceDomain(WmAdapterAccess access)
        throws AdapterException;

    /**
     * @return the provider's name, used in messages
     */
    public String getLoggableName();

    /**
     * Looks up the values of a resource domain.
     *
     * @param serviceName the template the lookup is for, or null
     * @param resourceDomainName the resource domain
     * @param values the values of the parameters the resource domain depends on
     * @return the resource domain values
     * @throws AdapterException if the lookup fails
     */
    public ResourceDomainValues[] adapterResourceDomainLookup(String serviceName,
                                                              String resourceDomainName,
                                                              String[][] values)
        throws AdapterException;

    /**
     * Checks a value of a resource domain.
     *
     * @param serviceName the template the check is for, or null
     * @param resourceDomainName the resource domain
     * @param values the values of the parameters the resource domain depends on
     * @param testValue the value to check
     * @return whether the value is valid, or null if it cannot be told
     * @throws AdapterException if the check fails
     */
    public Boolean adapterCheckValue(String serviceName,
                                     String resourceDomainName,
                                     String[][] values,
                                     String testValue)
        throws AdapterException;
}
