package com.wm.pkg.art.ns;

import com.wm.adk.error.LocalizableException;
import com.wm.adk.notification.WmAsynchronousNotification;
import com.wm.adk.notification.WmSynchronousNotification;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.util.ServiceHelper;
import com.wm.util.coder.IDataCodable;

/**
 * Utility class for the NS nodes of the Internal Runtime's NS.
 */
public class ARTNSNodeUtil {
    
    /** 
     * Service used to create nodes in the namespace.
     */
    static final String SERVICE_CREATE_NODE = "wm.server.ns:makeNode";
    
    
    /* --------------------------------------- Methods --------------------------------------------- */ 
    
    /**
     * Return 'true' or 'false' based on whether the given node already exists in the internal namespace or not.
     * It first checks if a node exists in the namespace.  If it does, it just returns.  If not,
     * it gets the package and checks the store for the existance of the service description name.  
     * 
     * @param pkg the associated package of the node whose name is used to find an existing entry.
     * @param name the node name.
     * @return 'true' if a node already exists; 'false' otherwise.
     */
    public static boolean ARTnodeExists(com.wm.app.b2b.server.Package pkg, NSName name) {
        // check if node exists in the namespace
        Namespace ns = Namespace.current();
        if (ns.nodeExists(name))
             return true;
        
        // check the package's description store
        if (pkg.getStore().descriptionExists(name))
            return true;
        
        return false;
    }
    
