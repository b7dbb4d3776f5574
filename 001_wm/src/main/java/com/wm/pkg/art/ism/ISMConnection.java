package com.wm.pkg.art.ism;

import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionResource;

import java.util.Locale;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMConnection extends ISMNode
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
	private ConnectionDataNode _conn = null;
	private ConnectionResource _resource = null;
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMConnection class with the named Connection Data Node.
	 */
	public ISMConnection(ConnectionDataNode connection)
	{
		super(connection);
		
		_conn = connection;
		_resource = _conn.getConnectionResource();
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Returns the enabled status of the connection.
	 */
	public boolean isEnabled()
	{
		boolean enabled = false;
		
		if(_conn != null)
			enabled = _conn.isEnabled();
		
		return enabled;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Overrides ISMNode to return the adapter type name of the connection resource.
	 */
	public String getAdapterType(Locale locale)
	{   
        String adapterType = null;

        if (_resource != null) 
        	adapterType = _resource.getAdapterTypeName();

        return adapterType;
    }    
    
    //****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Gets the Connection type suitable for display.
	 */
	public String getConnTypeName(Locale locale)
	{
		String connTypeName = null;
		
		if (_conn != null)  
        {  
        	connTypeName = _conn.getConnectionFactoryTypeName();
        }
        	
        return connTypeName ;
    }
    
	/**
	 * Gets the total number of connections available.
	 */
	public int getTotalConnections()
	{
		int total = 0;
	
		if(_resource != null)
		{
			total = _resource.getTotalConnections();
		}
		
		return total;
	}
	
	/**
	 * Gets the total number of connections in use.
	 */
	public int getBusyConnections()
	{
		int totalBusy = 0;
		
		if(_resource != null)
		{
			totalBusy = _resource.getBusyConnections();
		}
		
		return totalBusy;
	}
	
	/**
	 * Gets the total number of connections not in use.
	 */ 
	public int getFreeConnections()
	{
		int totalFree = 0;
		
		if(_resource != null)
		{
			totalFree = _resource.getFreeConnections();
		}
		
		return totalFree;
	}
	
	/**
	 * Gets the hit count of the connection resource.
	 */
	public long getCompletionCount()
	{
		long hits = 0;
		
		if(_resource != null)
		{
			hits = _resource.getHits();
		}
		
		return hits;
	}
	
	/**
	 * Gets the miss count of the connection resource.
	 */
	public long getFailureCount()
	{
		long misses = 0;
		
		if(_resource != null)
		{
			misses = _resource.getMisses();
		}
		
		return misses;
	}
}
