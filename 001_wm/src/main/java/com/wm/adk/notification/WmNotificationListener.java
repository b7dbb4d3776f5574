package com.wm.adk.notification;

import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.AdapterParameters;
import com.wm.adk.metadata.ResourceDomainDataProvider;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.app.b2b.server.Group;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.metadata.BaseTemplate;
import com.wm.pkg.art.notification.NotificationExecution;
import com.wm.pkg.art.ns.ListenerManager;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.pkg.art.ns.ListenerNodeStatistics;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;
import com.wm.pkg.art.util.InvokeStateAuditRuntime;
import com.wm.util.JournalLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.resource.ResourceException;

/**
 * Base class for a custom notification listener.
 * 
 * The listener runs on its own thread: it starts up, then repeatedly waits for 
 * data and hands each data item to the first enabled registered 
 * WmListenerNotification that supports it, keeping listener statistics. 
 * Recoverable failures are retried as configured on the ListenerNode.
 */
public abstract class WmNotificationListener implements Runnable, ResourceDomainDataProvider, BaseTemplate {
	
	/* Fully qualified name of the ListenerNode associated with this listener instance. */
	protected volatile NSName _listenerNodeName = null;

	/* The ListenerNodeStatistics instance for the current listener instance. */
	protected volatile ListenerNodeStatistics _statistics = null;

	/* Reference to last error (exception) occurred in the notification listener. */	
	protected volatile Throwable _lastError; 

    /* 
     * A counter for the number of consecutive recoverable failures that have occurred. 
     * This counter is reset to 0 whenever waiting for data succeeds.
     */
	protected volatile int _retryCount; 

	private ListenerNode _listNode;
	
	protected void resetRetryCount() {
		_retryCount = 0;
	}

	public String getLoggableName() { return _listenerNodeName.getFullName(); }
			
	/**
	 * Fill the WmDescriptor object with data.
	 * 
	 * @param desc					The WmDescriptor object to fill
	 * @param locale				The locale to create the descriptor object for
	 * @throws ResourceException 	throw exception if problems occur
	 */
    public abstract void fillWmDescriptor(WmDescriptor desc, Locale locale) throws ResourceException;

	/**
	 * Runs the listener startup and then the poll loop until the listener node 
	 * is cancelled. Each poll cycle runs in its own transaction; if there is 
	 * no data, the transaction is committed right away.
     */
	public void runListener() throws ResourceException, Throwable  {
        ListenerNode ln = getListenerNode();
		if (!ln.isCancelled()) {
			
			checkTransaction();
            
            // Invoke the listener startup within a top level transaction.
            // If this initial transaction fails, the listener fails.
            beginTransaction();
            try {
                listenerStartup();
                commit();
            } catch (Throwable thr) {
                rollback();
                throw thr;
            }
		
			ln.enableCompleted();
			
			while (!ln.isCancelled()) {
				// create a new transaction for each poll cycle
				beginTransaction();
				try {
					Object data = waitForData();
					resetRetryCount();
					
					if (data == null) {
						commit();
						Thread.yield();
					} else {
						_statistics.executing();
						NotificationResults results;
						try {
							NotificationExecution ne = runNotifications(data);
							results = (ne == null) ? null : ne.getResults();
						} catch (Throwable runex) {
							results = new AsyncNotificationResults(null, false, runex);
							results.setHadError(true);
						}
						processNotificationResults(results);
						
						boolean isError = (results == null) ? false : results.hadError();
						
						if (!isError) {
							_statistics.succeeded();
	 						commit();
						} else {
							Object errInfo = results.getErrorInfo();
							
							if (errInfo instanceof AdapterConnectionException)
								throw (AdapterConnectionException) errInfo;
								
							if (errInfo instanceof Throwable) {
								ErrorManager.put((Throwable) errInfo, _listenerNodeName.getFullName());
							}
							_statistics.failed();
							rollback();
						}
					}
				} catch (Throwable nex) {
					try {
						_statistics.failed();
					} catch (Throwable x) {
						handleFatalException(x);
					} finally {
						rollback();
					}		
					throw nex;
				}            
			}
		}
	}
	

