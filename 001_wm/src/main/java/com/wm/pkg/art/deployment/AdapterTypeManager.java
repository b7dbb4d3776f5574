package com.wm.pkg.art.deployment;

import com.wm.adk.error.AdapterException;
import com.wm.adk.util.IDataHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.resource.spi.ManagedConnectionFactory;

/**
 *
 * Internal management class used by all of the Ws_Adapter_* services.
 *
 */
public class AdapterTypeManager
{
  static Hashtable _adapterTypes = new Hashtable();
  
  // Looks up the adapter type by name without synchronizing on _adapterTypes.
  public static AdapterType getAdapterType(String name)
  {
    AdapterType retval = null;
    retval = (AdapterType)_adapterTypes.get(name);
    return retval;
  }
  
  
  /**
   * Finds the Adapter Type that supports the given listener type.
   * The first Adapter Type that supports the listener type is returned.
   * 
   * @param listenerClassName name of the listener class 
   * @return selected Adapter Type that supports the listener type
   */
  public static AdapterType getAdapterTypeByListenerClassName(String listenerClassName) 
  {
	  //loop through the selected Adapter Type names
	  ArrayList _tempAdapterTypes = AdapterTypeManager.getAdapterTypeList();	//names of adapter types
	  
	  AdapterType _p_adpType = null;		//temp selected adapter type
	  
	  for (int i=0; i< _tempAdapterTypes.size(); i++) {
		  String _p_name = (String) _tempAdapterTypes.get(i);	//temp adapter name
		  WmAdapterType _p_adp = (WmAdapterType) AdapterTypeManager.getAdapterType(_p_name);
		  
		  if (_p_adp.supportsListenerType(listenerClassName)) {
			  _p_adpType = _p_adp;
			  break;
		  }
	  }
	  
	  return _p_adpType;
  } 

  
  /**
   * Puts an AdapterType into the AdapterType manager. Subsequent calls
   * to getAdapterType() with the same name will return this AdapterType
   *
   * @param adapterType AdapterType object to put into the adapter manager
   * @throws AdapterException if there is an error accessing the adapterType
   *  object
   */
  public static void putAdapterType(AdapterType adapterType) throws com.wm.adk.error.AdapterException
  {
    synchronized ( _adapterTypes ){
    	String name = adapterType.getAdapterName();
    	JournalLogger.logDebugPlus(1,
    							   1108,
    							   114,
    							   name);
    	_adapterTypes.put(name, adapterType);
      
    }
  }
  
  /**
   * Removes an AdapterType into the AdapterType manager
   *
   * @param adapterTypeName name of adapterType to be removed
   */
  public static void removeAdapterType(String adapterTypeName)
  {
    synchronized ( _adapterTypes ){
    	JournalLogger.logDebugPlus(1,
    							   1109,
    							   114,
    							   adapterTypeName);
    	_adapterTypes.remove(adapterTypeName);
    }
  }
  
  
  public static ArrayList getAdapterTypeList(){
    // Clone the Hashtable under the lock and iterate over the copy;
    // getAdapterType is NOT called here
    Hashtable _adapterTypesClone = null;
    synchronized ( _adapterTypes ){
      _adapterTypesClone = (Hashtable)_adapterTypes.clone();
    }

    ArrayList l = new ArrayList();
    final Enumeration keys = _adapterTypesClone.keys();
    if ( keys != null ) {
      while ( keys.hasMoreElements() ) {
        l.add(keys.nextElement());
      }
    }
    return l;
  }

  public static Object getAllAdapterTypes(String format){
    // Clone the Hashtable under the lock and iterate over the copy;
    // getAdapterType is NOT called here
    Hashtable _adapterTypesClone = null;
    synchronized ( _adapterTypes ){
      _adapterTypesClone = (Hashtable)_adapterTypes.clone();
    }
    
    if(format != null && format.equals("IData")){
    	return IDataHelper.toIData(_adapterTypesClone);
    }
    
    ArrayList l = new ArrayList();
    final Enumeration values = _adapterTypesClone.elements();
    if ( values != null ) {
      while ( values.hasMoreElements() ) {
        l.add(values.nextElement());
      }
    }
    return l;
    
  }
  
