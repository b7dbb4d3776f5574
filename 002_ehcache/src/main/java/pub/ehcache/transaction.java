/*
 * Provides four pipeline services that start, set a timeout on, commit and roll back Ehcache
 * transactions, each identified by a name. startTransaction begins either a local transaction
 * through a named CacheManager's TransactionController or an XA transaction through a
 * WmTransactionManager, then stores that object in the shared static transactionMap under the
 * name. The other three services look the name up in that map and cast the stored object according
 * to the transactionType input, so callers must pass the same type they started with. Commit and
 * rollback remove the entry on success, while setTransactionTimeout leaves it in place.
 */
package pub.ehcache;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.jca.transactions.WmTransactionManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ehcache.transactionmanager.WmTransactionManagerLookup;
import com.wm.pkg.art.AdapterRuntimeGlobals;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.TransactionController;

// --- <<IS-END-IMPORTS>> ---

public final class transaction

{
	// ---( internal utility methods )---

	final static transaction _instance = new transaction();

	static transaction _newInstance() { return new transaction(); }

	static transaction _cast(Object o) { return (transaction)o; }

	// ---( server methods )---




	public static final void commitTransaction (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(commitTransaction)>> ---
		Object transactionName          = null;
		Object transactionType          = null;
		
		// Commit reads its name and type from the nested document commitTransactionInput, not from
		// the top level of the pipeline; a missing document gets the same error as a bad name.
		IDataCursor idc=pipeline.getCursor();
		IData commitTransactionInput    =
			IDataUtil.getIData( idc, "commitTransactionInput" );
		idc.destroy();
		
		final String errorText = "Unable to commit transaction.  A valid transaction name and type must be specified.";
		if (commitTransactionInput != null) {
			
			idc=commitTransactionInput.getCursor();
			transactionName                 =
				IDataUtil.getString( idc, "transactionName" );
			transactionType                 =
				IDataUtil.getString( idc, "transactionType" );
			idc.destroy();
				
			// Both values must be non-blank, so a name of only spaces is rejected just like null.
			if ( (transactionName != null && !((String)transactionName).trim().isEmpty()) && (transactionType != null && !((String)transactionType).trim().isEmpty()) ) {
				
				// A name that was never started, or that was already committed or rolled back and
				// so removed, ends here with the same error text.
				if ( transactionMap.containsKey(transactionName) ){
			
					// Types are matched case-insensitively, so LOCAL and local both choose the
					// TransactionController path. Any other type value with a known name matches
					// neither branch, so nothing is committed and the map entry stays.
					if ( ((String)transactionType).equalsIgnoreCase("local") ) {
						((TransactionController)transactionMap.get(transactionName)).commit();
						// The entry is removed only after commit returns, so if commit throws, the
						// name stays in the map.
						transactionMap.remove(transactionName);
					
					} else if ( ((String)transactionType).equalsIgnoreCase("xa") || ((String)transactionType).equalsIgnoreCase("xa_strict") ) {
						// xa and xa_strict are handled the same way here. Checked exceptions from
						// the manager are wrapped in a ServiceException, and because removal comes
						// after commit, a failed commit keeps the entry.
						try {
							
							((WmTransactionManager)transactionMap.get(transactionName)).commit();
							transactionMap.remove(transactionName);
							
						} catch(Exception ex) {
							throw new ServiceException(ex);			
						}
					}
					
				} else {
					throw new ServiceException(errorText);					
				}
			
			} else {
				throw new ServiceException(errorText);
			}
	
		} else {
			throw new ServiceException(errorText);
		}
				
		// --- <<IS-END>> ---

                
	}