	/**
	 * Executes the first enabled registered notification that supports the data.
	 * If no notification supports the data, an error is logged and an error 
	 * result is recorded.
	 */
	public NotificationExecution runNotifications(Object data) throws ResourceException {
		
		List registeredNotifications = getRegisteredNotifications();
		NotificationExecution ne = new NotificationExecution(this, registeredNotifications, data);
		
		// Run through all registered notifications.
		Iterator it = registeredNotifications.iterator();
		boolean found = false;
		while (it.hasNext()) {
			WmListenerNotification notif = (WmListenerNotification) it.next();
			if (notif.enabled() && notif.supports(data)) {
				found = true;
				NotificationResults results = processNotification(notif, data);
				ne.setResults(notif, results);
				
				// only the first matching notification is executed
				break;
			}
		}
		
		if (!found) {
            String param = (_listenerNodeName == null)? "???" : _listenerNodeName.toString();
            ErrorManager.put(
				DetailedServiceException.create(
					115,
					3253,
					param),
				_listenerNodeName.getFullName());
			
			NotificationResults nilResult = new AsyncNotificationResults(null, false, null);
			nilResult.setHadError(true);
			ne.setResults(null, nilResult);

		}
		
		return ne;
	}
	

	public void processNotificationResults(NotificationResults results) throws ResourceException {	
		// Hook for subclasses to act on the notification results; does nothing by default.
	}

	protected NotificationResults processNotification(WmListenerNotification notif, Object data) throws ResourceException {		
		NotificationEvent evt = createNotificationEvent(data);
		NotificationNode notifNode = null;		
		Object statisticsObject = null;
		try {
			evt = createNotificationEvent(data);

			notifNode = NotificationManager.getInstance().getNotificationNode(notif.nodeName());
			statisticsObject = notifNode.getNotificationStatisticsObject();
			NotificationResults nr = notif.execute(evt);
			if (nr != null && nr.hadError()) {
				notifNode.notificationFail(statisticsObject, (Throwable) nr.getErrorInfo());
			} else {
				notifNode.notificationSucceed(statisticsObject);
			}
			return nr;
		} catch (ResourceException re) {
			// problem executing notification or collection of results
			if (statisticsObject != null) {
				notifNode.notificationFail(statisticsObject, re);
			}
			throw re;
		}	
	}
	
	public void registerNotification(WmListenerNotification notif) {
		try {
			ListenerNode listNode = getListenerNode();
			listNode.registerNotification(notif);
		} catch (DetailedException de) {
			// ignored when the listener node cannot be found
		}
	}
	
	public void unregisterNotification(WmListenerNotification notif) {
		try {
			ListenerNode listNode = getListenerNode();
			listNode.unregisterNotification(notif);
		} catch (DetailedException de) {
			// ignored when the listener node cannot be found
		}
	}
	
	public List getRegisteredNotifications() {
		try {
			ListenerNode listNode = getListenerNode();
			return listNode.getRegisteredNotifications();
		} catch (DetailedException de) {
			return new Vector();
		}
	}
	
	public void setRegisteredNotifications(List notifications) {
		try {
			ListenerNode listNode = getListenerNode();
			listNode.setRegisteredNotifications(notifications);
		} catch (DetailedException de) {
			// ignored when the listener node cannot be found
		}

	}
	
	/**
	 * This method is invoked when the listener starts up, within a 
	 * top level transaction.
	 * 
	 * @throws ResourceException	Exception if problem occurs
	 */
	public abstract void listenerStartup() throws ResourceException;
	
	/**
	 * This method is invoked on each poll cycle to get the next data item.
	 * 
	 * @return the data, or null if no data is available
	 * @throws ResourceException	Exception if problem occurs
	 */
	public abstract Object waitForData() throws ResourceException;
		
	/**
	 * Hook to interrupt the listener; does nothing by default.
	 */
	public void interrupt() {
	
	}
	
	/**
	 * This method is invoked when the listener shuts down.  This is an 
	 * opportunity for any system objects to be shutdown
	 * if they have not be done so yet.  
	 * This can be left blank if there is no requirement for cleanup.
	 */
	public abstract void listenerShutdown();

	/**
	 * Allows the listener to restrict which types of notifications are allowed.  
	 * 
	 * @return   An array of strings that indicates which types of notifications can be run.  
	 * 			 If the listener can execute all of them, then returns null.
	 */
	public String[] restrictNotificationTypes() {
		return null;	
	}

	public final void initListenerNodeProperties(ListenerNode nodeObj) throws DetailedException {
		
		if (nodeObj == null) {
            throw makeDetailedException(3203);
		}
		_listenerNodeName = nodeObj.getNSName();
		
		if (_listenerNodeName == null) {
            throw makeDetailedException(3204);
		}		
	}
	
