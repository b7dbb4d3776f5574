package com.wm.pkg.art.ism;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.ns.AdapterServiceNode;

import java.util.Locale;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMAdapterService extends ISMNode
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
    private AdapterServiceNode _asvc = null;
	
	//****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMAdapterService class with the named Adapter Service Node.
	 */
	public ISMAdapterService(AdapterServiceNode service)
	{
		super(service);
		
		_asvc = (AdapterServiceNode)service;
	}
	
	//****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the connection name.
	 */
	public String getConnectionName()
    {   
		String name ="";
		
		if (_asvc != null) 
			name = _asvc.getConnectionName();
			
		return name;
    }
        
    //****************************************************************************************
	//		
	//****************************************************************************************
	/**
     * Gets the package name.
     */
	public String getPackageName()
    {
		String pkgName = "";
		
		if (_asvc != null)
			pkgName = _asvc.getPackageName();
        	
        return pkgName ;
    }
    
    //****************************************************************************************
	//		
	//****************************************************************************************
	/**
	 * Overrides ISMNode to return the adapter type name of the service.
	 */
	public String getAdapterType(Locale locale)
	{   
        String adapterType = null;

        if (_asvc != null) 
        	adapterType = _asvc.getAdapterTypeName();

        return adapterType;
    }
    
	//****************************************************************************************
	// UTILITIES
	//****************************************************************************************
    //****************************************************************************************
	//		
	//****************************************************************************************
	/**
     * Reads a Long statistic of the service by key, or 0 if not available.
     */
	private long getLongStat(String key)
	{
		long value = 0;
		
		IData stats = null;
		
		if(_asvc != null)
			stats = _asvc.getStatisticData();
		
		if(stats != null)
		{
			IDataCursor cursor = stats.getCursor();
			
			Object cnt = IDataUtil.get(cursor, key);
			
			if (cnt != null && cnt instanceof Long)
    			value = ((Long)cnt).longValue();
    			
    		cursor.destroy();
		}
		
		return value;
	}    
}
