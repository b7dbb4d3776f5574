package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.ServiceSetupException;
import com.wm.app.b2b.server.ns.NSPluginNodeFactory;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Locale;

/**
 * This class is a node factory and holds the code necessary for creating new AdapterService nodes.
 */
public class AdapterServiceFactory implements NSPluginNodeFactory{

    /***************************************************************************
     * Resource Keys - do not need to worry about package name prefixing these
     **************************************************************************/
    private String displayNameKey  = null;
    private String displayInfoKey  = null;

    public AdapterServiceFactory(){
        initResourceKeys();
    }

    /**
     * Instantiate a new node of type 'AdapterService' from the node definition
     * 
     * @param pkg
     *            package that the node associated to
     * @param name
     *            name of the node instance identifies this node
     * @param data
     *            node properties serialized in Values
     * @return NSNode return the AdapterServiceNode node instance, or null on failure
     */
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values data){
        //try to create a node from the given node definition
        try{
            AdapterServiceNode node = new AdapterServiceNode(pkg, name, data);
            AdapterServiceManager.getManager().cacheNode(node);
            return node;
        } catch (Throwable t) {
            // this method should never throw
            ErrorManager.put(t);
            return null;
        }
    }

    public static AdapterServiceNode createAdapterService(com.wm.app.b2b.server.Package pkg, NSName name,
            IData properties, ConnectionDataNode connectionNode, String interactionName,
            NSRecord inputRecordDef, NSRecord outputRecordDef,
            boolean addToNamespace) throws IOException, ServiceSetupException, DetailedException {
      
	    String adapterName = connectionNode.getAdapterTypeName();
        String connectionName = connectionNode.getNodeName();
        
        AdapterServiceNode serviceNode = new AdapterServiceNode (pkg, 
                 name, 
                 adapterName, 
                 interactionName, 
                 connectionName, 
                 properties);
            
            serviceNode.setStateless(true);
            
            // updates the signature 
            serviceNode.adjustServiceSignature(inputRecordDef, outputRecordDef, properties, true);
        			
            if(serviceNode.isCacheEnabled())
			     serviceNode.enableCache();
			if(serviceNode.isPrefetchEnabled())
				 serviceNode.enablePrefetch();
 
            serviceNode.setPackageName(pkg.getName());
            
            if (addToNamespace){
                // add the service node to disk and the namespace
                pkg.getStore().addToNode(name, "node.ndf", serviceNode.getNodeValues());
                Namespace.current().putNode(serviceNode, pkg);
            }
            AdapterServiceManager.getManager().cacheNode(serviceNode);
            
            return serviceNode;
	}

   
    /**
     * Returns the type name
     * 
     * @return String
     */
    public String getNSType() {
        return "AdapterService";
    }

    public String getDisplayName(java.util.Locale l) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(displayNameKey, l);
    }

    public String getDisplayInfo(java.util.Locale l) {
        return AdapterRuntimeGlobals.UI_RESOURCE_MANAGER.getStringResource(displayInfoKey, l);
    }



    /**
     * initialize the resource keys
     */
    protected void initResourceKeys() {
        // these are user facing keys
        displayNameKey = getNSType() + ".displayName";
        displayInfoKey = getNSType() + ".displayInfo";
    }
   
}
