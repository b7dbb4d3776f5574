/*
 * Reads the metadata of one update jar, validating its name and then its "update.cnf" properties
 * entry. findUpdates lists the candidate jars in a directory using UpdateFileNameFilter. For each
 * one, the constructor checks the file name with the same filter, opens the jar and loads the
 * entry into Properties. parseUpdateProperties then sets the update name and two ';'-separated
 * lists, which the getters expose afterwards. Every failure ends in a DetailedException, so a
 * constructed instance always holds a non-empty name without ';'.
 */
package com.wm.pkg.art.deployment;

import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.log.ARTJLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class UpdateFile {
    public static final String UPDATE_FILE_NAME = "update.cnf";
    private static final String UPDATE_NAME = "updateName";
    private static final String UPDATE_VOID_LIST = "updateVoidList";
    private static final String UPDATE_REQUIRE_LIST = "updateRequiresList";
    /**
     * Set from the file name before the jar is read, so the errors raised in parseUpdateProperties
     * can name the jar.
     */
    private String _jarName = null;
    private String _updateName = null;
    private String[] _updateVoidList;
    private String[] _updateRequireList;

    /**
     * Throws FileNotFoundException when the directory is missing or unreadable, and otherwise
     * returns the files whose names UpdateFileNameFilter accepts.
     */
    public static File[] findUpdates(File updateDir) throws FileNotFoundException {
        if (! updateDir.exists() || ! updateDir.canRead()) {
            throw new FileNotFoundException();
        }
        // File.listFiles returns null if the listing itself fails, so callers can receive null
        // here as well as an empty array.
        return updateDir.listFiles(new UpdateFileNameFilter());
    }

    /**
     * A null file raises error 1011 and a name the filter rejects raises error 1010, both before
     * any file access.
     */
    public UpdateFile(File updateJarFile) throws DetailedException, IOException {

        if (updateJarFile == null) {
            ARTJLog.debugPlus(5, 1011);
            throw new DetailedException(114,
                    1011,
                    null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    null);    // tr
        }

        UpdateFileNameFilter fnf = new UpdateFileNameFilter();
        // The filter is given only the file name, with a null directory, so its decision can rest
        // on the name alone.
        if (! fnf.accept(null, updateJarFile.getName())) {
            ARTJLog.debugPlus(5, 1010, new String[] { updateJarFile.getName() });
            throw new DetailedException(114,
                    1010,
                    new String[] { updateJarFile.getName() },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    null);    // tr
        }

        _jarName = updateJarFile.getName();
        // An IOException from opening the jar propagates unwrapped; because the jar is opened
        // before the try, the finally block only closes a jar that did open.
        JarFile updateJar = new JarFile(updateJarFile);
        try {
        ZipEntry updateCnf = updateJar.getEntry(UPDATE_FILE_NAME);
        if (updateCnf != null) {
            InputStream is = updateJar.getInputStream(updateCnf);
            if (is != null) {
                Properties props = new Properties();
                try {
                    props.load(is);
                    parseUpdateProperties(props);
                } catch (Throwable t) {
                    DetailedException de = new DetailedException(114,
                            1015,
                            new String[] { updateJar.getName(), UPDATE_FILE_NAME },
                            "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                            null,    // StackTraceTag
                            t);    // tr
                    ErrorManager.put(de);
                    throw de;
                }
            } else {
                ARTJLog.debugPlus(5, 1008, new String[] { updateJar.getName(), UPDATE_FILE_NAME });
                throw new DetailedException(114,
                        1008,
                        new String[] { updateJar.getName(), UPDATE_FILE_NAME },
                        "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                        null,    // StackTraceTag
                        null);    // tr
            }
        } else {
            ARTJLog.debugPlus(5, 1009, new String[] { updateJar.getName(), UPDATE_FILE_NAME });
            throw new DetailedException(114,
                    1009,
                    new String[] { updateJar.getName(), UPDATE_FILE_NAME },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    null);    // tr
        }
        } finally {
            // Closes the jar on success and on every exception thrown inside the try.
            updateJar.close();
        }
    }

    public String getUpdateName() {
        return _updateName;
    }

    /**
     * Null when updateRequiresList is absent or holds no names; the internal array is returned
     * directly.
     */
    public String[] getUpdateRequireList() {
        return _updateRequireList;
    }

    public String[] getUpdateVoidList() {
        return _updateVoidList;
    }

    /**
     * The name is validated first, so when it is rejected neither list is assigned.
     */
    private void parseUpdateProperties(Properties updateProps) throws DetailedException {

        _updateName = updateProps.getProperty(UPDATE_NAME);
        if (_updateName == null || _updateName.length() == 0) {
            throw new DetailedException(114,
                    1016,
                    new String[] { _jarName, UPDATE_FILE_NAME },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    null);    // tr
        }
        // ';' is the separator parseMultiNameProp uses for the lists, and a name containing it is
        // rejected with error 1017.
        if (_updateName.indexOf(';') != -1) {
            throw new DetailedException(114,
                    1017,
                    new String[] { _jarName, UPDATE_FILE_NAME },
                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                    null,    // StackTraceTag
                    null);    // tr
        }
        _updateVoidList = parseMultiNameProp(updateProps.getProperty(UPDATE_VOID_LIST));
        _updateRequireList = parseMultiNameProp(updateProps.getProperty(UPDATE_REQUIRE_LIST));
    }

    /**
     * Returns null for a null string or one with no tokens. StringTokenizer skips empty tokens and
     * keeps spaces: "a;;b" gives ["a","b"], ";;" gives null, and "a; b" gives ["a"," b"].
     */
    private String[] parseMultiNameProp(String propStr) {

        String[] strArray = null;
        if (propStr != null) {
            StringTokenizer propToks = new StringTokenizer(propStr, ";");
            int numNames = propToks.countTokens();
            if (numNames > 0) {
                strArray = new String[numNames];
                int i = 0;
                while (propToks.hasMoreTokens()) {
                    strArray[i] = propToks.nextToken();
                    i++;
                }
            }
        }
        return strArray;
    }
}
