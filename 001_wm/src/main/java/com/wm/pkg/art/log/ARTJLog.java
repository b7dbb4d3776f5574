/*
 * Static logging helpers that forward every call to JournalLogger.logDebugPlus, each tagged with
 * the fixed code 114; entered and returned use message numbers 1500 and 1501 to trace method entry
 * and exit.
 */
package com.wm.pkg.art.log;

import com.wm.util.JournalLogger;

public class ARTJLog extends JournalLogger {
    
    // Static helpers only; not instantiable
    private ARTJLog() {
    }

    public static void entered(String methodName) {
        // Entry traces log at level 3 and exit traces at level 4, so the two can be filtered
        // apart.
        logDebugPlus(3, 1500, MESSAGE_CODE_NUMBER, methodName);
    }

    public static void returned(String methodName) {
        logDebugPlus(4, 1501, MESSAGE_CODE_NUMBER, methodName);
    }

    public static void debugPlus(int level, int messageNumber) {
        logDebugPlus(level, messageNumber, MESSAGE_CODE_NUMBER);
    }

    public static void debugPlus(int level, int messageNumber, String param) {
        logDebugPlus(level, messageNumber, MESSAGE_CODE_NUMBER, param);
    }

    public static void debugPlus(int level, int messageNumber, String[] params) {
        logDebugPlus(level, messageNumber, MESSAGE_CODE_NUMBER, params);
    }

    public static boolean isLogEnabled(int facility, int severity) {
        // Passes 0 as the first argument, so callers supply only facility and severity.
        return JournalLogger.isLogEnabled(0, facility, severity);
    }

    private static final int MESSAGE_CODE_NUMBER = 114;
}
