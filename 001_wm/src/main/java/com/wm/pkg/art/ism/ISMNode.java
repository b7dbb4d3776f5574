/*
 * Wraps an NS node so the ISM layer can read product facts (vendor, display name, version, patch
 * level) for the adapter type that owns the node. Each getter first resolves the adapter type
 * lazily through getType, which takes a name from getAdapterType() and looks it up in
 * AdapterTypeManager. The type is cached in _adapterType, and the adapter taken from it is cached
 * in _adapter. Values that cannot be resolved come back as the "<???>" placeholder, and adapter
 * lookup errors are logged under the node's full name rather than thrown.
 */
package com.wm.pkg.art.ism;

import com.wm.adk.WmAdapter;
import com.wm.adk.error.AdapterException;
import com.wm.adk.util.AdapterUtil;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.deployment.WmAdapterType;
import com.wm.pkg.art.error.ErrorManager;

import java.util.Locale;

/**
 * This fowarding class exposes administrative methods intended for the ISM layer only.
 */
public class ISMNode
{
	//****************************************************************************************
	// INSTANCE MEMBERS
	//****************************************************************************************
	private NSNode _node = null;
    /**
     * Adapter taken from the resolved type; stays null until getAdapter finds a type.
     */
    private WmAdapter _adapter = null;
    /**
     * Cached after the first successful lookup; a null lookup is tried again on the next call.
     */
    private WmAdapterType _adapterType = null; 
    /**
     * Re-entry guard: getType calls getAdapterType(), whose base form calls getType again, so
     * while this is set the inner call returns the current value at once instead of recursing.
     */
    private boolean _resolvingType = false;
	
	//****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Creates a new instance of the ISMNode class with the named NS node.
	 */
	public ISMNode(NSNode node)
	{
		_node = node;
	}
    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the adapter vendor name in the server locale.
	 */
	public String getProductVendor()
	{
		return getProductVendor(AdapterUtil.getServerLocale());
	}
	
	//****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the adapter vendor name in the given locale.
	 */
	public String getProductVendor(Locale locale)
	{   
        String vendor = "<???>";

        // Called only for its side effect of filling _adapterType.
        getType();

        if (_adapterType != null)
        {
        	try
        	{
	        	vendor = _adapterType.getAdapterVendorName(locale);
			}
			catch(AdapterException ex)
			{
				// Logged, not thrown, so the caller still gets the placeholder.
				ErrorManager.put(ex, getName());
			}	        	
        }

        return vendor;
    }

    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the product resource name in the server locale.
	 */
	public String getProductResourceName()
	{
		return getProductResourceName(AdapterUtil.getServerLocale());
	}

    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the product resource name, which is the adapter type.
	 */
	public String getProductResourceName(Locale locale)
	{   
			// Goes through any override, so subclasses report their own type name here.
			String adapterType = getAdapterType(locale);
        return adapterType;
    }
    
	//****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the adapter type in the server locale.
	 */
	public String getAdapterType()
	{
		return getAdapterType(AdapterUtil.getServerLocale());
	}

    //****************************************************************************************
	//		
	//****************************************************************************************	
    /**
	 * Gets the adapter display name in the given locale.
	 */
	public String getAdapterType(Locale locale)
	{   
        // While getType is resolving, the nested call lands here, finds _adapterType still null
        // and returns this placeholder unchanged.
        String typeName = "<???>";

        getType();

        if (_adapterType != null)
        {
        	try
        	{
	        	typeName = _adapterType.getAdapterDisplayName(locale);
			}
			catch(AdapterException ex)
			{
				ErrorManager.put(ex, getName());
			}	        	
        }

        return typeName;
    }

    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Returns whether the node is enabled; always true here.
	 */
	public boolean isEnabled()
	{
		// Subclasses such as the listener and connection wrappers override this with the node's
		// real state.
		return true;
	}
    
    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the full NS name of the node.
	 */
	public String getName()
	{
		return _node.getNSName().getFullName();
	}
	
    //****************************************************************************************
	//		
	//****************************************************************************************	
	/**
	 * Gets the adapter version.
	 */
	public String getProductVersion()
	{
		String version = "<???>";
		
		getType();   
		
		if(_adapterType != null)
		{
			// Unlike the vendor and display-name lookups, this call catches nothing.
			version = _adapterType.getAdapterVersion();	
		}
		
		return version;
	}

	/**
	 * Gets the adapter patch level.
	 */
	public String getProductPatchLevel()
	{
		String pl = "<???>";
		
		// Resolves the type first if needed, then the adapter.
		getAdapter();
		
		if(_adapter != null)
		{
			pl = _adapter.getAdapterPatchLevel();
		}
		
		return pl;
	}
	
	//****************************************************************************************
	//		
	//****************************************************************************************
    private WmAdapter getAdapter()
    {
    	// Fetched once per wrapper; while the type stays unresolved, this branch runs again on
    	// each call.
    	if(_adapter == null)
    	{
    		getType();
    		
			if(_adapterType != null)
			{
				_adapter = _adapterType.getAdapter();
			}
    	}
    	
    	return _adapter;
    }
	
	//****************************************************************************************
	//		
	//****************************************************************************************
    private WmAdapterType getType()
    {
    	// Skips the lookup when the type is already cached or when this call is nested inside a
    	// resolution already in progress.
    	if(_adapterType == null && !_resolvingType)
		{
			_resolvingType = true;
			try
			{
				// Uses the server locale; the subclasses shown here override
				// getAdapterType(Locale) to return a name read from the wrapped node, without
				// calling back into getType.
				String typeName = getAdapterType();
				
				if (typeName != null) 
				{
					_adapterType = (WmAdapterType)AdapterTypeManager.getAdapterType(typeName);
				}
			}
			finally
			{
				// Cleared in finally so that a lookup that throws does not leave the guard set,
				// which would block every later resolution.
				_resolvingType = false;
			}
    	}

		return _adapterType;		
    }        
}
