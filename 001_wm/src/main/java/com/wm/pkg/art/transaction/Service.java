/*
 * Runs the pipeline services that set a transaction timeout and start, commit or roll back named
 * transactions. Each service reads an optional input document from the pipeline and takes a
 * transaction name from it. It then works with two things: the stack of ConnectionState objects
 * kept by ConnectionState's static methods, and the TransactionManager from AdapterRuntimeGlobals.
 * startTransaction pushes a new state and begins a transaction. Commit and rollback pop the top
 * state, require that its name matches the given one, and close all its connections. A timeout is
 * applied only before the first transaction has started; after that a warning is logged.
 */
package com.wm.pkg.art.transaction;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.DetailedSystemException;
import com.wm.pkg.art.j2eecaBridge.TransactionManagerPropertiesBridge;
import com.wm.util.JournalLogger;

import javax.transaction.TransactionManager;

public class Service
{
	/**
	 * Pipeline keys: each service reads its own input document and reads the name under
	 * transactionName inside it.
	 */
	static final String ROLLBACK_TRANSACTION_INPUT_KEY = "rollbackTransactionInput";
	static final String START_TRANSACTION_INPUT_KEY = "startTransactionInput";
	static final String START_TRANSACTION_OUTPUT_KEY = "startTransactionOutput";
	static final String TRANSACTION_NAME_KEY = "transactionName";
	static final String TRANSACTION_TIMEOUT_KEY = "timeoutSeconds";
	static final String COMMIT_TRANSACTION_INPUT_KEY = "commitTransactionInput";

	public final static void setTransactionTimeout(IData pipelineDoc)
		throws DetailedServiceException
	{
		// The cursor is released as soon as the raw value is read, so later steps use only the
		// local Object.
		IDataCursor pipelineCursor = pipelineDoc.getCursor();
		Object transactionTimeoutSecondsObject =
			IDataUtil.get(pipelineCursor, TRANSACTION_TIMEOUT_KEY);
		pipelineCursor.destroy();
		Integer transactionTimeoutSeconds = null;
		if (transactionTimeoutSecondsObject != null)
		{
			try
			{
				// Only an Integer is accepted. A String such as "30" fails the cast, and the
				// failure is reported as error 353 with the value's text.
				transactionTimeoutSeconds = 
					(Integer)transactionTimeoutSecondsObject;
			}
			catch (Throwable throwable)
			{
				throw DetailedServiceException.create(114, 353,
						transactionTimeoutSecondsObject.toString(),
						pipelineDoc, throwable);
			}
		}

		boolean isFirstTransactionStarted =
			ConnectionState.isFirstTransactionStarted();

		TransactionManager transactionManager =
			AdapterRuntimeGlobals.getTransactionManager();
		// reset timeout to default

		if (transactionTimeoutSeconds == null ||
			transactionTimeoutSeconds.intValue() < -1)
		{
			// A missing value or anything below -1, such as -5, falls back to the runtime default,
			// while -1 and 0 pass through as given. The default may itself be null, which the next
			// check handles.
			transactionTimeoutSeconds =
				AdapterRuntimeGlobals.getDefaultTransactionTimeoutSeconds();
		}
		if (transactionTimeoutSeconds != null)
		{
			if (!isFirstTransactionStarted)
			{
				TransactionManagerPropertiesBridge transactionManagerPropertiesBridge = AdapterRuntimeGlobals.getTransactionManagerPropertiesBridge();
				try
				{
					// Any failure while setting the timeout is swallowed, so this service never
					// fails at this step.
					transactionManagerPropertiesBridge.
						setTransactionTimeoutSeconds(transactionTimeoutSeconds,
							transactionManager);
				}
				catch (Throwable e)
				{}
			}
			else
			{
				// Once the first transaction has started, the requested timeout is not applied and
				// only a warning is logged.
				JournalLogger.logWarning(1301,
					114, new String[] {transactionTimeoutSeconds.toString() });
			}
		}
	}
	
	/**
	return transaction name
	<pre style="code">
	INPUTS<br>
transactionName string optional

	OUTPUTS<br>
transactionName string optional
	</pre>
	*/
	public final static void startTransaction(IData pipelineDoc) 
		throws DetailedServiceException
	{
		IDataCursor pipelineCursor = pipelineDoc.getCursor();
		IDataCursor inputCursor = null;
		String transactionName = null;
		try
		{
			IData startTransactionInput = IDataUtil.getIData(pipelineCursor,START_TRANSACTION_INPUT_KEY);
			if (startTransactionInput != null)
			{
				inputCursor = startTransactionInput.getCursor();
				transactionName = IDataUtil.getString(inputCursor, TRANSACTION_NAME_KEY);
			}

			// The name may be null. The output reports connectionState.getName() rather than the
			// input, so callers learn the name the state actually holds.
			ConnectionState connectionState = new ConnectionState(transactionName);
			//throws an exception if name is used
			ConnectionState.pushConnectionState(connectionState);

			IData startTransactionOutput = 
				IDataFactory.create(new Object [][] {
					{TRANSACTION_NAME_KEY, connectionState.getName()}});
			IDataUtil.put(pipelineCursor,START_TRANSACTION_OUTPUT_KEY, startTransactionOutput);

			TransactionManager transactionManager =
				AdapterRuntimeGlobals.getTransactionManager();
			transactionManager.begin();
		}
		catch (Throwable t)
		{
			// Any failure, including a name already in use on push, is reported as error 300 with
			// the requested name.
			throw DetailedServiceException.create(114, 300, transactionName, pipelineDoc, t);
		}
		finally
		{
			pipelineCursor.destroy();
			if (inputCursor != null)
			{
			    inputCursor.destroy();
			}
		}
	}
	
