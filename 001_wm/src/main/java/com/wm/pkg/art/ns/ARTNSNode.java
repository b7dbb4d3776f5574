package com.wm.pkg.art.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Base64;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The <code>ARTNSNode</code> class defines the structure of all nodes used in the adapter runtime's
 * namespace.
 * 
 * @see com.wm.lang.ns.NSNode
 */
public abstract class ARTNSNode extends NSNode {
    
    /**
	 * KEY_IRTNODE_PROPERTIES - narrow down to IData 
	 */
	public static final String KEY_IRTNODE_PROPERTIES = "IRTNODE_PROPERTIES";
	

	/**
	 * KEY_IRTNODE_PROPERTY_ENC - encoded bytestream  
	 */
	public static final String KEY_IRTNODE_PROPERTY_ENC = "IRTNODE_PROPERTY";

	/**
	 * KEY_IRTNODE_VERSION - Need to track the version of irt.
	 */
	public static final String KEY_IRTNODE_VERSION = "IRTNODE_VERSION";
	
	
	/**
	 * DEFAULT_BUFFER_SIZE
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1 * 1024;
	
	/**
	 * DEFAULT_ENCODING
	 */
	public static final String DEFAULT_ENCODING = "UTF8";
	
	/**
	 * curent node version.
	 */
	public static int CURRENT_VERSION = 1;


	/**
	 * getter for _nodeVersion
	 * @return ver
	 */
	public int get_nodeVersion(){
		return _nodeVersion;
	}