	public static final void rollbackTransaction (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(rollbackTransaction)>> ---
		Object transactionName          = null;
		Object transactionType          = null;
		
		IDataCursor idc=pipeline.getCursor();
		// Like commit, rollback takes its inputs from a nested document, here
		// rollbackTransactionInput.
		IData rollbackTransactionInput =
			IDataUtil.getIData( idc, "rollbackTransactionInput" );
		idc.destroy();
		
		final String errorText = "Unable to rollback transaction.  A valid transaction name and type must be specified.";
		if (rollbackTransactionInput != null) {
			
			idc=rollbackTransactionInput.getCursor();
			transactionName =
				IDataUtil.getString( idc, "transactionName" );
			transactionType =
				IDataUtil.getString( idc, "transactionType" );
			idc.destroy();
			
			if ( (transactionName != null && !((String)transactionName).trim().isEmpty()) && (transactionType != null && !((String)transactionType).trim().isEmpty()) ) {
				
				if ( transactionMap.containsKey(transactionName) ){
			
					if ( ((String)transactionType).equalsIgnoreCase("local") ) {
						((TransactionController)transactionMap.get(transactionName)).rollback();
						transactionMap.remove(transactionName);
					
					} else if ( ((String)transactionType).equalsIgnoreCase("xa") || ((String)transactionType).equalsIgnoreCase("xa_strict") ) {
						// The transaction is marked rollback-only before rollback is called, and
						// the entry is removed only once both calls succeed.
						try {
							((WmTransactionManager)transactionMap.get(transactionName)).setRollbackOnly();
							((WmTransactionManager)transactionMap.get(transactionName)).rollback();
							transactionMap.remove(transactionName);
							
						} catch(Exception ex) {
							throw new ServiceException(ex);			
						}
					}
					
				} else {
					throw new ServiceException(errorText);					
				}
			
			} else {
				throw new ServiceException(errorText);
			}
	
		} else {
			throw new ServiceException(errorText);
		}
				        
		// --- <<IS-END>> ---

                
	}



	public static final void setTransactionTimeout (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(setTransactionTimeout)>> ---
		Object timeoutSeconds           = null;
		Integer timeout                 = null;
		Object transactionName          = null;
		Object transactionType          = null;
		
		// Unlike commit and rollback, this service reads timeoutSeconds, transactionName and
		// transactionType directly from the top level of the pipeline.
		IDataCursor idc=pipeline.getCursor();
		timeoutSeconds                  =
			IDataUtil.get( idc, "timeoutSeconds" );
		transactionName =
			IDataUtil.getString( idc, "transactionName" );
		transactionType =
			IDataUtil.getString( idc, "transactionType" );
		idc.destroy();
		
		if ( (transactionName != null && !((String)transactionName).trim().isEmpty()) && (transactionType != null && !((String)transactionType).trim().isEmpty()) ) {
			
			if ( transactionMap.containsKey(transactionName) ){
			
				//if timeout has been passed get the corresponding integer value
				if(timeoutSeconds != null) timeout = (Integer)timeoutSeconds; 
				
				// For local, a null timeout reads the controller's current default and writes it
				// back unchanged. A supplied timeout must be an Integer, because the cast above
				// fails for any other type. The value is set as the default on the stored
				// controller, not on one running transaction.
				if ( ((String)transactionType).equalsIgnoreCase("local") ) {
				
					//if no timeout was passed then retrieve the existing (default) value.
					if(timeoutSeconds == null) 
						timeout = ((TransactionController)transactionMap.get(transactionName)).getDefaultTransactionTimeout();
					
					((TransactionController)transactionMap.get(transactionName)).setDefaultTransactionTimeout(timeout);
				
				} else if ( ((String)transactionType).equalsIgnoreCase("xa") || ((String)transactionType).equalsIgnoreCase("xa_strict") ) {
					// For XA, a null timeout falls back to the adapter runtime's global default,
					// not to the manager's current value.
					try {
						
						//if no timeout was passed then retrieve the existing (default) value.
						if(timeoutSeconds == null) 
							timeout = AdapterRuntimeGlobals.getDefaultTransactionTimeoutSeconds();
						
						((WmTransactionManager)transactionMap.get(transactionName)).setTransactionTimeout(timeout);
						
					} catch(Exception ex) {
						throw new ServiceException(ex);			
					}
				}
			
			} else {
				throw new ServiceException("Unable to set timeout.  A valid transaction name and type must be specified.");					
			}
		
		} else {
			throw new ServiceException("Unable to set timeout.  A valid transaction name and type must be specified.");
		}
				
		// --- <<IS-END>> ---

                
	}