	public ListenerNodeStatistics getStatistics() {
		if (_statistics == null) 
			return new ListenerNodeStatistics(getRegisteredNotifications().size());
		else
			return _statistics;
	}

	/**
	 * Look up an "administrator" user.
	 * 
	 * @return an admin user, or <code>null</code> none is found.
	 */
	private User getAdminUser() {
		User admin=null;
		Group adminGroup = UserManager.getAdminGroup();	
				
		if (adminGroup != null ) {				
			Vector names = adminGroup.membershipNames();
			if (names != null && !names.isEmpty()) {
				// get the first user in the Administrator group	
				String name = (String) names.firstElement();
				if (name != null) {
					admin = UserManager.getUser(name);			
				}
			}
		}
		
		if (admin == null) {
			// could not find an admin user, try to find the Default Administrator user
			admin = UserManager.getUser("Administrator");
		}
		
		return admin;
	}
	
	/**
	 * Sets the user of the current thread to an administrator user, or 
	 * to the default user (with a logged warning) if none is found.
	 * 
	 * Sub-classes may override this method to
	 * implement different security procedures.
	 */
	void setThreadAccessLevel() {
		User user = getAdminUser() ;
		if (user == null) {
			user = UserManager.getDefaultUser();
            JournalLogger.logWarning(3713, 115, _listenerNodeName);
		}
		
		InvokeState.setCurrentUser(user);
	}	

	// Thread entry point: waits for server startup, then runs the listener.
	public void run() {
		Server.waitForStartup();
		setThreadAccessLevel();
        JournalLogger.logDebugPlus(3, 3714, 115, _listenerNodeName);
		execute();
	}
	
	/**
	 * Handle an exception fatal to the listener node execution.
	 * 
	 * @param t the exception
	 */
	protected void handleFatalException(Throwable t) {
		if (!(t instanceof DetailedException))
			t = makeDetailedException(
	            3258,
	            _listenerNodeName.getFullName(),
	            t.toString(),
	            t);
		
		_lastError = t;			
		ErrorManager.put(t, _listenerNodeName.getFullName());
	}
	
	protected void handleRecoverableException(Throwable t) throws DetailedException {
		// no-op, subclasses should override as appropriate
	}
			
	public void execute() {
		
		ListenerNode listenerNode = null;
		InvokeStateAuditRuntime isar = null;
		
		try {
			isar = new InvokeStateAuditRuntime();
			listenerNode = getListenerNode();
			boolean stopped = false;
			while (!stopped) {

				try {
					int maxFailures = listenerNode.getRetryMaxFailures();
					_lastError=null;
					setup();
	
					resetRetryCount();
					while (true) {
						// this loop will only have 1 iteration if not retrying
						try {							
							runListener();
							break;
						} catch (Throwable rlError) {
							if ((rlError instanceof ISRuntimeException) || (rlError instanceof AdapterConnectionException)) {
								_retryCount++;
								if (_retryCount > maxFailures) {
									// retry count exceeded, pass this off as a fatal error
									throw makeDetailedException(
											3257,
											_listenerNodeName.getFullName(),
											rlError.toString(),
											rlError);
								}			
								
								doShutdown();
								handleRecoverableException(rlError);
								
								// Wait between tries as specified on the listener node
								int timeoutMillis = listenerNode.getSecondsBetweenRetries().intValue()*1000;
								Thread.sleep(timeoutMillis);
							} else
								throw rlError;

						}
					}
					listenerNode.resetCancel();
				} catch (Throwable t) {
					handleFatalException(t);
					listenerNode.setAsDisabled();
				} finally {
					stopped = true;
					doShutdown();
					listenerNode.execCompleted();
					// execCompleted() is performed before calling cleanup
					try {
						cleanup();
					} catch (Throwable t) {
						handleFatalException(t);
					}
				}
			}
		} catch (Throwable t) {
			handleFatalException(t);		
		} finally {
			if (isar != null) {
				isar.close();
			}
		}
	}

	protected void doShutdown() {
		boolean isTranStarted = false;
		try {
			// Invoke the listener shutdown within a top level transaction.
			beginTransaction();
			isTranStarted = true;
		} catch (Throwable thr) {
			ErrorManager.put(thr, _listenerNodeName.getFullName());
		}
		
		try {
			listenerShutdown();
			if (isTranStarted) {
				commit();
			}
		} catch (Throwable st) {
			ErrorManager.put(st, _listenerNodeName.getFullName());
			if (isTranStarted) {			
				try {
					rollback();
				} catch (Throwable t2) {
					// just log this, it may have resulted from
					// and already handled error above
					ErrorManager.put(t2, _listenerNodeName.getFullName());
				}
			}
		}
	}
	
