/*
 * Designer-facing services that read their inputs from an IData pipeline, fetch adapter template
 * metadata or resource-domain values, and write the results back into the same pipeline. Each
 * public service opens a cursor and reads its string inputs through unpackString, which rejects
 * missing or empty required values. It then does its work and, in a finally block, destroys the
 * cursor and closes any managed connection it opened for the call. Interaction services find the
 * adapter type through a connection alias, while notification services take the adapter type
 * directly or use a connection or listener as the data provider. Any failure is rethrown as a
 * DetailedServiceException that carries the service's name and the pipeline.
 */
package com.wm.pkg.art.metadata;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.metadata.AdapterValues;
import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.notification.WmNotificationListener;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.TemplateDataManager;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * This class implements the meta data services for
 * designer support.
 */

public class InteractionMetadataService
{
  /**
   * Service names passed to DetailedServiceException.create, so a wrapped failure reports which of
   * these services raised it.
   */
  private static final String INTERACTION_METADATA_SVC =
    "getInteractionAdapterMetadata";
  private static final String INTERACTION_METADATA_LIST_SVC =
    "getInteractionAdapterMetadataList";
  private static final String NOTIFICATION_METADATA_SVC =    
    "getNotificationAdapterMetadata";
  private static final String NOTIFICATION_METADATA_LIST_SVC =    
    "getNotificationAdapterMetadataList";
  private static final String LISTENER_METADATA_SVC =
    "getListenerAdapterMetadata";
  private static final String INTERACTION_RESOURCE_DOMAIN_SVC = 
    "resourceDomainLookupValues";
  private static final String INTERACTION_CHECK_VALUE_SVC =
    "resourceDomainCheckValue";
  private static final String NOTIFICATION_RESOURCE_DOMAIN_SVC = 
    "notificationLookupValues";
  private static final String NOTIFICATION_CHECK_VALUE_SVC =
    "notificationCheckValue";


    /**
     * Does nothing and leaves the pipeline unchanged.
     */
    public static void getStatementInputFields(IData pipeline)
        throws DetailedServiceException 
    // Empty implementation
    {}

    /**
     * Requires adapterTypeName and notificationTemplate in the pipeline and appends the template's
     * metadata to it.
     */
    public static void getNotificationAdapterMetadata(IData pipeline)
        throws DetailedServiceException {
        
        IDataCursor cursor = pipeline.getCursor();
        try {
                    String adapterTypeName = unpackString(cursor, "adapterTypeName", true);
                    String templateName = unpackString(cursor, "notificationTemplate", true);
                    Locale locale = AdapterUtil.getClientLocale();
                    // An optional "locale" entry overrides the client locale; a present but null
                    // entry keeps the client locale, and a value that is not a Locale fails the
                    // cast inside the try.
                    if (cursor.first("locale")) {
                        Object obj = cursor.getValue();
                        locale = obj != null ? (Locale)obj : locale;
                    }
                    
                    ComplexMetadata metadata = getMetadata(adapterTypeName, templateName, locale);
                    // append merges the metadata's fields into the top level of the pipeline
                    // rather than nesting them under one key.
                    IDataUtil.append(metadata.toIData(), pipeline);
                } 
        catch (Throwable t) {
                // Every Throwable is wrapped here, including the DetailedException thrown by
                // unpackString when a required input is missing.
                throw DetailedServiceException.create(114, 243, 
                    NOTIFICATION_METADATA_SVC, pipeline, t);
                }
         finally {
            // Runs on success and on failure, so the cursor never outlives the call.
            cursor.destroy();
        }    
    }

    
    public static void getListenerAdapterMetadata(IData pipeline)
    throws DetailedServiceException {
    // Delegates the whole request to ConnectionMetadataService, which works on the same pipeline.
    ConnectionMetadataService.getListenerAdapterMetadata(pipeline);
   }
    
