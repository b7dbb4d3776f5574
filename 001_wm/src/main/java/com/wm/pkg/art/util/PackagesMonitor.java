/*
 * Tracks the lifecycle state of each server package by listening to package load and unload
 * events, keeping the last event seen for each package name. Callers query that state through
 * getState and the is-methods. A single lazily created instance registers itself as a listener
 * when it is built. Before a package unloads, its namespace nodes are captured unless its load is
 * still pending, so that after the unload, when the package can no longer be looked up,
 * password-manager entries for its version-2 connection nodes can be removed.
 */
package com.wm.pkg.art.util;

import com.wm.app.b2b.server.PackageListener;
import com.wm.app.b2b.server.PackageManager;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.ns.ConnectionDataNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PackagesMonitor implements PackageListener
{
	/**
	 * Distinct Integer objects, stored as map values by the listener callbacks and compared by
	 * reference in checkState.
	 */
	public static Integer PRE_LOAD    = new Integer(0);
	public static Integer PRE_UNLOAD  = new Integer(1);
	public static Integer POST_LOAD   = new Integer(2);
	public static Integer POST_UNLOAD = new Integer(3);
	
	private Map _packages = new Hashtable();
	/**
	 * Names whose preload has arrived but not yet their postload or preunload.
	 */
	private HashSet<String> loadTracker = new HashSet<String>();
	private ConcurrentHashMap<String, Vector<NSNode>> packageNodeMap = new ConcurrentHashMap<String, Vector<NSNode>>();
	
	private static PackagesMonitor _instance;
	
	public static void initialize()
	{
		getInstance();	
	}
	
	public static synchronized PackagesMonitor getInstance()
	{
		if (_instance == null)
		{
		  _instance = new PackagesMonitor();
		}
		return _instance;
	}
	
	// register the monitor to receive notifications
	protected PackagesMonitor()
	{
		PackageManager.addPackageListener(this);
	}
	
	public boolean isLoaded(String pkgName)
	{
		return checkState(pkgName, POST_LOAD);
	}
	
	public boolean isLoading(String pkgName)
	{
		return checkState(pkgName, PRE_LOAD);
	}

	public boolean isUnloaded(String pkgName)
	{
		return checkState(pkgName, POST_UNLOAD);
	}
	
	public boolean isUnloading(String pkgName)
	{
		return checkState(pkgName, PRE_UNLOAD);
	}
	
	/**
	 * Uses == on Integer, which matches because the map holds only the four constant objects; a
	 * null or unknown name gives null and so false.
	 */
	public boolean checkState(String pkgName, Integer stateType)
	{
		return getState(pkgName) == stateType;
	}
	
	public Integer getState(String pkgName)
	{
		return pkgName == null ? null : (Integer)_packages.get(pkgName);
	}
	
	// PackageListener
	public void preload(String pkgName) throws Exception
	{
		loadTracker.add(pkgName);
		_packages.put(pkgName, PRE_LOAD);
	}
	
	public void postload(String pkgName) throws Exception
	{
		if(loadTracker.contains(pkgName))
		{
			loadTracker.remove(pkgName);
		}
		_packages.put(pkgName, POST_LOAD);
	}
	
	public void preunload(String pkgName) throws Exception
	{
		// A package unloaded while its load is still pending gets no node snapshot, so postunload
		// removes no passwords for it.
		if(loadTracker.contains(pkgName))
		{
			loadTracker.remove(pkgName);
		}
		else if (PackageManager.getPackage(pkgName) != null)
		{
			// Snapshot taken now because the package may no longer resolve once postunload runs.
			packageNodeMap.put(pkgName, PackageManager.getNodes(PackageManager.getPackage(pkgName)));
		}
		_packages.put(pkgName, PRE_UNLOAD);
	}
	
    public void postunload(String pkgName) throws Exception
    {
        _packages.put(pkgName, POST_UNLOAD);
        
        //Remove the package's connection passwords from the password manager
        com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(pkgName);
        try
        {
          if (pkg == null)
          {
            Vector<NSNode> nodeVector = packageNodeMap.get(pkgName);
            if(nodeVector != null)
            {
              Iterator<NSNode> iterator = nodeVector.iterator();
              while(iterator.hasNext())
              {
                NSNode nsNode = iterator.next();
                if (nsNode instanceof ConnectionDataNode && ((ConnectionDataNode) nsNode).get_nodeVersion() == 2)
                {
                  ConnectionDataNode cdn = (ConnectionDataNode) nsNode;
                  String[] passwordList = cdn.get_xformFields();
                  // Each key joins a field name and the node name, e.g. field "password" on node
                  // "conn1" gives "password.conn1".
                  for (int i = 0; i < passwordList.length; i++)
                  {
                    //delete the passwd entry
                    StringUtil.removeFromPassman(passwordList[i] + "." + cdn.getNodeName());
                  }
                }
              }
            }
          }
        }
        finally
        {
          // Dropped whether or not removal succeeds, so an old snapshot never carries into a later
          // unload of the same name.
          packageNodeMap.remove(pkgName);
        }
    }
}