	public void setup() throws ResourceException {
		_statistics = new ListenerNodeStatistics(getRegisteredNotifications().size());
		getListenerNode().waitUntilPackageLoaded();
	}
	
	public void initialize() {
        try {
			notifyEvent(2);
		} catch (DetailedException ex) {
			// errors are ignored
		}		
	}
		
	protected void cleanup() {
		// no-op by default
	}

	public abstract void notifyEvent(int eventType) throws DetailedException;
	
	public void discoverParameters(AdapterParameters ap) throws AdapterException {
		ap.discoverParameters(this,WmNotificationListener.class);		
	}
	
	public void logDebugPlus(int minorCode, String param1, String param2) {
		int plus = 1;
		int facility = 115;
        ARTJLog.logDebugPlus(plus, minorCode, facility, param1, param2);
	}
	
	/**
	 * Returns reference to the last error (exception) occurred in the notification listener.
	 */
	public Throwable getLastError(){
		return _lastError;
	}
	
	/**
	 * Return last errors message text.
	 * @return error message
	 */
	public String getLastErrorMessage() {    
    	if (_lastError == null)
    	    return null;
    	
    	String msg = _lastError.getMessage();
    	if (msg == null) {
    	    msg = _lastError.toString();
    	}
    	
    	return msg;
	}
	
	protected void logDebugPlusNamed(int minorCode) {
        ARTJLog.logDebugPlus(1, minorCode, 115, new String[] {(_listenerNodeName == null)? "???" : _listenerNodeName.toString()});
	}

	protected void logDebugPlusNamed(int minorCode, String param) {
        ARTJLog.logDebugPlus(1, minorCode, 115, new String[] { param, (_listenerNodeName == null)? "???" : _listenerNodeName.toString()});
	}

	protected void logCallback(String callbackName) {
		logDebugPlusNamed(3700, callbackName);
	}		
	
    public abstract void registerResourceDomain(WmAdapterAccess access) throws AdapterException;

    public abstract ResourceDomainValues[] adapterResourceDomainLookup(String domainName, String resourceName, String[][] filter)
    throws AdapterException;

    public abstract Boolean adapterCheckValue(String domainName, String resourceName, String[][] filter, String value) throws AdapterException;

    public ListenerNode getListenerNode() throws DetailedException {
		if (_listNode == null) {
			ListenerManager listMgr = ListenerManager.getManager();
			String listName = _listenerNodeName.toString();
			_listNode = listMgr.getListenerNode(listName);
		}
		return _listNode;
	}

	protected DetailedException makeDetailedException(int minorCode, String param1, String param2, Throwable x) {
		return new DetailedException(
				115,
				minorCode,
				new String[] { param1, param2 },
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				x);
	}

	protected DetailedException makeDetailedException(int minorCode, String param1, Throwable x) {
		return new DetailedException(
				115,
				minorCode,
				new String[] { param1 },
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				x);
	}

	protected DetailedException makeDetailedException(int minorCode, String param1) {
		return new DetailedException(
				115,
				minorCode,
				new String[] { param1 },
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
	}

	protected DetailedException makeDetailedException(int minorCode) {
		return new DetailedException(
				115,
				minorCode,
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
	}

	/**
	 * Start a transaction for the listener.
	 * @throws ResourceException
	 */
	protected abstract void beginTransaction() throws ResourceException;
	
	/**
	 * Check that the listener's transaction settings are valid before it starts.
	 * @throws ResourceException
	 */
	protected abstract void checkTransaction() throws ResourceException;
	
	/**
	 * Create a notification event object. Used by processNotification.
	 * 
	 * An override of this method may return a more specific event object.
	 * 
	 * @param data Notification data 
	 * @return the notification event object
	 */
	protected NotificationEvent createNotificationEvent(Object data) {
		return new NotificationEvent(data);
	}

	/**
	 * Commit an outstanding transaction of the listener.
	 * @throws ResourceException
	 */
	protected abstract void commit() throws ResourceException;
	
	/**
	 * Rollback an outstanding transaction of the listener.
	 * @throws ResourceException
	 */
	protected abstract void rollback() throws ResourceException;
	
}
