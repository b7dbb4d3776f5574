/*
 * Turns a timeout given in seconds into settings on the server's JCA transaction manager. One
 * method builds a new manager from a properties object, and the other changes the timeout on an
 * existing one. Both treat null or values below -1 as "leave the default", and wrap any failure in
 * a DetailedException with its own message code.
 */
package com.wm.pkg.art.j2eecaBridge;

import com.wm.app.b2b.server.jca.transactions.TransactionManagerProperties;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManagerFactory;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.log.ARTCodes;
import com.wm.util.JournalLogger;

import javax.transaction.TransactionManager;

public class WmTransactionManagerPropertiesBridge implements TransactionManagerPropertiesBridge {

    @Override
    public void setTransactionTimeoutSeconds(Integer timeoutSeconds, TransactionManager tmgr) throws DetailedException  {
        // A null manager or timeout returns without any change or error.
        if ((null == tmgr) || (null == timeoutSeconds)) {
            return;
        }
        int timeoutSec = timeoutSeconds.intValue();
        // Values below -1, such as -5, are skipped silently rather than rejected.
        if (timeoutSec >= -1) { // valid values are -1, 0, >0
            try {
                JournalLogger.logDebugPlus(1, ARTCodes.ART1302, ARTCodes.FAC_ART,
                    new String[] {timeoutSeconds.toString()});
                ((WmTransactionManager)tmgr).setTransactionTimeout(timeoutSec);
            } catch (Throwable t) {
                // Any Throwable lands here, including a ClassCastException when the manager passed
                // in is not a WmTransactionManager.
                DetailedException de = new DetailedException(ARTCodes.FAC_ART, ARTCodes.ART350, new String[] { String.valueOf(timeoutSec) }, ARTCodes.ART_BUNDLE_NAME, null);
                throw de;
            }
        }
    }

    @Override
    public TransactionManager createTransactionManager(Integer timeoutSeconds) throws DetailedException {
        TransactionManager wmtmgr = null;
        TransactionManagerProperties props = new TransactionManagerProperties();
        // make the properties throw runtime exceptions
        props.throwRunTimeExcp(true);

        // -2 sits below the accepted range, so a null timeout goes down the default branch.
        int timeoutSec = -2;
        // The assignment runs only when the timeout is non-null. For example, null or -3 both
        // build a manager with the default timeout.
        if ((null == timeoutSeconds) || ((timeoutSec=timeoutSeconds.intValue()) < -1)) {
            try {
                JournalLogger.logDebugPlus(1, ARTCodes.ART1303, ARTCodes.FAC_ART);
                wmtmgr = WmTransactionManagerFactory.create(null, props);
            } catch (Throwable t) {
                DetailedException de = new DetailedException(ARTCodes.FAC_ART, ARTCodes.ART351, null, ARTCodes.ART_BUNDLE_NAME, t);
                throw de;
            }
        } else {
            try {
                JournalLogger.logDebugPlus(1, ARTCodes.ART1300, ARTCodes.FAC_ART, new String[] {timeoutSeconds.toString()});
                // seconds to milliseconds
                if (timeoutSec > 0)
                    timeoutSec *=1000;
                // For example, 30 becomes 30000 here, while -1 and 0 pass through unchanged.
                props.setDefaultTimeout(timeoutSec);
                 wmtmgr = WmTransactionManagerFactory.create(null, props);
            } catch (Throwable t) {
                DetailedException de = new DetailedException(ARTCodes.FAC_ART, ARTCodes.ART352, new String[] {timeoutSeconds.toString()}, ARTCodes.ART_BUNDLE_NAME, t);
                throw de;
            }
        }
        return wmtmgr;
    }

}