    public static void getInteractionAdapterMetadata(IData pipeline)
    throws DetailedServiceException {
        IDataCursor cursor = pipeline.getCursor();
         try {
                    String connectionName = unpackString(cursor, "connectionAlias", true);
                    String serviceTemplateName = unpackString(cursor, "serviceTemplate", true);
                    Locale locale = AdapterUtil.getClientLocale();
                    if (cursor.first("locale")) {
                        Object obj = cursor.getValue();
                        locale = obj != null ? (Locale)obj : locale;
                    }
                    
                    // The adapter type comes from the connection's data node rather than from the
                    // caller, so the metadata always belongs to the adapter that owns the
                    // connection.
                    String adapterName = ConnectionDataNodeManager.getConnectionDataNode(connectionName).getAdapterTypeName();
                    ComplexMetadata md = getMetadata(adapterName, serviceTemplateName, locale);
                    IDataUtil.append(md.toIData(), pipeline);
                } 
         catch (Throwable t) {
                throw DetailedServiceException.create(114, 243, 
                    INTERACTION_METADATA_SVC, pipeline, t);
                }
         finally {
                    cursor.destroy();
                }
    }
    
    /**
     * Looks up the allowed values of a resource domain through a connection; serviceTemplate is
     * optional, and "values" holds the current values of the fields the domain depends on.
     */
    public static void resourceDomainLookupValues(IData pipeline)
    throws DetailedServiceException
    {
        IDataCursor cursor = pipeline.getCursor();
        WmManagedConnection conn = null;
         try {
                    String resourceDomainName = 
                            unpackString(cursor, "resourceDomainName", true);
                    String[][] values = 
                            getValueSequence(IDataUtil.get(cursor, "values"));
                    String connectionAlias = 
                            unpackString(cursor, "connectionAlias", true);
                    String serviceTemplate = 
                            unpackString(cursor, "serviceTemplate", false);
                    // The connection is stored in the variable declared outside the try, so the
                    // finally block can close it even when the lookup throws.
                    conn = getManagedConnection(connectionAlias);
                    ResourceDomainServiceProvidor sp = new ResourceDomainServiceProvidor(conn);
                    ResourceDomainValues[] result = 
                        sp.doLookup(serviceTemplate, resourceDomainName, values);
                    // toIData returns null for a null or empty result, so in that case
                    // resourceDomainValues is put as null instead of an empty array.
                    IDataUtil.put(cursor, "resourceDomainValues", toIData(result));

                } 
         catch (Throwable t) {
              throw DetailedServiceException.create(114, 
                    243, 
                    INTERACTION_RESOURCE_DOMAIN_SVC, 
                    pipeline, t);
           }
          finally {
                cleanupConnection(conn);    
                cursor.destroy();
            }
    }
    
    /**
     * Asks the resource domain whether testValue is valid, using the same inputs as the lookup
     * service plus the optional testValue.
     */
    public static void resourceDomainCheckValue(IData pipeline)
    throws DetailedServiceException
    {
        IDataCursor cursor = pipeline.getCursor();
        WmManagedConnection conn = null;
        try {
                String resourceDomainName = unpackString(cursor, "resourceDomainName", true);
                String[][] values = getValueSequence(IDataUtil.get(cursor, "values"));
                String connectionAlias = unpackString(cursor, "connectionAlias", true);
                String testValue = unpackString(cursor, "testValue", false);
                String serviceTemplate = unpackString(cursor, "serviceTemplate", false);
                conn = getManagedConnection(connectionAlias);
                ResourceDomainServiceProvidor sp = new ResourceDomainServiceProvidor(conn);
                // doCheck returns three states: null means the domain cannot decide, and TRUE or
                // FALSE is a definite answer.
                Boolean result = sp.doCheck(serviceTemplate, resourceDomainName, values, testValue);
                // testValue is echoed back as "value" whatever the outcome.
                IDataUtil.put(cursor, "value", testValue);
                if (result == null) {
                    // When the domain cannot decide, isValid is left unset, so callers must test
                    // ableToConfirm before reading it.
                    IDataUtil.put(cursor, "ableToConfirm", new Boolean(false));
                } else {
                    IDataUtil.put(cursor, "ableToConfirm", new Boolean(true));
                    IDataUtil.put(cursor, "isValid", result);                    
                }
            } 
        catch (Throwable t) {
                throw DetailedServiceException.create(114, 
                    243, 
                    INTERACTION_CHECK_VALUE_SVC, 
                    pipeline, t);
                }
         finally {
                cleanupConnection(conn);    
                cursor.destroy();
                }
    }
    
