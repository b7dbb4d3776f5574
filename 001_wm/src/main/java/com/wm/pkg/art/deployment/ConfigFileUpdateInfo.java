/*
 * Builds an adapter's list of installed updates from the update files kept in the "updates" folder
 * under its package's config directory. loadUpdates finds that folder, creating it when needed,
 * parses each file that UpdateFile.findUpdates returns into an UpdateConfig and adds it through
 * the inherited update-list methods. When at least one update loads, required updates are checked
 * and then every voided update is removed from the list.
 */
package com.wm.pkg.art.deployment;

import com.wm.app.b2b.server.Server;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.log.ARTJLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *  ConfigFileUpdateInfo Handles listing of updates and void and requires lists
 *  for a given adapter.
 */
public class ConfigFileUpdateInfo extends AdapterUpdateInfo {
    private static final String UPDATE_DIR = "updates";
    private String _adapterName = null;

    public ConfigFileUpdateInfo(String adapterName) {
        _adapterName = adapterName;
    }

    // Static methods to find update directory
    public static File getPackageUpdateDir(String pkg) {
        File pkgDir = Server.getResources().getPackageConfigDir(pkg);
        File updateDir = new File(pkgDir, UPDATE_DIR);
        return updateDir;
    }

    // Locate the adapter's update directory, creating it if it does not exist.
    File locateAdapterUpdateDir(String adapterName) throws DetailedException, IOException
    {
        File updateDir = null;
        // The package name comes from the adapter type registry; a null name stops loading with
        // error 1013.
        String packageName = AdapterTypeManager.getAdapterType(adapterName).getAdapterPackageName();

        if(packageName == null) throw new DetailedException(114, 1013, new String[] {_adapterName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);

        updateDir = getPackageUpdateDir(packageName);
        // A missing folder is created so that later calls find an empty directory instead of
        // failing.
        if(!updateDir.isDirectory()) 
        	updateDir.mkdir();

        return updateDir;
    }

    void loadUpdates()
        throws DetailedException, FileNotFoundException, IOException {
        File updateDir = locateAdapterUpdateDir(_adapterName);
        File[] updateFiles = UpdateFile.findUpdates(updateDir);
        // The list is sized by the number of files found, before any of them is parsed.
        initUpdates(updateFiles.length);
        for(int i=0; i < updateFiles.length; i++){
            // A file that fails with DetailedException is dropped silently, but an IOException
            // still propagates out of loadUpdates.
            try {
                UpdateConfig uc = new UpdateConfig(updateFiles[i]);
                addUpdate(uc);
            } catch(DetailedException de){}
        }

        // With nothing loaded there is nothing to validate or void, so only a debug message with
        // the adapter name is written.
        if (haveUpdates()) {
            // Requirements are checked before voided updates are removed, so an update that is
            // later voided still counts as installed here.
            validateRequires();
            resolveOverrides();
        }
        else
            ARTJLog.debugPlus(5, 1012, _adapterName);
    }

    private void validateRequires() {
        // 2 selects the requires list
        ArrayList reqList = getConfigList(2);
        if(!reqList.isEmpty()) {
            Iterator iter = reqList.iterator();
            while(iter.hasNext()) {
                String reqUpdate = (String)iter.next();
                // A missing required update only logs warning 1014 and does not stop loading.
                if(!updateInstalled(reqUpdate))
                   ARTJLog.logWarning(1014, 114, new String[] {_adapterName, reqUpdate});
            }
        }
    }

    private void resolveOverrides() {
        // 1 selects the void list
        ArrayList voidList = getConfigList(1);
        if(!voidList.isEmpty()) {
            Iterator voidIter = voidList.iterator();
            while(voidIter.hasNext()) {
                // Each name on the void list is removed from the loaded updates.
                removeUpdate((String)voidIter.next());
            }
        }
    }
}
