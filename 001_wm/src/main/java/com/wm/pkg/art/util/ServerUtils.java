package com.wm.pkg.art.util;

import com.wm.app.b2b.server.Build;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServerClassLoader;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.util.JournalLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Stack;

/**
 * Various utilities for accessing server classes from within a server
 * context.
 *
 */
public class ServerUtils {
	public static final String SERVICENAME_STRING_TO_DOCUMENT = "pub.web:stringToDocument";
	public static final String SERVICENAME_DOCUMENT_TO_RECORD = "pub.web:documentToRecord";

	public static IData readXMLFile(File xmlfile, String fileEncoding, String recordName) {
                IData thingamabob = null;
                BufferedInputStream fileStream = null;
                try {
                    fileStream = new BufferedInputStream(new FileInputStream(xmlfile));
                    IData svcInput = null;
                    if (fileEncoding == null) {
                        svcInput = IDataFactory.create(new Object[][]{{"$filestream", fileStream}, {"isXML", "true"}});
                    }
                    else {
                        svcInput = IDataFactory.create(new Object[][]{{"$filestream", fileStream}, {"encoding", fileEncoding}, {"isXML", "true"}});
                    }
                    IData svcOutput = Service.doInvoke(NSName.create(SERVICENAME_STRING_TO_DOCUMENT), svcInput);
                    if (svcOutput != null) {
                        IDataCursor cursor = svcOutput.getCursor();
                        IDataUtil.put(cursor, "makeArrays", "false");
                        IDataUtil.put(cursor, "recordName", recordName);
                        cursor.destroy();
                        cursor = null;
                    }
                    svcOutput = Service.doInvoke(NSName.create(SERVICENAME_DOCUMENT_TO_RECORD), svcOutput);
                    if (svcOutput != null) {
                        IDataCursor cursor = svcOutput.getCursor();
                        thingamabob = IDataUtil.getIData(cursor, "boundNode");
                        cursor.destroy();
                        cursor = null;
                    }
                }
                catch (Exception ex) {
                    ErrorManager.put(ex);
                }
                finally {
                    try {
                        if (fileStream != null) {
                            fileStream.close();
                        }
                    }
                    catch (Exception ex) {
                        // closing errors are ignored
                    }
                }
                return thingamabob;
        }
	
	/**
	 * Return the second to last element in the current state call stack, or
	 * null if no such element exists.
	 *
	 * @return The calling service, or null.
	 */
	public static NSService getPreviousService() {

		// get state and stack
		InvokeState is = InvokeState.getCurrentState();
		if (is == null) {
			return null;
		}

		Stack stack = is.getCallStack();

		int size = -1;
		if (stack == null || (size = stack.size()) < 2) {
			return null;
		}

		// get second to last element
		try {
			return (NSService) stack.elementAt(size - 2);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the classloader used by the server for the specified package.
	 *
	 * @param packageName Name of the package to retrieve the classloader for.
	 * @return The classloader for the package.
	 */
	public static ClassLoader getPackageClassLoader(String packageName) {
		return ServerClassLoader.getPackageLoader(packageName);
	}

	/**
	 * Gets the current server version.
	 *
     * @return The current server version.
	 */
	public static String getServerVersion() {
		return Build.getVersion();
	}

	/**
	 * Determines if the current server's major version is 4 or lower.
	 *
     * @return Is the current server a 4.x or older version.
	 */
	public static boolean isPreDanubeRelease() {
		String version = getServerVersion();
		String major;
		boolean isPreDBAT = (version != null);
		if (isPreDBAT) {
			try {
				major = version.substring(0, version.indexOf("."));
				isPreDBAT = (Integer.parseInt(major) <= 4);
			} catch (Exception ex) {
				isPreDBAT = false;
				ErrorManager.put(ex);
			}
		}
		return isPreDBAT;
	}

	/**
	 * Adds a package dependancy.
	 * @param packageNameOfCurrentService package that gets the dependancy
	 * @param packageNameToAdd package to depend on
	 */
	public static void addPackageDependancy(String packageNameOfCurrentService, String packageNameToAdd) {
		try {
			IData input = IDataFactory.create(new Object[][]{{"package", packageNameOfCurrentService}, //
						{"allow", packageNameToAdd}});
			IData output = Service.doInvoke(NSName.create("wm.server.packages:addDepend"), input);
		} catch (Throwable e) {
			ErrorManager.put(e);
		}
	}

    /**
     * If the caller of a created connection did not specify the node version,
     * this reports back the default version.
     * <ul>
     * <li>Default is 2: the version systems should default to.</li>
     * <li>1 and 2 are valid values</li>
     * <li>anything else returns the default and logs a warning</li>
     * <li>Can be overridden by property watt.art.connection.nodeVersion</li>
     * </ul>
     *
     * @return the default version of the custom connection node.
     */
    public static int getDefaultConnectionNodeVersion() {
        String version = System.getProperty("watt.art.connection.nodeVersion", String.valueOf(2));
        try {
            int defVersion = Integer.parseInt(version);
            if (defVersion == 1
                    || defVersion == 2) {
                return defVersion;
            }
            JournalLogger.logWarning(5083, 118,
                    new String[]{
                        version, "watt.art.connection.nodeVersion", String.valueOf(2)
                    });
        } catch (NumberFormatException ex) {
            // log warning and return default
            JournalLogger.logWarning(5083, 118,
                    new String[]{
                        version, "watt.art.connection.nodeVersion", String.valueOf(2)
                    });
        }

        // the default
        return 2;
    }
}