    /**
     * Same as resourceDomainLookupValues, but the data provider is either a connection or a
     * listener, chosen by getNotificationRDDP.
     */
    public static void notificationLookupValues(IData pipeline)
    throws DetailedServiceException
    {
        IDataCursor cursor = pipeline.getCursor();
        WmManagedConnection conn = null;
        try {
                String resourceDomainName = unpackString(cursor, "resourceDomainName", true);
                String[][] values = getValueSequence(IDataUtil.get(cursor, "values"));
                String template = unpackString(cursor, "notificationTemplate", false);
                // The provider is tracked for closing only when it is a managed connection; a
                // listener is used as is and never passed to cleanupConnection.
                ResourceDomainDataProvider dp =  getNotificationRDDP(cursor);
                if (dp instanceof WmManagedConnection) {
                    conn = (WmManagedConnection)dp;
                }
                ResourceDomainServiceProvidor sp = new ResourceDomainServiceProvidor(dp);
                ResourceDomainValues[] result = 
                    sp.doLookup(template, resourceDomainName, values);
                 IDataUtil.put(cursor, "resourceDomainValues", toIData(result));
            } 
        catch (Throwable t) {
                throw DetailedServiceException.create(114, 
                    243, 
                    NOTIFICATION_RESOURCE_DOMAIN_SVC, 
                    pipeline, t);
                }
         finally {
                cleanupConnection(conn);    
                cursor.destroy();
                }
   }
    
    /**
     * Notification version of resourceDomainCheckValue; the provider is chosen the same way as in
     * notificationLookupValues, and the output follows the same three-state rule.
     */
    public static void notificationCheckValue(IData pipeline)
    throws DetailedServiceException {
        IDataCursor cursor = pipeline.getCursor();
        WmManagedConnection conn = null;
        try {
                String resourceDomainName = unpackString(cursor, "resourceDomainName", true);
                String[][] values = getValueSequence(IDataUtil.get(cursor, "values"));
                String testValue = unpackString(cursor, "testValue", false);
                String template = unpackString(cursor, "notificationTemplate", false);
                ResourceDomainDataProvider dp =  getNotificationRDDP(cursor);
                if (dp instanceof WmManagedConnection) {
                    conn = (WmManagedConnection)dp;
                }

                ResourceDomainServiceProvidor sp = new ResourceDomainServiceProvidor(dp);
                // A null result means the domain cannot confirm the value, so only
                // ableToConfirm=false is written below.
                Boolean result = sp.doCheck(template, resourceDomainName, values, testValue);
                IDataUtil.put(cursor, "value", testValue);
                if (result == null) {
                    IDataUtil.put(cursor, "ableToConfirm", new Boolean(false));
                } else {
                    IDataUtil.put(cursor, "ableToConfirm", new Boolean(true));
                    IDataUtil.put(cursor, "isValid", result);  
                }
            } 
        catch (Throwable t) {
                throw DetailedServiceException.create(114, 
                    243, 
                    NOTIFICATION_CHECK_VALUE_SVC, 
                    pipeline, t);
                }
         finally {
                cleanupConnection(conn);    
                cursor.destroy();
               }
    }
    
    /**
     * Returns the metadata for several service templates of the adapter behind one connection, as
     * one IData entry per template.
     */
    public static void getInteractionAdapterMetadataList(IData pipeline)
    throws DetailedServiceException
    {
        IDataCursor cursor = pipeline.getCursor();
        try {
                String connectionName = unpackString(cursor, "connectionAlias", true);
                String adapterName = ConnectionDataNodeManager.getConnectionDataNode(connectionName).getAdapterTypeName();
                String[] templateList = IDataUtil.getStringArray(cursor, "templateList");
                // A missing or empty templateList gives an empty templateMetadataList rather than
                // an error, unlike getNotificationAdapterMetadataList.
                if (templateList == null || templateList.length < 1) {
                    IDataUtil.put(cursor, "templateMetadataList", new IData[0]);
                }
                else {

                         Locale locale = AdapterUtil.getClientLocale();
                        if (cursor.first("locale")) {
                            Object obj = cursor.getValue();
                            locale = obj != null ? (Locale)obj : locale;
                        }
            
                        IData[] serviceOutput = new IData[templateList.length];
                        for(int i = 0; i < serviceOutput.length; i++) {
                            // Each template is fetched separately; if any one fetch throws, the
                            // whole call fails and no partial list is written.
                            serviceOutput[i] = getMetadata(adapterName, templateList[i], locale).toIData();
                            // Each entry is tagged with its template name and connection alias so
                            // the caller can match entries back to its request; for example,
                            // templateList {"A","B"} yields two entries with serviceTemplate "A"
                            // and "B".
                            IDataCursor soc = serviceOutput[i].getCursor();
                            IDataUtil.put(soc, "serviceTemplate", templateList[i]);
                            IDataUtil.put(soc, "connectionAlias", connectionName);
            
                            // Each per-entry cursor is destroyed straight after tagging, and the
                            // output array keeps the same order as templateList.
                            soc.destroy();
                     }
                      IDataUtil.put(cursor, "templateMetadataList", serviceOutput);
             }
               } 
        catch (Throwable t) {
                throw DetailedServiceException.create(114, 
                    243, 
                    INTERACTION_METADATA_LIST_SVC, 
                    pipeline, t);
                }
                        finally {
                cursor.destroy();
                }    
    }
    
