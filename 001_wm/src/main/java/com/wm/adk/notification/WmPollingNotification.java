package com.wm.adk.notification;

import com.wm.adk.cci.connection.WmConnection;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.scheduler.NotificationData;
import com.wm.pkg.art.util.InvokeStateAuditRuntime;

import java.util.HashMap;

import javax.resource.ResourceException;
import javax.transaction.Transaction;

/**
 * This abstract class can be extended to implement a polling notification.  Its execute method
 * is invoked on each poll; it obtains a connection, calls runNotification() and commits, 
 * logging failures and cleaning up any transaction left on the thread.
 */
public abstract class WmPollingNotification extends WmAsynchronousNotification
implements WmRequiresConnection {	
	private ThreadLocal _tlData = new ThreadLocal();
	private static final String CONN_KEY = "connection";
    /**
     * The message ID of the error last counted by previous attempts.
     */
    private String _errorSuppressedInPreviousTry = null;
    /**
     * The number of consecutive logged errors with same message ID that may cause suppression.
     */
    private int _numberOfConsecutiveErrorsLogged = 0;
    /**
     * The Maximum Number Of Consecutive Errors that are logged with same error messages. Above this threshold, errors with same message id are suppressed.
     */
    private static final int MAX_NUM_OF_CONSECUTIVE_ERRORS_LOGGED = 5;
    /**
     * Whether the given exception may be suppressed from the error log.
     * The method returns null if the error is to be logged (i.e. not suppressed). If a message ID is
     * returned, the error is logged until it has occurred with the same message ID in
     * {@link #MAX_NUM_OF_CONSECUTIVE_ERRORS_LOGGED} consecutive attempts; further consecutive
     * occurrences are not logged.
     * 
     * The default implementation does not suppress any ResourceException logging.
     * 
     * @param re the checked exception that was raised
     * @return a message id for which future attempts to log the same ResourceException encountered may be suppressed. 
     */
    protected String suppressErrorLogging(ResourceException re) {
	    return null;
	}

	public void useConnection(WmManagedConnection connection) {
		getThreadLocalData().put(CONN_KEY, connection);
        ARTJLog.logDebugPlus(1, 3507, 116,
		        new String[] {connection==null? "null": connection.toString(),
                        _notificationNodeName==null? "???": _notificationNodeName.getFullName(), _UUID});
	}

	public WmManagedConnection retrieveConnection() {
		WmManagedConnection connection = (WmManagedConnection) getThreadLocalData().get(CONN_KEY);
        ARTJLog.logDebugPlus(1, 3508, 116,
		        new String[] {connection==null? "null": connection.toString(), 
                            _notificationNodeName==null? "???": _notificationNodeName.getFullName(), _UUID});
		return connection;
	}

	/**
	 * Execute this poll.  A connection is retrieved if this class implements WmRequiresConnection,
	 * then runNotification() is invoked and the transaction is committed.
	 */
	public final NotificationResults execute(NotificationData notifData) {
        logDebugPlus(3502, nodeNameOrUnknown(), _UUID);
		WmManagedConnection wmc = null;
		WmConnection conn = null;
		Throwable error = null;
		InvokeStateAuditRuntime isar = null;
		
		notifData.getNode();

		debuglog(" Executing notification : " + nodeName()+".");
		try {
			isar = new InvokeStateAuditRuntime();
			
			checkTransaction();
			
				//check if implementing WmRequiresConnection, if so retrieve a connection from the managed connection
				if (this instanceof WmRequiresConnection) {
					debuglog(" Getting connection. Notification : " + nodeName()+".");
					conn = getConnection();
					wmc = conn.getManagedConnection();
					useConnection(wmc);
				}
                debuglog(" Calling runNotification. Notification : " + nodeName()+".");
                notifData.begin();
				runNotification();
				notifData.succeed();
				logDebugPlus(3504, nodeNameOrUnknown(), _UUID);

		        debuglog(" Execution successful. Notification : " + nodeName()+".");
				commitTransaction();
				
				// reset the state of suppressing logging exceptions.
				this._errorSuppressedInPreviousTry = null;
				this._numberOfConsecutiveErrorsLogged = 0;
		} catch (ISRuntimeException isre) {
			// runtime exceptions are not logged
			notifData.fail(isre);
			dispatchConnectionError(wmc, conn, isre);

			// clear suppression flags
			this._errorSuppressedInPreviousTry = null;
			this._numberOfConsecutiveErrorsLogged = 0;

			return null;
		} catch (ResourceException re) {
			notifData.fail(re);
			
			error = re;
			
			String suppressErrorCode = this.suppressErrorLogging(re);
			// consecutive failures are counted whether or not they are logged;
			// logging is suppressed once the same message ID has reached the threshold
			boolean suppressLogging = false;
			if (suppressErrorCode != null && suppressErrorCode.equals(this._errorSuppressedInPreviousTry)
					&& this._numberOfConsecutiveErrorsLogged >= MAX_NUM_OF_CONSECUTIVE_ERRORS_LOGGED) {
				suppressLogging = true;
			} else if (suppressErrorCode == null) {
				// this exception is not supposed to be suppressed
				this._errorSuppressedInPreviousTry = null;
				this._numberOfConsecutiveErrorsLogged = 0;
			} else if (!suppressErrorCode.equals(this._errorSuppressedInPreviousTry)) {
				// this error is different from the one of the previous attempt
				this._errorSuppressedInPreviousTry = suppressErrorCode;
				// start counting the consecutive errors from the current one
				this._numberOfConsecutiveErrorsLogged = 1;
			} else {
				this._numberOfConsecutiveErrorsLogged++;
			}
			if (!suppressLogging) {
				DetailedException dex = makeDetailedException(3001, nodeName(), re.getMessage(), re);
				errorLog(dex);
			}
			dispatchConnectionError(wmc, conn, re);
			return null;
		} catch (Throwable t) {
			notifData.fail(t);
			error = t;
			
			DetailedException dex = makeDetailedException(3001, nodeName(), t.getMessage(), t);
			errorLog(dex);
			dispatchConnectionError(wmc, conn, t);
			// for any non-ResourceException (e.g. NullPointerException, etc.) clear suppression flags
			this._errorSuppressedInPreviousTry = null;
			this._numberOfConsecutiveErrorsLogged = 0;
			return null;
		} finally {
			try {
				if (this instanceof WmRequiresConnection) {
					useConnection(null);
					if (conn != null)
					try {
						conn.close();
					} catch (Throwable t) {
						if (error == null) {
							error = t;
						}
						DetailedException dex = makeDetailedException(3002, nodeName(), t.getMessage(), t);
						errorLog(dex);
					}
				}
			} finally {
		        debuglog(" Checking for transaction in WmPollingNotification. Notification : " + nodeName()+".");
				try{
			        // check if a transaction is still associated with this thread
						WmTransactionManager mgr = (WmTransactionManager)AdapterRuntimeGlobals.getTransactionManager();
					Transaction tran = mgr.getTransaction();
					if (tran != null) {
				        debuglog(" Found transaction : "+ tran + ". Notification : " + nodeName() 
				        		+ " in WmPollingNotification. lets cleanup ... ");

						// clean this top level transaction.
						mgr.cleanTopTransaction();
						if (mgr.getTransaction() != null) {
					        debuglog(" Errror. Transaction : "+ tran + " is still associated with Thread in WmPollingNotification. Notification : " + nodeName() 
					        		+ ". check the cleanup logic ");
						}
					} else {
				        debuglog(" No Transaction is associated with Thread in WmPollingNotification. Notification : " + nodeName() + ". ");
					}
	
				} catch (Throwable t) {
					DetailedException dex = makeDetailedException(4018,
							nodeName(),
							t.getLocalizedMessage(), t);
			        errorLog(dex);
	
				}
			}
				if (isar != null) {
					isar.close();
				}
			
				if(error!=null && error instanceof Error){
					throw (Error)error;			
				}
		}
		return null;
	}

	/**
	 * Returns the data map of the current thread for this object, 
	 * creating it on first use.
	 */
	private HashMap getThreadLocalData() {
        HashMap data = (HashMap) _tlData.get();
		if (data == null) {
            data = new HashMap();
			_tlData.set(data);
		}
		return data;
	}
}
