package com.wm.pkg.art.deployment;

import com.wm.pkg.art.error.DetailedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This abstract class stores all info relevant to adapter updates.
 * <p>
 * The updates are discovered either from the updates.cfg file or,
 * when that file yields no updates, from the manifests.
 */
abstract class AdapterUpdateInfo {

  /** 
   * A quasi enum used internally to get the list of bundles.
   * retrieve the "Void" list of components.
   */
  protected final static int VOID_LIST = 1;
  /** 
   * A quasi enum used internally to get the list of bundles.
   * retrieve the "Requires" list of components.
   */
  protected final static int REQUIRE_LIST = 2;

  private ArrayList _updates;

  /**
   * Returns the correct subclass object based on parsing both manifest and 
   * updates.cfg files.
   * <p>
   * If the updates.cfg file yields any updates, that object is returned;
   * otherwise the updates are loaded from the manifests.
   * 
   * @param adapterNamePkg package name containing updates
   * @return A properly initialized 'update' object
   * @throws DetailedException
   * @throws IOException
   * 
   */
  public static AdapterUpdateInfo getAdapterUpdateObject(String adapterNamePkg)
                                                   throws DetailedException,
                                                   IOException {
    
    //
    // Try discovering the adapter updates from updates.cfg
    //
    ConfigFileUpdateInfo cfui = new ConfigFileUpdateInfo(adapterNamePkg);
    cfui.loadUpdates();
    if (cfui.haveUpdates()) {
      return cfui;
    }
    
    //
    // Try discovering the adapter updates via the ManifestUpdateInfo class.
    //
    ManifestUpdateInfo mui = new ManifestUpdateInfo(adapterNamePkg);
    mui.loadUpdates();
    return mui;
  }
  
  
  /**
   * Add a single update to the list of updates.
   * @param uc object containing a single manifest's update info
   */
  protected final void addUpdate(UpdateConfig uc) {
    _updates.add(uc);
  }
  
  /**
   * Return the flag indicating if any updates are installed.
   * @return TRUE if any updates are installed, FALSE otherwise
   */
  protected final boolean haveUpdates() {
    return !(_updates.isEmpty());
  }
  
  /**
   * Create the updates list.
   * @param listLength Initial size of the updates list of updates.
   */
  protected final void initUpdates(int listLength) {
    this._updates = new ArrayList(listLength);
  }
  
  /** 
   * Returns the list of names for bundles covered by the updates, either
   * the void or the required list, or both, depending on how the method is called.
   *
   * @param listNum VOID_LIST means load the list of void baseline elements; 
   *                REQUIRE_LIST means load the list of "required" baseline elements;
   *                any other value loads both lists
   * @return a newly created ArrayList; it will contain the bundle names in the list. 
   *         The list will never be null, but may be of 0 length.
   */
  protected ArrayList getConfigList(int listNum){
    final ArrayList aList = new ArrayList();

    final Iterator iter = this._updates.iterator();
    int i = 0;
    // Step through each bundle information record. Retrieve and
    // accumulate that list, if there is one.
    while (iter.hasNext()) {
      String[] vArray = null;
      String[] rArray = null;
      
      if (listNum == VOID_LIST) {
        vArray = ((UpdateConfig) (iter.next())).getVoidList();
      } else if (listNum == REQUIRE_LIST) {
        rArray = ((UpdateConfig) (iter.next())).getRequiresList();
      } else {
        UpdateConfig uc = (UpdateConfig) (iter.next());
        vArray = uc.getVoidList();
        rArray = uc.getRequiresList();
      }
      
      // for the current manifest add its lists to the array 
      if (vArray != null && vArray.length > 0) {
        aList.addAll(Arrays.asList(vArray));
      }
      if (rArray != null && rArray.length > 0) {
        aList.addAll(Arrays.asList(rArray));
      }
    i++;
    }
    return aList;
  }
  
  /**
   * Remove a specific update from the internal list.
   * 
   * @param updateName name of the update to be removed
   */
  protected void removeUpdate(String updateName) {
    final Iterator iter = this._updates.iterator();
    
    for (int i=0; i < this._updates.size(); i++) {
      if ( ((UpdateConfig) this._updates.get(i)).getUpdateName().compareTo(updateName) ==0 ) {
        this._updates.remove(i);
      }  // end if block
    } // end of iteration
    
    return;
  }

  /**
   * Load the updates into the list of updates.
   *  
   * @throws DetailedException
   * @throws FileNotFoundException
   * @throws IOException
   */
  abstract void loadUpdates() throws DetailedException, FileNotFoundException, IOException;

  
  /** 
   * Returns an array of all installed updates. 
   * 
   * @return An array of the update names currently installed in a adapter.
   *         Returns NULL if no updates have been installed.
   */
  public String[] getInstalledUpdates() {
      
  	if (this._updates == null || this._updates.isEmpty() )
  		return null;
  	
  	String[] updateNames = new String[this._updates.size()];
  	final Iterator iter = this._updates.iterator();
  		
  	// Now loop through the list, storing the names from the UpdateConfig object.
  	int i = 0;
  	while (iter.hasNext()) {
  		updateNames[i] = ((UpdateConfig) iter.next()).getUpdateName();
  		i++;
  	}
  	
  	return updateNames;
  }

  /** 
   * Returns an indication of whether the request update is installed. 
   * An update counts as installed if it is named explicitly or appears in
   * the void list of an installed update.
   *
   * @param updateName name of update to check
   * @return TRUE => the request update is installed; FALSE => the update has not been installed.
   */
  public boolean updateInstalled (String updateName) {
    boolean found = false;
    
    // Now loop through the list, looking for a adapter update named by the 
    // requested parameter. We'll check explicitly named updates and any updates
    // that are void.

    final Iterator iter = this._updates.iterator();
    for (int i=0; i < this._updates.size(); i++) {
      if ( ((UpdateConfig) this._updates.get(i)).getUpdateName().compareTo(updateName) ==0 ||
           ((UpdateConfig) this._updates.get(i)).inVoidList(updateName) ) {
        found = true;
        break;  // from the for loop
      }
    }
      
    return found;
  }
  
 
}