    /**
     * Notification counterpart of the list service: the adapter type is given directly, and
     * connectionAlias and listenerNodeName are optional tags copied into every entry.
     */
    public static void getNotificationAdapterMetadataList(IData pipeline)
    throws DetailedServiceException
    {
        IDataCursor cursor = pipeline.getCursor();
     
          try {
                String adapterName = unpackString(cursor, "adapterTypeName", true);
                String connectionName = unpackString(cursor, "connectionAlias", false);
                String listenerName = unpackString(cursor, "listenerNodeName", false);
                String[] templateList = IDataUtil.getStringArray(cursor, "templateList");

                if (templateList == null || templateList.length < 1) {
                    // Unlike the interaction list, an empty or missing templateList is rejected as
                    // a missing required input.
                    throw makeDetailedException(242, "templateList");
                }
                Locale locale = AdapterUtil.getClientLocale();
                if (cursor.first("locale")) {
                            Object obj = cursor.getValue();
                            locale = obj != null ? (Locale)obj : locale;
                }
                IData[] serviceOutput = new IData[templateList.length];
                for(int i = 0; i < serviceOutput.length; i++) {
                    serviceOutput[i] = getMetadata(adapterName, templateList[i], locale).toIData();
                    IDataCursor soc = serviceOutput[i].getCursor();
                    IDataUtil.put(soc, "notificationTemplate", templateList[i]);
                    // connectionAlias and listenerNodeName may be null here and are then put into
                    // each entry as null values.
                    IDataUtil.put(soc, "connectionAlias", connectionName);
                    IDataUtil.put(soc, "listenerNodeName", listenerName);
                    soc.destroy();
                }
                IDataUtil.put(cursor, "templateMetadataList", serviceOutput);
            } 
          catch (Throwable t) {
                   throw DetailedServiceException.create(114, 
                        243, 
                        NOTIFICATION_METADATA_LIST_SVC, 
                        pipeline, t);
                    }
         finally {
                    cursor.destroy();
         }   
    }
    
  private static final String METADATA_INF = "wm.art.metadata";

    /**
     * Every overload builds a DetailedException with the same major code and the runtime resource
     * bundle; the substitutions fill the message's placeholders.
     */
    private static DetailedException makeDetailedException(int minorCode, String[] substitutions, IData pipeline, Throwable t) {
        return new DetailedException(114, 
                                    minorCode, 
                                    substitutions, 
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", 
                                    pipeline, t);
    }

    private static DetailedException makeDetailedException(int minorCode, String param1, String param2) {
         return makeDetailedException(minorCode, new String [] {param1, param2}, null, null);
    }

    private static DetailedException makeDetailedException(int minorCode, String param){
         return makeDetailedException(minorCode, new String [] {param}, null, null);
    }

    private static DetailedException makeDetailedException(int minorCode, String param, Throwable t){
         return makeDetailedException(minorCode, new String [] {param}, null, t);
    }

    private static DetailedException makeDetailedException(int minorCode){
        return makeDetailedException(minorCode, null, null, null);
    }

    /**
     * For a required tag, both null and "" are rejected with minor code 242 naming the tag; an
     * optional tag returns whatever is present, null or empty included.
     */
    private static String unpackString(IDataCursor cursor, String tagName, boolean isRequired) throws DetailedException {
        String val = IDataUtil.getString(cursor, tagName); 
        if (isRequired && ((val == null) || (val.length() <= 0))) {
            throw makeDetailedException(242, tagName);
        }
        return val;
    }
    
