/*
 * Reads debug and analysis switches from the server config and logs messages only when the
 * matching switch is on. The three getters read their property on the first call and cache the
 * result, while analysisEnabled rereads its property on every log call.
 */
package com.wm.adk.util;

import com.wm.pkg.art.cluster.CoordinationLog;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

/**
 * Utility class for handling issues related to debug. 
 */
public class DebugUtil
{
    /**
     * Cached value of the property; it stays true if Config returns null, and is otherwise
     * replaced by the parsed value.
     */
    private static boolean artTransactionDebug = true;
    private static boolean isArtTransactionDebugInitialized = false;
    public static boolean getArtTransactionDebug() {
    	// Once the initialized flag is set, later calls return the cached field without asking
    	// Config again.
    	if(!isArtTransactionDebugInitialized) {
    		String v = Config.getProperty("false", "watt.artTransaction.debug");
    		if(v != null) {
    			try {
    				// Boolean parsing ignores case, so " TRUE " becomes true after trimming, while
    				// "yes" or "1" become false.
    				artTransactionDebug = new Boolean(v.trim());
    			}catch(Throwable th) {}
    		}
    		isArtTransactionDebugInitialized = true;
    	}
        return artTransactionDebug;
    }
    
    private static boolean notificationTransDebug = true;
    private static boolean isNotificationTransDebugInitialized = false;
    public static boolean getNotificationTransDebug() {
    	if(!isNotificationTransDebugInitialized) {
    		String v = Config.getProperty("false", "watt.artNotificationTrans.debug");
    		if(v != null) {
    			try {
    				notificationTransDebug = new Boolean(v.trim());
    			}catch(Throwable th) {}
    		}
    		isNotificationTransDebugInitialized = true;
    	}
        return notificationTransDebug;
    }
    
    private static boolean debugNotification = true;
    private static boolean isDebugNotificationInitialized = false;
    public static boolean getDebugNotification() {
    	if(!isDebugNotificationInitialized) {
    		String v = Config.getProperty("false", "watt.artNotification.debug");
    		if(v != null) {
    			try {
    				debugNotification = new Boolean(v.trim());
    			}catch(Throwable th) {}
    		}
    		isDebugNotificationInitialized = true;
    	}
        return debugNotification;
    }

    /**
     * Sends the message to JournalLogger only when getDebugNotification is true.
     */
    public static void debugForNotification( String s )
    {
        if ( getDebugNotification() )
        {
            JournalLogger.log( 1403, 114, 4, new String[] { s } );
        }
    }

    /**
     * Logs a debug message when analysis is enabled in the config.
     */
    public static void logForAnalysis(String s)
    {
        if ( analysisEnabled() )
        {
            CoordinationLog.debugMsg( 1403, new String[] { s } );
        }
    }

    /**
     * Logs an error message when analysis is enabled in the config.
     */
    public static void logErrrorForAnalysis(String s, Throwable th)
    {
        if ( analysisEnabled() )
        {
            CoordinationLog.errorMsg( 1403, new String[] { s }, th );
        }
    }
    /**
     * Method to check if the flag to switch analysis on is set.
     */
    private static boolean analysisEnabled() 
    {
        // Unlike the cached getters, the property is read again on each call, so a config change
        // applies to the next log message.
        boolean enableAnalysis = false;

        String v = Config.getProperty("false", "watt.art.analysis");
        if(v != null) {
            try {
                // Parses the value the same way as the getters: only a trimmed "true", in any
                // case, turns analysis on.
                enableAnalysis = new Boolean(v.trim());
            }catch(Throwable th) {}
        }

        return enableAnalysis;
    }
}
