package com.wm.adk.metadata;

/**
 * The registry of resource domains that a {@link ResourceDomainDataProvider}
 * fills in <code>registerResourceDomain</code>. A template name of null means
 * the registration holds for every template.
 */
public interface WmAdapterAccess
{
    /**
     * @param templateName the template, or null
     * @param resourceDomainName the resource domain
     * @param lookup a ResourceDomainDataProvider to ask, or a ResourceDomainValues[]
     */
    public void addResourceDomainLookup(String templateName, String resourceDomainName, Object lookup);

    /**
     * @param templateName the template, or null
     * @param resourceDomainName the resource domain
     * @param lookup the ResourceDomainDataProvider that checks the values
     */
    public void addCheckValue(String templateName, String resourceDomainName, Object lookup);
}
