package com.wm.pkg.art.error;

import com.wm.adk.error.AdapterException;
import com.wm.adk.error.AdapterServiceException;
import com.wm.adk.error.LoggableException;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

/**
 * This class provides a single entry point for Adapter error handling to perform
 * any global functions required (e.g., logging).
 */
public class ErrorManager
{
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * This method put the specified error object in the appropriate Adapter logs without a
	 * node name.
	 *
	 * @param error the error object to be logged.
	 *
	 * @see #put(Throwable, String)
	 */
	public static void put(Throwable error)
	{
		ErrorManager.put(error, null, false);
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * This method put the specified error object in the appropriate Adapter logs with a
	 * node name.
	 *
	 * @param error the error object to be logged.
	 * @param nodeName the node name in question (from the NS tree).
	 *
	 * @see #put(Throwable)
	 */
	public static void put(Throwable error, String nodeName)
	{
		ErrorManager.put(error, nodeName, false);
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	private static void put(Throwable error, String nodeName, boolean recursed)
	{
	
		//***********************************************
		// Initialize
		//***********************************************	
		String details = null;
		IData errorData = null;
		IData reasons = null;
		Throwable wrappedException = null;
		String loggedNodeName = null;
	
		//***********************************************
		// Has it been logged already?
		//***********************************************
		if((error instanceof LoggableException) && ((LoggableException)error).logged())
			return;
			
		//***********************************************
		// Exception or wrapped exception?
		//***********************************************		
		if(error instanceof DetailedException)
		{
			wrappedException = ((DetailedException)error).getLinkedThrowable();
		}
		else if(error instanceof DetailedServiceException)
		{
			wrappedException = ((DetailedServiceException)error).getLinkedThrowable();
		}
		else if(error instanceof DetailedSystemException)
		{
			wrappedException = ((DetailedSystemException)error).getLinkedThrowable();
		}
		else if(error instanceof AdapterException)
		{
			wrappedException = ((AdapterException)error).getLinkedThrowable();
		}
		else if(error instanceof AdapterServiceException)
		{
			wrappedException = ((AdapterServiceException)error).getLinkedThrowable();
		}
		else if(error instanceof MultiReasonException)
		{
			MultiReasonException mre = (MultiReasonException)error;
			reasons = mre.getReasons();
			
			if(!mre.logged())
			{
				mre.setLogged(true);
				
				if(reasons != null)
				{
					IDataCursor c = reasons.getCursor();
					if(c.first())
					{
						do
						{
							try
							{
								put((Throwable)c.getValue(), nodeName, recursed);
							}
							catch(Throwable t)
							{
							}
						}while(c.next());
					}
					c.destroy();
				}
			}
		}
		
		//*********************************************
		// Log the wrapped exception if there.
		//*********************************************
		if(wrappedException != null)
		{
			put(wrappedException, nodeName, true);
		}
			
		//*********************************************
		// Let them override the node name?
		//*********************************************
		if(error instanceof LoggableException)
		{
			((LoggableException)error).setLogged(true);
			
			loggedNodeName = ((LoggableException)error).getNodeName();			
			
			if(loggedNodeName != null && loggedNodeName.trim().length() > 0)
			{
				nodeName = loggedNodeName;
			}
		}

		//*********************************************
		// Message?
		//*********************************************
		String msg = error.getMessage();
		
		//*********************************************
		// If no message found, try toString
		//*********************************************
		if(msg == null && error != null)
		{
			StackTraceElement[] traces = error.getStackTrace();
			String errorLocation = "";
			if(traces != null && traces.length > 0)
				errorLocation = traces[0].toString();
			
			msg = "" + error.toString() + " at " + errorLocation;
		}
					
		//***********************************************
		// Details?
		//***********************************************						
		details = DetailedException.getStackTrace(error);
		if((error instanceof IDataCodable))
		{
			errorData = ((IDataCodable)error).getIData();
		}
								
		if(errorData != null)
			details = "" + errorData;
									
		//***********************************************
		// Log it
		//***********************************************						
		if(nodeName == null || nodeName.trim().length() < 1)
		{
			AuditLogManager.errorLog(details, msg);
		}
		else
		{
			AuditLogManager.errorLog(details, msg, nodeName);
		}
			
		//*********************************************
		// Additional logging to embedded journal log
		//*********************************************
		if(!recursed)
		{
			int major = 114;
			int minor = 1007;	
			String[] parms = new String[1];
			parms[0] = msg;
			
			if(error instanceof DetailedException)
			{
				String code = ((DetailedException)error).getErrorKey();
				String[] args = ((DetailedException)error).getErrorMessageArgs();			
				
				if(code != null)
				{
					int index = code.indexOf('.');
					if(index > 0 && index < code.length())
					{
						String mjs = code.substring(0, index);
						String mis = code.substring(index + 1);
	
						try
						{
							int mji = Integer.parseInt(mjs);
							int mii = Integer.parseInt(mis);
								
							major = mji;
							minor = mii;
							parms = args;
						}
						catch(NumberFormatException e)
						{
						}
					}
				}
			}
			
			com.wm.util.JournalLogger.logError(minor, major, parms);					
		}
			
	}
}