	/**
	<pre style="code">
	INPUTS<br>
transactionName string optional
	</pre>
	*/
	public final static void commitTransaction(IData pipelineDoc) 
		throws DetailedServiceException
	{
		IDataCursor pipelineCursor = pipelineDoc.getCursor();
		IDataCursor inputCursor = null;
		String transactionName = null;
		boolean connectionClosed = false;
		boolean connectionStatePopped = false;
		ConnectionState connectionState = null;
		try
		{
			try
			{
				IData commitTransactionInput = IDataUtil.getIData(pipelineCursor,COMMIT_TRANSACTION_INPUT_KEY);
				if (commitTransactionInput != null)
				{
					inputCursor = commitTransactionInput.getCursor();
					transactionName = 
						IDataUtil.getString(inputCursor, TRANSACTION_NAME_KEY);
				}
				// Commit needs a name, and its absence raises error 301 before the stack is
				// touched.
				if (transactionName == null)
				{
						throw DetailedServiceException.create(114, 301, pipelineDoc);
				}

				connectionState = ConnectionState.popConnectionState();
				// Only the top state can be committed. On a mismatch the state is pushed back, so
				// the stack is left as it was.
				if (!transactionName.equals(connectionState.getName()))
				{
					ConnectionState.pushConnectionState(connectionState);
					throw DetailedServiceException.create(114, 302,
							new String[] {transactionName,
							connectionState.getName() }, pipelineDoc);
				}
				// This flag and connectionClosed tell the finally block whether the popped state
				// must be restored.
				connectionStatePopped = true;
				connectionState.closeAllConnections(true);
				connectionClosed = true;
			}
			catch (DetailedServiceException e)
			{
				// Errors already detailed are rethrown as they are, so the generic Throwable
				// branch does not rewrap them as 303.
				throw e;
			}
			catch (ISRuntimeException e)
			{
				throw new DetailedSystemException(114, 307, null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",pipelineDoc,e);
			}
			catch (Throwable t)
			{
				throw DetailedServiceException.create(114, 303, pipelineDoc, t);
			}
		}
		finally
		{
			try 
			{
				// The state is restored only when it passed the name check but closing did not
				// finish. The mismatch path clears no flag, so it is never pushed twice.
				if (connectionStatePopped && !connectionClosed)
				{
					// we have to make it as the top transaction
					if (connectionState != null)
					{
						ConnectionState.pushConnectionState(connectionState);
					}
				}
			}
			catch (Throwable t)
			{}
			pipelineCursor.destroy();
			if (inputCursor != null)
			{
			    inputCursor.destroy();
			}
		}
	}
	
	/**
	<pre style="code">
	INPUTS<br>
transactionName string optional
	</pre>
	*/
	public final static void rollbackTransaction(IData pipelineDoc) 
		throws DetailedServiceException
	{
		IDataCursor pipelineCursor = pipelineDoc.getCursor();
		IDataCursor inputCursor = null;
		String transactionName = null;
		try
		{
			IData rollbackTransactionInput = IDataUtil.getIData(pipelineCursor,
				ROLLBACK_TRANSACTION_INPUT_KEY);
			if (rollbackTransactionInput != null)
			{
				inputCursor = rollbackTransactionInput.getCursor();
				transactionName = 
					IDataUtil.getString(inputCursor, TRANSACTION_NAME_KEY);
			}

			// Rollback also needs a name, and its absence raises error 304.
			if (transactionName == null)
			{
				throw DetailedServiceException.create(114, 304, pipelineDoc);
			}

			ConnectionState connectionState =
				ConnectionState.popConnectionState();
			// As in commit, a name that is not on top of the stack restores the state and raises
			// error 305 with both names.
			if (!transactionName.equals(connectionState.getName()))
			{
				ConnectionState.pushConnectionState(connectionState);
				throw DetailedServiceException.create(114, 305,
						new String[] {transactionName,
						connectionState.getName() }, pipelineDoc);
			}

			try
			{
				TransactionManager transactionManager =
					AdapterRuntimeGlobals.getTransactionManager();
				// This only marks the transaction rollback-only. The finally block closes the
				// state's connections even if this call throws, and the popped state is not pushed
				// back.
				transactionManager.setRollbackOnly();
			}
			finally
			{
				connectionState.closeAllConnections(true);
			}
		}
		catch (DetailedServiceException e)
		{
			throw e;
		}
		catch (Throwable t)
		{
			throw DetailedServiceException.create(114, 306, pipelineDoc, t);
		}
		finally
		{
			pipelineCursor.destroy();
			if (inputCursor != null)
			{
			    inputCursor.destroy();
			}
		}
	}
}
