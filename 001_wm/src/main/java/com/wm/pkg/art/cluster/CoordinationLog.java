/*
 * Static helpers that send cluster coordination messages to the server journal under facility 114
 * at fixed severity levels, and pass errors to ErrorManager. The log variants write only when a
 * DebugUtil flag is set and tag the text with the calling thread's hash code, so lines from
 * concurrent threads can be told apart. The shorter errorMsg overloads fill absent arguments with
 * null and delegate to the four-argument errorMsg, which wraps the code and parameters in a
 * DetailedException tied to the adapter runtime resource bundle.
 */
package com.wm.pkg.art.cluster;

import com.wm.adk.util.DebugUtil;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.util.JournalLogger;

public class CoordinationLog {

    public static void log(String msg)
    {
        // The flag is checked before the string is built, so with debugging off no concatenation
        // happens; the text goes out as the only parameter of minor code 1403 at level 4.
        if(com.wm.adk.util.DebugUtil.getDebugNotification()) {
            msg = msg + " Th : " + Thread.currentThread().hashCode();
            debugMsg(1403, new String[] {msg});
        }
    }

    /*
         Logged only when notification transaction debugging is enabled.
    */
    public static void logForTransaction(String msg)
    {
        if(DebugUtil.getNotificationTransDebug()) {
          msg = msg + " Th : " + Thread.currentThread().hashCode();
         debugMsg(1403, new String[] {msg});
        }
    }

    /*
         Logged only when ART transaction debugging is enabled.
    */
    public static void logForARTTransaction(String msg)
    {
        if(DebugUtil.getArtTransactionDebug()) {
            msg = msg + " Th : " + Thread.currentThread().hashCode();
            debugMsg(1403, new String[] {msg});
        }
    }


    /**
     * Levels used with JournalLogger here: 2 for warnings, 4 for debug, 7 for thin trace and 8 for
     * trace.
     */
    private static final int TRACE_LOG_LEVEL = 8;
    private static final int THIN_TRACE_LOG_LEVEL = 7;
    private static final int LOGGING_FACILITY = 114;

    public static void debugMsg(int minorCode)
    {
        JournalLogger.log(minorCode, LOGGING_FACILITY, 4);
    }

    public static void debugMsg(int minorCode, String[] params)
    {
        JournalLogger.log(minorCode, LOGGING_FACILITY, 4, params);
    }

    public static void debugPlusMsg(int plus, int minorCode, String[] params)
    {
        // The level is an offset from the debug level, so plus 1 logs at level 5 and plus 4 at
        // level 8, the trace level.
        JournalLogger.log(minorCode, LOGGING_FACILITY, (4+plus), params);
    }

    public static void errorMsg(int minorCode)
    {
        errorMsg(null, minorCode, null, null);
    }

    public static void errorMsg(String adapterConnNode, int minorCode)
    {
        errorMsg(adapterConnNode, minorCode, null, null);
    }

    public static void errorMsg(int minorCode, String[] params)
    {
        errorMsg(null, minorCode, params, null);
    }

    public static void errorMsg(String adapterConnNode, int minorCode, String[] params)
    {
        errorMsg(adapterConnNode, minorCode, params, null);
    }

    public static void errorMsg(int minorCode, String[] params, Throwable cause)
    {
        errorMsg(null, minorCode, params, cause);
    }

    /**
     * adapterConnNode and cause may be null, as the shorter overloads pass; the exception is built
     * and handed to ErrorManager with the node, not thrown here.
     */
    public static void errorMsg(String adapterConnNode, int minorCode, String[] params, Throwable cause)
    {
        DetailedException de = new DetailedException(
                LOGGING_FACILITY,
                minorCode,
                params,
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                cause);
        ErrorManager.put(de, adapterConnNode);
    }

    public static void warningMsg(int minorCode)
    {
        JournalLogger.log(minorCode, LOGGING_FACILITY, 2);
    }

    public static void warningMsg(int minorCode, String[] params)
    {
        JournalLogger.log(minorCode, LOGGING_FACILITY, 2, params);
    }

    /**
     * Returns true if the trace level of the ART adapter logger has been set.
     */
    public static boolean isTraceEnabled()
    {
        // Callers can test this before building a costly message, since traceMsg itself logs at
        // level 8 without checking.
        return ARTJLog.isLogEnabled(LOGGING_FACILITY, TRACE_LOG_LEVEL);
    }

    /**
     * Write a message to the server log at trace level of the ART adapter logger.
     */
    public static void traceMsg(String msg)
    {
        JournalLogger.log(1403, LOGGING_FACILITY, TRACE_LOG_LEVEL,
                new String[] {msg});
    }

    /**
     * Uses the same minor code 1403 as the debug helpers, with the message as its only parameter,
     * at thin trace level 7.
     */
    public static void thinTraceMsg(String msg){
        thinTraceMsg(1403, new String[] {msg});
    }

    public static void thinTraceMsg(int minorCode, String[] params)
    {
        JournalLogger.log(minorCode, LOGGING_FACILITY, THIN_TRACE_LOG_LEVEL, params);
    }


    /**
     * The parameter named LOGGING_FACILITY shadows the static constant, so this overload and the
     * two below log under whatever facility the caller passes instead of 114.
     */
    public static void debugMsg (int LOGGING_FACILITY, int MinorCode, String[] params)
    {
        JournalLogger.log (MinorCode, LOGGING_FACILITY, 4, params);
    }

    public static void debugMsg (int LOGGING_FACILITY, int MinorCode, Object[] params)
    {
        JournalLogger.log (MinorCode, LOGGING_FACILITY, 4, params);
    }

    /**
     * Behaves like the four-argument errorMsg except that the facility comes from the caller
     * through the shadowing parameter.
     */
    public static void errorMsg(String adapterConnNode, int LOGGING_FACILITY, int minorCode, String[] params, Throwable cause)
    {
        DetailedException de = new DetailedException(
                LOGGING_FACILITY,
                minorCode,
                params,
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                cause);
        ErrorManager.put(de, adapterConnNode);
    }


}
