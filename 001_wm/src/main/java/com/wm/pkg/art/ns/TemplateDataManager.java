/*
 * Provides one shared cache of ComplexMetadata, grouped by adapter and then by template name. On a
 * cache miss, getMetaData has getTemplate load and instantiate the template class through the
 * adapter's class loader, then builds the metadata for the requested locale. clear drops every
 * cached entry for one adapter, so the next request for that adapter loads its templates again.
 * The locale is not part of the cache key, so a later request for another locale gets the metadata
 * built for the first locale.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.metadata.ComplexMetadata;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.pkg.art.metadata.InteractionMetadataService;

import java.util.HashMap;
import java.util.Locale;

public class TemplateDataManager {

    private static TemplateDataManager instance = null;

    /**
     * The instance is created on the first call. Later calls return the same object.
     */
    public static TemplateDataManager getManager() {
        if (instance == null) {
            synchronized(TemplateDataManager.class) {
                if (instance == null) {
                    instance = new TemplateDataManager();
                }
            }
        }

        return instance;
    }

    protected TemplateDataManager() { }

    /**
     * Cached metadata.  Top level hash is keyed by adapter name.  The sub-hash
     * (one for each adapter) is keyed by template name.
     */
    protected HashMap adapters = new HashMap();

    /**
     * templateName is treated as a class name. The class is initialized and built with its
     * no-argument constructor. Any failure there becomes error 1112 carrying both names. A class
     * that loads but is not a ComplexTemplate gives error 1113.
     */
    public ComplexTemplate getTemplate(String adapterName, String templateName) throws DetailedException {
        ComplexTemplate template = null;
        Object inst = null;
        try {
            ClassLoader cl = InteractionMetadataService.getAdapterClassLoader(adapterName);
            Class asc = Class.forName(templateName, true, cl);
            inst = asc.newInstance();
        } catch (Throwable t) {
            throw new DetailedException(114, 1112,
                                        new String[] {adapterName,templateName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t);
        }

        if (inst instanceof ComplexTemplate) {
            template = (ComplexTemplate) inst;
        } else {
            throw new DetailedException(114, 1113,
                                        new String[] {templateName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
        }

        return template;
    }

    public ComplexMetadata getMetaData(String adapterName, String templateName, Locale locale) throws DetailedException {
        // Lookup and build run under one lock, so two callers never build the same entry twice. A
        // slow template load delays requests for every adapter.
        synchronized(adapters) {
            String hashIndex = adapterName;
            HashMap metadataMap = null;
            ComplexMetadata metadata = null;

            if ((metadataMap = (HashMap) adapters.get(hashIndex)) == null) {
                metadataMap = new HashMap();
                adapters.put(hashIndex, metadataMap);
            }

            // If getTemplate throws, nothing is cached for that template, but the adapter's new
            // empty sub-map stays.
            if ((metadata = (ComplexMetadata) metadataMap.get(templateName)) == null) {
                ComplexTemplate templateObject = getTemplate(adapterName, templateName);
                metadata = ComplexMetadata.create(templateObject,locale);
                metadataMap.put(templateName,metadata);
            }

            return metadata;
        }
    }

    public void clear(String adapterName) {
        synchronized(adapters) {
            String hashIndex = adapterName;
            adapters.remove(hashIndex);
        }
    }
}