	public static final void startTransaction (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(startTransaction)>> ---
		String transactionName          = null;
		String transactionType          = null;
		
		// cacheManagerName and timeoutSeconds come from the top level of the pipeline, while name
		// and type come from the nested startTransactionInput.
		IDataCursor idc=pipeline.getCursor();
		String cacheManagerName =
			IDataUtil.getString( idc, "cacheManagerName" );
		Object timeoutSeconds           =
			IDataUtil.get( idc, "timeoutSeconds" );
		IData startTransactionInput     =
			IDataUtil.getIData( idc, "startTransactionInput" );
		IData startTransactionOutput    = null;
		
		if (startTransactionInput != null) {
			
			IDataCursor inputCursor=startTransactionInput.getCursor();
			
			transactionName =
				IDataUtil.getString( inputCursor, "transactionName" );
			transactionType =
				IDataUtil.getString( inputCursor, "transactionType" );
			inputCursor.destroy();
		}
		
		idc.destroy();
		// Only the type is required; a missing or blank name is replaced by a random UUID, which
		// the caller gets back in the output.
		if ( (transactionType != null && !((String)transactionType).trim().isEmpty()) ) {
			
			//if no transaction name was supplied then generate a new name.
			if (transactionName == null || transactionName.trim().isEmpty())
				transactionName = UUID.randomUUID().toString(); //generate a new transaction name
			
			// Example: type "xa" with no name starts an XA transaction under a new UUID and
			// returns {transactionName: that UUID, transactionType: "xa"}. A type that matches
			// neither branch starts nothing but still produces the output document.
			if ( transactionType.equalsIgnoreCase("local") ) {
				startLocalTransaction(transactionName, cacheManagerName, timeoutSeconds);
			
			} else if ( transactionType.equalsIgnoreCase("xa") || transactionType.equalsIgnoreCase("xa_strict") ) {
				// timeoutSeconds is not passed on, so an XA transaction begins with the manager's
				// own timeout.
				startXATransaction(transactionName);
			}
		
			//build and return pipeline
			idc=pipeline.getCursor();
			// The output echoes the name and type so the caller can pass them straight to commit,
			// rollback or setTransactionTimeout.
			startTransactionOutput = IDataFactory.create();
			IDataCursor idcCopy=startTransactionOutput.getCursor();
			IDataUtil.put(idcCopy, "transactionName", transactionName);
			IDataUtil.put(idcCopy, "transactionType", transactionType);
			idcCopy.destroy();
			IDataUtil.put( idc, "startTransactionOutput", 	startTransactionOutput);
			idc.destroy();
			
		} else {
			throw new ServiceException("Unable to start transaction.  Transaction type must be specified.");
		}
			
		// --- <<IS-END>> ---

                
	}

	// --- <<IS-START-SHARED>> ---
	public static Map<String, Object> transactionMap = new ConcurrentHashMap<String, Object>();
	
	/**
	 * Begins a transaction on the named cache manager's controller and records that controller
	 * under transactionName.
	 */
	private static void startLocalTransaction(String transactionName, String cacheManagerName, Object timeoutSeconds)
			throws ServiceException {
		
		TransactionController txController = null;
		
		// A local transaction cannot start without a non-blank cache manager name.
		if (cacheManagerName != null && !cacheManagerName.trim().isEmpty()) {
			
			final CacheManager cacheManager = CacheManager.getCacheManager(cacheManagerName);
			
			// retrieve the cache manager's TransactionController.
			txController = cacheManager.getTransactionController();
	
			// A supplied timeout must be an Integer; it is unboxed and passed to begin, and
			// otherwise begin uses the controller's default.
			if (timeoutSeconds != null) {
				// begin a transaction using the given timeout.
				txController.begin(((Integer) timeoutSeconds).intValue());
			} else {
				txController.begin(); // begin a transaction using the default timeout.
			}
	
			// put replaces any existing entry, so starting twice with the same name leaves only
			// the later controller reachable by that name.
			transactionMap.put(transactionName, txController);
			
		} else {
			throw new ServiceException("Unable to start transaction.  A cache manager name must be specified for LOCAL Transaction type.");
		}
	}
	
	/**
	 * Looks up the transaction manager, begins a transaction and records the manager under
	 * transactionName.
	 */
	private static void startXATransaction(String transactionName)
				throws ServiceException {
		
		WmTransactionManager tm = null;
		
		try{
			
			//create a new transaction.
			tm = (WmTransactionManager)new WmTransactionManagerLookup().getTransactionManager();
			// begin runs before put, so if lookup or begin fails, the map is left unchanged and
			// the exception is wrapped in a ServiceException.
			tm.begin();
			
			transactionMap.put(transactionName, tm);
			
      } catch (Exception ex) {
          throw new ServiceException(ex);
      }
		
	}
	// --- <<IS-END-SHARED>> ---
}

// -----( CODE-GENERATION FOOTER (DO NOT HAND-EDIT)-----