    /**
     * Helper method to create new Nodes of namespace (uses cached creation service) 
     * @param n node to save
     */
    public static void createNewNode(ARTNSNode n) throws DetailedException{
        NSName nodeNameNS = null;
        NSName interfaceNameNS = null; 
        Throwable eatenNodeError = null;
        nodeNameNS = n.getNSName();
        com.wm.app.b2b.server.Package pkg =(com.wm.app.b2b.server.Package)n.getPackage();
        
        interfaceNameNS = ServiceHelper.checkInterfaceName(nodeNameNS);
        ServiceHelper.createInterface(pkg, interfaceNameNS);
        
        IData iData = n.getAsData();
        IDataCursor ic = iData.getCursor();
        IDataUtil.put(ic, "LOCK_REQUIRED", "false");
        ic.destroy();
        try{
        	Service.doInvoke(NSName.create(SERVICE_CREATE_NODE),iData);
        }catch(Throwable t){
            // Wrap in DetailedException
            throw new DetailedException(114,
                    30, new String[] {n.getNSName().toString()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", n.getAsData(), t);
        }
        NSNode n2 = Namespace.current().getNode(n.getNSName());
        
        if (n2 instanceof ARTNSNode){
        	
            eatenNodeError = ((ARTNSNode)n2).getError();
            if (eatenNodeError != null){
                // attempt to remove from Namespace
                try{
                    Namespace.current().deleteNode(n2);
                }catch (NSException ex){
                    ErrorManager.put(ex, nodeNameNS.getFullName());
                }
                if (eatenNodeError instanceof DetailedException){
                    throw (DetailedException)eatenNodeError;
                }else{
                    // Wrap in DetailedException
                    throw new DetailedException(114,
                            30, new String[] {n.getNSName().toString()},
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", n.getAsData(), eatenNodeError);
                }    
            }
        }
    }

    /** 
     * gets detail about any errors associated with this node.
     *        <p/>
     *        <b><code>nodeName</code></b><i>(input)</i><br> 
     *        The name of the node that is to have its error reported on.
     *        <p/>
     *        <b><code>errorDetail</code></b><i>(output)</i><br> 
     *        If an error exists on the specified node, this field will contain that error.
     *        If no error is defined, then no field is set. 
     *        <p/>
     *        <b><code>errorDetail/message</code></b><i>  (output, string)</i><br> 
     *        The message text associated with the exception.
     *        <p/>
     *        <b><code>errorDetail/exceptionClass</code></b><i>  (output, string)</i><br> 
     *        The Java exception's class name.
     *        <p/>
     *        <b><code>errorDetail/stack</code></b><i>  (output, string)</i><br> 
     *        The stack trace associated with this failure.
     *        <p/>
     *        <b><code>errorDetail/errorCode</code></b><i>  (output, string)</i><br> 
     *        If the error is a <code>LocalizableException</code>, then this field holds the error key associated with the error.
     *        <p/>
     *        <b><code>errorDetail/errorMessageArgs</code></b><i>  (output, string)</i><br> 
     *        If the error is a <code>LocalizableException</code>, then this field holds the message arguments associated with the error.
     *        <p/>
     *        <b><code>errorDetail/errorResourceBundleName</code></b><i>  (output, string)</i><br> 
     *        If the error is a <code>LocalizableException</code>, then this field holds the resource bundle name associated with the error.
     *        <p/>
     *
     * @param pipeline <code>IData</code>
     * @throws DetailedServiceException 
     */
    public static void getArtNodeErrorDetail(IData pipeline) throws DetailedServiceException {
    
        // define the service inputs/outputs
        IDataCursor cursor = pipeline.getCursor();
        String nodeName = IDataUtil.getString(cursor, "nodeName");
        
        // validate inputs
        if (nodeName != null) {
            NSNode n = Namespace.current().getNode(NSName.create(nodeName));
            if (n != null && n instanceof ARTNSNode) {
            	
            	Throwable t = ((ARTNSNode) n).getError();
            	
                if (t != null) {
                	
                	IData errorDetail = null;
                	
                	if (t instanceof IDataCodable){
                		errorDetail = ((IDataCodable)t).getIData();
                	} else if (t instanceof LocalizableException){
                		LocalizableException l = (LocalizableException) t;
                		errorDetail = IDataFactory.create(new Object[][] {
		                    { "message", t.getMessage() },
		                    { "exceptionClass", t.getClass().getName() },
		                    { "stack", DetailedException.getStackTrace(t) },
		                    { "errorCode", l.getErrorKey() },
		                    { "errorMessageArgs", l.getErrorMessageArgs() },
		                    { "errorResourceBundleName", l.getResourceBundleName() }
                		});
                	} else {
                    	errorDetail = IDataFactory.create(new Object[][] {
	                        { "message", t.getMessage() },
	                        { "exceptionClass", t.getClass().getName() },
	                        { "stack", DetailedException.getStackTrace(t) }
		                });
                	}
                	
                	IDataUtil.put(cursor, "errorDetail", errorDetail);
                }
            }
        }
     }

    /**
     * Persist the modified values of an ARTNSNode
     * 
     * @param n ARTNSNode to save
     */
    public static void saveNode(ARTNSNode n) throws DetailedException{
        // save the changes to the node in the store
    	com.wm.app.b2b.server.Package pkg =(com.wm.app.b2b.server.Package)n.getPackage();
        if (pkg == null)
            throw new DetailedException(114,
                    31, new String[] {n.getNSName().toString()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", n.getAsData(), null);
        try {
            pkg.getStore().updateDescription(n.getNSName(), n.getAsData());
        } catch (Throwable t) {
            throw new DetailedException(114,
                    32, new String[] {n.getNSName().toString()},
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", n.getAsData(), t);
        }
        
    }
    /**     Gets the property value from a given Node
     *      <p/>                                                   
     *     <b><code>nodeName</code></b><i>(input)</i><br>
     *    Name of the Node.
     *     <p/>                                                   
     *     <b><code>propertyName</code></b><i>(input)</i><br>     
     *      Name of the Property.  These property names depend on the internals of the node.
     *      <p/>                                                  
     *      <b><code>propertyValue</code></b><i>(output)</i><br>  
     *       Value of the Property.                               
     *      <p/>                                                  
     *                                                            
     * @param pipeline <code>IData</code>                         
     * @throws DetailedServiceException 
     */
    public static void getPropertyValue(IData pipeline) throws DetailedServiceException{
        // define the service inputs/outputs
        IDataCursor cursor = pipeline.getCursor();
        // get the IDataCursor
        String nodeName = IDataUtil.getString(cursor, "nodeName");
        String propertyName = IDataUtil.getString(cursor, "propertyName");
        
        if (nodeName != null && propertyName != null){
            NSNode n = Namespace.current().getNode(NSName.create(nodeName));
            if (n != null && n instanceof NotificationNode) {
                NotificationNode nNode = (NotificationNode)n;
                IData data = nNode.getData();
                IDataCursor datacCursor = data.getCursor();
                String propertyValue = "";
                String adapterTypeName = IDataUtil.getString(datacCursor, "adapterTypeName");
                String notificationClassName = IDataUtil.getString(datacCursor, "notificationClassName");
                Object notificationTemplate = null;
                try {
                    notificationTemplate = TemplateDataManager.getManager().
                                                        getTemplate(adapterTypeName, notificationClassName);
                }catch (Throwable t) {
                    throw DetailedServiceException.create(116, 
                              3131, 
                              new String[] {"Error occurred getting Notification Template for Node '"+ nodeName +"'. "+
                              "Error Message : "+ t.getMessage()}, pipeline, t);
                    
                }
                try{
                    if(propertyName != null && "subType".equals(propertyName)) {
                        // get the value of subType
                        propertyName = "subType";
                        propertyValue = IDataUtil.getString(datacCursor, propertyName);
                        if (propertyValue == null || (propertyValue != null && propertyValue.equals(""))) {
                            // we need to reset the subType 
                            if (notificationTemplate instanceof WmAsynchronousNotification|| 
                                    notificationTemplate instanceof WmSynchronousNotification) {
                                if (nNode.getSubType() == null) {
                                    nNode.setSubTypeValue();
                                }
                                propertyValue = nNode.getSubType();
                            } else {
                                // Error, template is neither asynchronous nor synchronous
                                throw DetailedServiceException.create(116, 
                                          3131, 
                                          new String[] {"Found Template '"+ notificationTemplate + "'" + " for Node '"
                                           + nodeName +"'. " + "This template is Not Supported." }, pipeline);
                            }
                        }
                    } else if (propertyName != null && "requestDocumentName".equals(propertyName)) {
                        String tempPropertyName = "requestDocumentName";
                        if(notificationTemplate instanceof WmAsynchronousNotification) {
                            tempPropertyName = "publishableDocumentName";
                        }
                        propertyValue = IDataUtil.getString(datacCursor, tempPropertyName);
                    } 
                    else {
                        propertyValue = IDataUtil.getString(datacCursor, propertyName);
                    }
                }finally{
                    datacCursor.destroy();
                    IDataUtil.put(cursor, "propertyValue", propertyValue);
                } 
            }
        } else if (nodeName == null && propertyName == null) {
            throw DetailedServiceException.create(116, 
                      3131, 
                      new String[] {"Provide valid inputs for nodeName and " +
                               "propertyName. These values can not be null."}, pipeline);
        } else if (nodeName == null && propertyName != null) {
            throw DetailedServiceException.create(116, 
                    3131, 
                    new String[] {"Provide valid value for nodeName. Node name can not be null."}, pipeline);
            
        } else if (nodeName != null && propertyName == null) {
            throw DetailedServiceException.create(116, 
                    3131, 
                    new String[] {"Provide valid value for propertyName for Node " + nodeName +
                             ". Property name can not be null."}, pipeline);
        }
        
         cursor.destroy();
    }
}
