/*
 * Builds the adapter's update list from the "patch_history" entries in its package manifest rather
 * than from update files. Each history entry becomes an UpdateConfig that holds only a name. An
 * entry without a "name" key throws and is skipped. When the package, the manifest or the history
 * is missing or empty, the list is still initialized, with size zero.
 */
package com.wm.pkg.art.deployment;

import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.PackageManager;
import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Determine what updates (patch history) have been applied to an adapter.
 */
public class ManifestUpdateInfo extends AdapterUpdateInfo {
    private String _adapterName = null;

    public ManifestUpdateInfo(String adapterName) {
        _adapterName = adapterName;
    }

    void loadUpdates()
        throws DetailedException, FileNotFoundException, IOException
    {
        boolean foundUpdates = false;
        String packageName = AdapterTypeManager.getAdapterType(_adapterName).getAdapterPackageName();
        // The package may not be loaded, in which case the lookup returns null and no updates are
        // read.
        com.wm.app.b2b.server.Package adapterPkg = PackageManager.getPackage(packageName);
        if(adapterPkg != null) {
            Manifest pkgMan = adapterPkg.getManifest();
            if(pkgMan != null) {
                String patches = (String)pkgMan.getProperty("patch_nums");
                IData[] patchHist = (IData[])pkgMan.getProperty("patch_history");
                // A history array that is null or empty leaves foundUpdates false.
                if((patchHist != null) && (patchHist.length > 0)) {
                    foundUpdates = true;
                    initUpdates(patchHist.length);
                    for(int i=0; i < patchHist.length; i++){
                        try {
                            UpdateConfig uc = new UpdateConfig(patchHist[i]);
                            addUpdate(uc);
                        } catch(DetailedException de){}
                    }
                }
            }
        }
        // This ensures the inherited list is always initialized, even when no updates exist.
        if(!foundUpdates)
            initUpdates(0);
    }
}
