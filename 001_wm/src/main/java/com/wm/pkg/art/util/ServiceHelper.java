/*
 * Builds and registers webMethods namespace content: folder (interface) nodes, flow services, and
 * NSRecord descriptions reflected from JavaBeans. Both registration paths take the same route.
 * checkInterfaceName resolves the service's folder, createInterface writes a node.idf for each
 * folder level the package store lacks, and only then is the service handed to PackageManager.
 * createRecordFromBean turns each property it keeps into an NSField, using getFieldTypeFromClass,
 * getFieldDimensionFromClass and getContentTypeForClass. Failures in the folder, record and
 * registration steps are raised as DetailedException with code group 114, the adapter runtime
 * resource bundle, and the affected name or "<???>" as the message argument.
 */
package com.wm.pkg.art.util;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Generic utilities for composing and registering webMethods services.
 *
 */
public class ServiceHelper {
    /**
     * Java service type with the "default" subtype, created once when the class loads.
     */
    public static final NSServiceType SVC_JAVA = NSServiceType.create("java", "default");
    
    /**
     * Returns the folder part of a fully qualified service name, or throws DetailedException
     * 114/33 when the name has none; a null serviceNameNS fails with a NullPointerException before
     * any check.
     */
    public static NSName checkInterfaceName(NSName serviceNameNS) throws DetailedException {
        NSName interfaceNameNS = serviceNameNS.getInterfaceNSName();
        if (interfaceNameNS == null) {
            String interfaceName = null;
            if (interfaceNameNS != null) {
                interfaceName = interfaceNameNS.toString();
            }
            throw new DetailedException(114, 33, new String[]{interfaceName == null ? "<???>" : interfaceName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
        }
        return interfaceNameNS;
    }
    
    /**
     * Walks the folder path from the top level down, so each parent is written before its child,
     * and skips levels that already exist; a null path does nothing.
     */
    public static void createInterface(com.wm.app.b2b.server.Package targetPackage, NSName interfaceName) throws DetailedException 
    {
        Name[] interfacePaths = interfaceName.getInterfacePath();
        if (interfacePaths != null) {
            NSName currentIfName = null;
            for (int i = 0; i < interfacePaths.length; ++i) {
                if (i > 0) {
                    // Each level extends the previous name with a dot, so a path of a, b, c yields
                    // "a", "a.b", then "a.b.c".
                    currentIfName = NSName.create(currentIfName.toString() + "." + interfacePaths[i].toString());
                } else if (i == 0) {
                    currentIfName = NSName.create(interfacePaths[i].toString());
                }
                // create every missing folder along the path
                if (!targetPackage.getStore().descriptionExists(currentIfName)) {
                    try {
                        Values ifValues = ServiceHelper.createInterfaceDefinition(currentIfName.toString());
                        // The definition is stored as the node.idf entry of that folder's node in
                        // the package store.
                        targetPackage.getStore().addToNode(currentIfName, "node.idf", ifValues);
                    }
                    catch (Throwable ex) {
                        // The message names the whole requested folder path, not the particular
                        // level whose write failed.
                        throw new DetailedException(114, 34, new String[]{interfaceName == null ? "<???>" : interfaceName.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
                    }
                }
            }
        }
    }
    /**
     * Sized for its two entries: the node type marker "interface" and the full dotted folder name.
     */
    public static Values createInterfaceDefinition(String ifName) {
        Values ifValues = new Values(2);
        ifValues.put("node_type", "interface");
        ifValues.put("node_nsName", ifName);
        return ifValues;
    }
    
    /**
     * Reflect on a JavaBean, building an NSRecord based on property information.
     * <p>
     * The caller supplies a Class to stop reflection at, which controls how
     * much of the class hierarchy is included.
     *
     * @param javabean
     * the object to use for reflection
     * @param recordNS
     * namespace of the record and its fields
     * @param recordName
     * name of the record
     * @param dimension
     * dimension of the record
     * @param includeReadOnlyProperties
     * also include properties without a setter
     * @param includeHiddenProperties
     * also include properties marked as hidden
     * @param stopClass
     * stop reflection at this level in the class hierarchy
     * @return the record describing the bean's properties
     * @throws com.wm.pkg.art.error.DetailedException
     */
    public static NSRecord createRecordFromBean(Object javabean, Namespace recordNS, String recordName, int dimension, boolean includeReadOnlyProperties, boolean includeHiddenProperties, Class stopClass) throws DetailedException 
    {
        NSRecord returnMe = new NSRecord(recordNS, recordName, dimension);
        try {
            // Introspector leaves out properties declared in stopClass and its ancestors; a
            // stopClass that is not a superclass of the bean's class raises
            // IntrospectionException, which the catch below wraps.
            BeanInfo info = Introspector.getBeanInfo(javabean.getClass(), stopClass);
            PropertyDescriptor[] descriptorList = info.getPropertyDescriptors();
            for (int i = 0; i < descriptorList.length; ++i) {
                boolean okToAdd = true;
                if (!includeHiddenProperties && descriptorList[i].isHidden()) {
                    okToAdd = false;
                }
                // When read-only properties are excluded, a property is kept only if it passed the
                // hidden check and has a setter; when they are included, the hidden check alone
                // decides.
                if (!(includeReadOnlyProperties || okToAdd && descriptorList[i].getWriteMethod() != null)) {
                    okToAdd = false;
                }
                if (!okToAdd) continue;
                Class propertyClass = descriptorList[i].getPropertyType();
                int fieldType = ServiceHelper.getFieldTypeFromClass(propertyClass);
                int fieldDimension = ServiceHelper.getFieldDimensionFromClass(propertyClass);
                NSField field = new NSField(recordNS, descriptorList[i].getName(), fieldType, fieldDimension);
                StringBuffer comment = new StringBuffer();
                // Field type 3 is used for every class not mapped to 1, so the comment is prefixed
                // with the full class name. A java.util.Date property, for example, gets
                // "(java.util.Date) " before its description.
                if (fieldType == 3) {
                    comment.append("(" + propertyClass.getName() + ") ");
                }
                // java.beans falls back from the short description to the display name, and from
                // that to the property name, so an undescribed property "count" yields "count".
                comment.append(descriptorList[i].getShortDescription());
                field.setComment(comment.toString());
                ContentType contentType = ServiceHelper.getContentTypeForClass(propertyClass);
                if (contentType != null) {
                    field.setContentType(contentType);
                }
                returnMe.addField(field);
            }
        }
        catch (Throwable ex) {
            // A null bean fails at getClass inside the try, so it is reported here with "<???>" as
            // the name.
            throw new DetailedException(114, 35, new String[]{javabean == null ? "<???>" : javabean.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
        }
        return returnMe;
    }
    
    /**
     * Sample instances for the isInstance tests below; only their runtime types matter.
     */
    static String sampleString = "";
    static String[] sampleStringArray = new String[]{""};
    /**
     * Returns 1 for any class that a String or String[] is an instance of, which includes String,
     * String[], Object and Object[], and for classes ClassHelper.isPrimitiveType accepts. Every
     * other class gets 3.
     */
    public static int getFieldTypeFromClass(Class clazz) {
        int returnMe = 3;
        if (clazz.isInstance(sampleString)) {
            returnMe = 1;
        } else if (clazz.isInstance(sampleStringArray)) {
            returnMe = 1;
        }
        if (ClassHelper.isPrimitiveType(clazz)) {
            returnMe = 1;
        }
        return returnMe;
    }
    /**
     * Any array type, including int[][], gives dimension 1; non-arrays give 0.
     */
    public static int getFieldDimensionFromClass(Class clazz) {
        int returnMe = 0;
        if (clazz.isArray()) {
            returnMe = 1;
        }
        return returnMe;
    }
    /**
     * Only the primitive int, whose class name is exactly "int", gets the built-in XML Schema int
     * type, resolved as a proxy in the current namespace. Integer and all other classes return
     * null, and the caller then leaves the field's content type unset.
     */
    public static ContentType getContentTypeForClass(Class clazz) {
        SimpleType type = null;
        if (clazz.getName().equals("int")) {
            QName qname = QName.create(SimpleTypeUtil.getBuiltInSimpleTypeXMLNamespace(), "int");
            type = SimpleTypeUtil.createProxy(Namespace.current(), qname);
        }
        return (ContentType)(Object)type;
    }
    public static String getShortNameForClass(Class clazz) {
        return getShortNameForClass(clazz.getName());
    }
    /**
     * Strips everything up to the last dot, so "java.util.Map" becomes "Map" and a nested
     * "a.Outer$Inner" becomes "Outer$Inner"; a name without dots is returned unchanged.
     */
    public static String getShortNameForClass(String classname) {
        int lastDot = classname.lastIndexOf(".");
        if (lastDot == -1) {
            return classname;
        }
        return classname.substring(lastDot + 1);
    }
    
    /**
     * Centralized method for service registration: creates the service's
     * folders and registers the service with its package.
     *
     * @param pkg
     * @param serviceNameNS
     * @param service
     * @param persist
     * @throws com.wm.pkg.art.error.DetailedException
     */
    
    public static void registerService(com.wm.app.b2b.server.Package pkg, NSName serviceNameNS, BaseService service, boolean persist) throws DetailedException {
        NSName interfaceNameNS = null;
        try {
            interfaceNameNS = ServiceHelper.checkInterfaceName(serviceNameNS);
            ServiceHelper.createInterface(pkg, interfaceNameNS);
        }
        catch (Throwable ex) {
            // Errors from the folder steps, including the DetailedException from
            // checkInterfaceName, are rewrapped as 114/36 with the service name; nothing has been
            // registered yet at this point.
            throw new DetailedException(114, 36, new String[]{serviceNameNS == null ? "<???>" : serviceNameNS.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
        }
        try {
            // persist is passed straight through to PackageManager; registration failures become
            // 114/37.
            PackageManager.registerBaseService(pkg, service, persist);
        }
        catch (Throwable ex) {
            throw new DetailedException(114, 37, new String[]{serviceNameNS == null ? "<???>" : serviceNameNS.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
        }
    }
    
    public static void createFlowService(Namespace ns, com.wm.app.b2b.server.Package pkg, NSName serviceNameNS, Object SERVICE_SPEC, FlowRoot root) throws DetailedException {
        NSName interfaceNameNS = null;
        try {
            interfaceNameNS = ServiceHelper.checkInterfaceName(serviceNameNS);
            ServiceHelper.createInterface(pkg, interfaceNameNS);
        }
        catch (Throwable ex) {
            throw new DetailedException(114, 36, new String[]{serviceNameNS == null ? "<???>" : serviceNameNS.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
        }
        try {
            // The namespace creates the node as a flow service, and the result is cast to
            // FlowSvcImpl so that a flow root can be attached.
            FlowSvcImpl svc = (FlowSvcImpl)(Object)ns.createService(pkg, serviceNameNS, FlowService.SVC_FLOW);
            if (root == null) {
                // A null root is replaced with an empty FlowRoot, so the service always has a body
                // before it is registered.
                root = new FlowRoot(null);
            }
            svc.setFlowRoot(root);
            // SERVICE_SPEC may name an existing service whose signature is copied, or be a
            // signature itself. Any other value, including null, and any name that does not
            // resolve to a service leave the signature unset without error.
            if (SERVICE_SPEC instanceof NSName) {
                NSNode specNode = ns.getNode((NSName)SERVICE_SPEC);
                NSSignature sign = null;
                if (specNode != null && (Object)specNode instanceof NSService) {
                    sign = ((NSService)(Object)specNode).getSignature();
                    svc.setSignature(sign);
                }
            } else if (SERVICE_SPEC instanceof NSSignature) {
                svc.setSignature((NSSignature)SERVICE_SPEC);
            }
            // Flow services created here are always registered with persistence on; any failure
            // from creation onward becomes 114/38.
            PackageManager.registerBaseService(pkg, svc, true);
        }
        catch (Throwable ex) {
            throw new DetailedException(114, 38, new String[]{serviceNameNS == null ? "<???>" : serviceNameNS.toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
        }
    }
}