	/**
	 * ARTNSNode constructor.
	 * 
	 * @param ns
	 *        the namespace
	 * @param v
	 *        node values including name, properties and other information
	 */
	public ARTNSNode(Namespace ns, Values v) {
		super(ns, v);
	}
	 /** Constructs a new <code>ARTNSNode</code> instance associated with the specified package.
     *
	 * @param ns the namespace
     * @param pkg the associated package
     * @param name namespace name of the node, or null if not yet assigned
     * @see NSPackage
     * @see NSName
     */
	public ARTNSNode(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, null/*Default values*/);
	}
	
	/**
	 * This initializer runs only after the superclass constructor returns. Any version assigned
	 * while that constructor runs is therefore reset to CURRENT_VERSION.
	 */
	protected int _nodeVersion = CURRENT_VERSION;
	 


	
	/**
	 * Returns the type of this node.
	 * 
	 * @see com.wm.lang.ns.NSType
	 * @returns type of this node
	 */
	 public NSType getNodeTypeObj() {
        return getIRTNodeType();
    }
	 
	 /**
     * Returns the adapter runtime project type of this NS node.
     *
     * @return NS node type
     * @see com.wm.data.IData
     */
    public abstract NSType getIRTNodeType();   
        
    /**
     * Returns the data representation of this NS node.
     *
     * @return an <code>IData</code> that contains the underlying data
     * @see com.wm.data.IData
     */
    public IData getAsData() {
        return getValues();
    }

    /**
     * Sets the data representation of this NS node.
     *
     * @param an <code>IData</code> that contains node data 
     * @see com.wm.data.IData
     */
    public void setFromData(IData ivals) {
        setValues(iDataToValues(ivals));
    }
    
    /**
     * Sets the value of the namespace NodeValues(NDV file). 
     * Plugin must process extra information above the NDV file in derived classes.
     *
     * @param column values(Data)
     */
    public void setValues(Values v) {
    	  super.setValues(v);
    	  IDataCursor cursor = v.getCursor();
          String nodePropertiesString = IDataUtil.getString(cursor, KEY_IRTNODE_PROPERTY_ENC);
    	  Object nodeVersion = IDataUtil.get(cursor, KEY_IRTNODE_VERSION);
    	  if (nodeVersion != null) {
    		  // The version may be stored as an Integer or a String, so it is read through
    		  // toString(). A non-numeric value throws NumberFormatException out of setValues.
    		  // When the key is absent, the current _nodeVersion is kept.
    		  _nodeVersion = Integer.parseInt(nodeVersion.toString());
    	  }
          cursor.destroy();
          // This receives null when the encoded key is missing or cannot be decoded, so subclasses
          // must accept a null argument.
          setNodePropertiesFromIData(stringToIDataNodeProperties(nodePropertiesString)); 
    }

	/**
	 * Returns the current set of values for this node, along with any other
	 * information defined by the plugin.
	 * 
	 * @return column values (Values)
	 */
	public Values getValues() {
		Values v = super.getValues();
		IDataCursor c = v.getCursor();
		// The type is written as a string, while the version is written as a boxed int. setValues
		// parses the version back through toString().
		IDataUtil.put(c, "node_type", getIRTNodeType().getType()); // must be
																	// done as
																	// string
		IDataUtil.put(c, KEY_IRTNODE_VERSION, get_nodeVersion());
		// If encoding fails, null is stored under this key.
		IDataUtil.put(c, KEY_IRTNODE_PROPERTY_ENC, iDataNodePropertiesToString(nodePropertiesToIData()));
		c.destroy();
		return v;
	}


	/**
     * Converts IData as an encoded string
     * @param data Input data
     * @return encodedString
     * @see IData
     */
    public static String iDataNodePropertiesToString(IData data){
      ByteArrayOutputStream bos = null;
      try{ 
          IDataBinCoder coder = new IDataBinCoder();
          bos = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
          coder.encode(bos, data);
          // Base64 is unchunked, so the result is a single line with no line breaks. Any failure,
          // including an Error, yields null instead of an exception.
          String s = new String(Base64.encode(bos.toByteArray(), /*chunked=*/false), DEFAULT_ENCODING);
          return s;
      }catch(Throwable t){
    	  return null;
      }finally{
        if(bos!=null){
        	try{
        		bos.close();
        	}catch(Throwable tt){}
        	bos = null;
        }
      }
    }
	
	/**
     * Convert Encoded String to IData
     * @param encodedData Input string
     * @return IData
     * @see String
     */
    public static IData stringToIDataNodeProperties(String encodedData){
      ByteArrayInputStream bis = null; 
     
      try{
    	  IDataBinCoder coder = new IDataBinCoder();
          // A null input causes a NullPointerException here. That exception, like a Base64 error,
          // a decode error or a non-IData result, is caught and turned into null.
          bis = new ByteArrayInputStream(Base64.decode(encodedData.getBytes(DEFAULT_ENCODING)));
          return (IData)coder.decode(bis);
          
      }catch(Throwable t){
    	  return null;
      }finally{
          if(bis!=null)try{bis.close(); bis = null;}catch(Throwable tt){}
      }
      	
    }
    
    /**
     * Sets node properties
     * @param IData data
     * @see IData
     */
    protected abstract void setNodePropertiesFromIData(IData properties);
    /**
     * getter for Properties
     * @return IData 
     * @see IData 
     */
    protected abstract IData nodePropertiesToIData();
    
   
	 /**
	  * Convert Ivalues to values
	  * 
	  * @param data
	  * @return
	  */
	 protected static Values iDataToValues(IData data) {
	    // This is an exact class match. A subclass of Values is copied, while a plain Values is
	    // returned as the same instance with no copy. A null argument throws NullPointerException.
	    if (data.getClass() == Values.class) {
	      return (Values) data;
	    } else {
	      Values v = new Values();
	      IDataUtil.copy(data, v);
	      return v;
	    }
	  }
	
	 
    /** Error handling and reporting
     * @see  Throwable
     */ 
    private Throwable error = null;
    
    /**
     * errorTime
     */
    private long lastErrorTime = 0;
    
    /**
	 * @param err
	 *        sets throwable error
	 */
    public void setError(Throwable err) {
    	this.error = err;
    	// Passing null has the same effect as clearError(). A lastErrorTime of 0 means no error is
    	// recorded.
    	if (err != null) {
    		this.lastErrorTime = System.currentTimeMillis();
    	} else {
    		this.lastErrorTime = 0;
    	}
    }
    
    /**
	 * @return gets throwable error
	 */
    public Throwable getError() {
        return this.error;
    }
    
    /**
	 * clears the error value
	 */
    public void clearError() {
    	this.error = null;
    	lastErrorTime = 0;
    }
    
    /**
	 * setDefaultState for cleaning up the state
	 */
    public void setDefaultState() {
    	// The error state is the only state reset here.
    	clearError();
    }
    
    /**
	 * Get the time when the exception is thrown.
	 */
    public long getLastErrorTime() {
    	return lastErrorTime;
    }
   
}