    /**
     * Creates a new connection from the alias's connection resource and returns its managed side;
     * the caller must pass it to cleanupConnection when done.
     */
    private static WmManagedConnection getManagedConnection(String connectionAlias) throws DetailedException
    {
        WmConnection conn = (WmConnection)ConnectionDataNodeManager.getConnectionDataNode(connectionAlias).getConnectionResource().createConnection();
        return conn.getManagedConnection();
    }
    
   /**
    * Resolves a listener node by name through the ListenerManager singleton and returns the
    * listener it holds.
    */
   private static WmNotificationListener getListener(String listenerNodeName) throws DetailedException
    {
        ListenerManager lm = ListenerManager.getManager();
        ListenerNode ln = lm.getListenerNode(listenerNodeName);
        return ln.getListener();
    }

    private static ResourceDomainDataProvider getNotificationRDDP(IDataCursor cursor) throws DetailedException {
        // extract connection/listener name
        ResourceDomainDataProvider dp = null;
        // check for connection name
        String connectionAlias = unpackString(cursor, "connectionAlias", false);
        // A non-empty connectionAlias takes precedence; listenerNodeName is only read when no
        // alias is given.
        if (connectionAlias != null && connectionAlias.length() >= 1) {
            dp = getManagedConnection(connectionAlias);
        }
        else {
            // otherwise a listener name is required
            String listenerName = unpackString(cursor, "listenerNodeName", false);
            if (listenerName == null || listenerName.length() <= 0) {
            // Neither a connection alias nor a listener name was supplied, so there is no provider
            // to query.
            throw makeDetailedException(236);
            }
            dp = getListener(listenerName);
         }
        return dp;
    }
    
    /**
     * All metadata requests in this class go through the TemplateDataManager singleton, keyed by
     * adapter type, template name and locale.
     */
    private static ComplexMetadata getMetadata(String adapterName, String templateName, Locale locale) throws ResourceException {
        return TemplateDataManager.getManager().getMetaData(adapterName, templateName, locale);
    }
    
    /**
     * Converts each ResourceDomainValues to IData in order, so three domain results become three
     * IData; a null or empty input gives null rather than an empty array.
     */
    private static IData[] toIData(ResourceDomainValues[] rdvs) {
        IData[] resultsData = null;
        if (rdvs != null && rdvs.length > 0) {
            resultsData = new IData[rdvs.length];
            for(int i = 0; i < rdvs.length; i++) {
                resultsData[i] = rdvs[i].saveAsIData();
            }
        }
        return resultsData;
    }
    
    /**
     * Closes the connection tied to the managed connection; a failure is logged through
     * ErrorManager and swallowed so it cannot replace the service's own result or exception.
     */
    private static void cleanupConnection(WmManagedConnection conn)    {
        if (conn != null) {    
          try {    
                conn.retrieveAssociatedConn().close();
            }
            catch(Throwable t) {
                //log
              ErrorManager.put(t);
            }
      }    
    }
    
    /**
     * Normalizes the "values" input to one row per dependent field: an array entry that contains a
     * newline is split by AdapterValues.toArray, and any other entry becomes a one-element row;
     * for example, {"a", "b\nc"} gives the row ["a"] followed by the split of "b\nc".
     */
    private static String[][] getValueSequence(Object obj) {
        String[][] values = (String[][])null;
        if (obj instanceof String[]) {
            String[] seqValues = (String[])obj;
            values = new String[seqValues.length][];
            for (int i = 0 ; i < values.length; i++) {
                if (seqValues[i].indexOf('\n') != -1) {
                    values[i] = AdapterValues.toArray(seqValues[i]);
                }
                else {
                    values[i] = new String[] {seqValues[i]};
                }
            }
        }
        else {
            // this is a sequence w/ one element
            values = new String[1][1];
            // A single string, or null when "values" is absent, becomes a 1x1 sequence, so an
            // absent input gives [[null]].
            values[0][0] = (String)obj;
        }
        return values;
    }
    
    /**
     * Returns the classloader associated with an adapter.
     * @param adapterTypeName String name of adapter type
     * @return ClassLoader A reference to the classloader of the specified adapter type, or null if the type is unknown.
     */
    public static ClassLoader getAdapterClassLoader(String adapterTypeName) {
        // Returns null when no adapter type is registered under the name, instead of throwing.
        WmAdapterType adapterType = (WmAdapterType)AdapterTypeManager.getAdapterType(adapterTypeName);
        return adapterType == null ? null : adapterType.getClassLoader();
    }
}