  /**
   * finds the named adapter type 
   * 
   * @param pipeline IData document represented as IData
   * 
   * Input parameters:
   *   adapterType The name of the loaded adapterType
   * Output parameters: 
   *   AdapterType AdapterType object
   */
  public static void getAdapterType(IData pipeline)
  {
    // Get the input parameters
    IDataCursor idc = pipeline.getCursor();
    String adapterType = (String)IDataUtil.getString( idc, "adapterType" );

    if(adapterType!=null)
      IDataUtil.put( idc, "AdapterType", AdapterTypeManager.getAdapterType(adapterType) );
    idc.destroy();         
  }
  
  /** 
   * Returns a list of the currently loaded adapter types 
   * 
   * @param pipeline IData document represented as IData
   * 
   * Input parameters: None
   * 
   * Output parameters: 
   *   AdapterTypeList List of loaded adapter types
   */
  public static void getAdapterTypeList(IData pipeline)
  {
    // Get the input parameters
    IDataCursor idc = pipeline.getCursor();
    
    ArrayList l = getAdapterTypeList();
    String[] adapterTypeList = new String[l.size()];
    l.toArray(adapterTypeList);
    IDataUtil.put( idc, "AdapterTypeList", adapterTypeList );
    idc.destroy();         
  }
  
  /** 
   * Returns the currently loaded adapter types 
   * 
   * @param pipeline IData document represented as IData
   * 
   * Input parameters:
   *   resultFormat "IData" to get the adapter types as an IData document
   * 
   * Output parameters: 
   *   AdapterTypes the loaded adapter types
   */
  public static void getAllAdapterTypes(IData pipeline)
  {
    // Get the input parameters
    IDataCursor idc = pipeline.getCursor();
    
    String resultFormat = (String)IDataUtil.getString( idc, "resultFormat" );
    Object adapterTypes = getAllAdapterTypes(resultFormat);
    if(adapterTypes instanceof ArrayList){
      ArrayList l = (ArrayList)adapterTypes;
      AdapterType[] adapterTypeInfo = new AdapterType[l.size()];
      adapterTypeInfo = (AdapterType[])l.toArray(adapterTypeInfo);
      adapterTypes = adapterTypeInfo;
    }

    IDataUtil.put( idc, "AdapterTypes", adapterTypes );
    idc.destroy();                       
  }
  
  /**
   * Returns the ManagedConnectionFactory objects for the named adapter type. 
   * 
   * @param pipeline IData document represented as IData
   * 
   * Input parameters:
   *   adapterType The name of the loaded adapterType
   * Output parameters: 
   *   NumberOfManagedConnectionFactories Number of mangedConnectionFactory
   *                                      objects for the named adapter type
   *   ManagedConnectionFactoryNames    Names of ManagedConnectionFactory objects
   *   ManagedConnectionFactories      Array of ManagedConnectionFactory beans
   */
  public static void getManagedConnectionFactoryTypes(IData pipeline) throws DetailedServiceException
  {
    // Get the input parameters
    IDataCursor idc = pipeline.getCursor();
    String adapterType = (String)IDataUtil.getString( idc, "adapterType" );
    AdapterType atype = getAdapterType(adapterType);
    if(atype != null){
      try{
        ManagedConnectionFactory[] mcfs = atype.getManagedConnectionFactories();
        String[] mcfNames = new String[mcfs.length];
        for(int i=0;i<mcfs.length;i++)
        {
		  mcfNames[i] = mcfs[i].getClass().toString();
		}
		
		IDataUtil.put( idc, "NumberOfManagedConnectionFactories", new Integer(mcfs.length) );
		IDataUtil.put( idc, "ManagedConnectionFactoryNames", mcfNames );
		IDataUtil.put( idc, "ManagedConnectionFactories", mcfs );
      }catch(java.lang.Throwable t){
        throw DetailedServiceException.create(114,
                                              7,
                                              adapterType,t);
      }

    }
    idc.destroy();   
  }
  
  public static void validataAdapterTypeName(String adapterTypeName) throws DetailedServiceException
  {
    if(getAdapterType(adapterTypeName) == null){
      throw DetailedServiceException.create(114,3,adapterTypeName);
    }
  }
}
