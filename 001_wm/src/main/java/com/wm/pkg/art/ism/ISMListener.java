package com.wm.pkg.art.ism;

import com.wm.pkg.art.ns.ListenerNode;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMListener extends ISMNode
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
	private ListenerNode _lnode = null;
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMListener class with the named Listener Node.
	 */
	public ISMListener(ListenerNode lnode)
	{
		super(lnode);
		
		_lnode = lnode;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Overrides ISMNode; a listener counts as enabled when it is enabled and not suspended.
	 */
	public boolean isEnabled()
	{
		if(_lnode!=null && _lnode.getEnabledStatus() && !_lnode.getSuspendStatus())
			return true;
		else 
			return false;
	}
    
	public String getAdapterType(java.util.Locale locale)
	{
		return _lnode.getAdapterTypeName();
	}

    //****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Gets the full Connection Node Name
	 */
	public String getConnectionName()
	{
		String name = "";
		
		if(_lnode != null)
			name = _lnode.getConnectionDataNodeName();
			
		return name ;
	}
}
