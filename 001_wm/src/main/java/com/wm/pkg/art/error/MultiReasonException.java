package com.wm.pkg.art.error;

import com.wm.adk.error.LocalizableException;
import com.wm.adk.error.LocalizableExceptionUtil;
import com.wm.adk.error.LoggableException;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;
import com.wm.adk.util.AdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.util.coder.IDataCodable;

import java.util.Locale;

/**
 * An Exception that permits linked Exceptions.
 */
public class MultiReasonException extends Exception implements IDataCodable, LocalizableException,
	LoggableException
{
	//****************************************************************************************
	// Instance Members
	//****************************************************************************************
	IData _reasons = null;
	IData _data = null;
	//*******************************************************
	// LoggableException interface
	//*******************************************************		
	private String _nodeName;
	public String getNodeName(){return _nodeName;}
	public void setNodeName(String nodeName){_nodeName = nodeName;}
	//*******************************************************
	//*******************************************************		
	private boolean _logged;
	public void setLogged(boolean logged){_logged = logged;}
	public boolean logged(){return _logged;}
	//*******************************************************	
	String _errorCode = null;
	String[] _errorMessageArgs = null;
	String _errorResourceBundleName = null;
	String _defaultMessage = null;

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * specified int parts of a Resource Bundle message plus a Resource Bundle name.
	 *
	 * @param majorCode the major code of the message.
	 * @param minorCode the minor code of the message.
	 * @param errorResourceBundleName the name of the resource bundle that has the specified
	 * codes.
	 *
	 * @see AdapterResourceBundleManagerFactory
	 * @see AdapterResourceBundleManager
	 */
	public MultiReasonException(int majorCode, int minorCode,
		String errorResourceBundleName)
	{
		init(null, Integer.toString(majorCode) + "." + Integer.toString(minorCode), null, errorResourceBundleName);
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * specified int parts of a Resource Bundle message plus a Resource Bundle name.
	 * Supports additional arguments in the message for dynamic data.
	 *
	 * @param majorCode the major code of the message.
	 * @param minorCode the minor code of the message.
	 * @param parms the array of arguments in the message.
	 * @param errorResourceBundleName the name of the resource bundle that has the specified
	 * codes.
	 *
	 * @see #MultiReasonException(int, int, String)
	 */
	public MultiReasonException(int majorCode, int minorCode, String[] parms,
		String errorResourceBundleName)
	{
		init(null, Integer.toString(majorCode) + "." + Integer.toString(minorCode), parms, errorResourceBundleName);
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * specified String parts of a Resource Bundle message plus a Resource Bundle name.
	 * Supports additional arguments in the message for dynamic data.
	 *
	 * @param defaultMessage a String representing the default message to be returned.
	 * @param errorCode a String representing the key for lookup.
	 * @param errorMessageArgs the array of arguments in the message.
	 * @param errorResourceBundleName the name of the resource bundle that has the specified
	 * codes.
	 * @see #MultiReasonException(int, int, String)
	 */
	public MultiReasonException(String defaultMessage, String errorCode,
		String[] errorMessageArgs, String errorResourceBundleName)
	{
		init(defaultMessage, errorCode, errorMessageArgs, errorResourceBundleName);
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * specified String parts of a Resource Bundle message plus a Resource Bundle name.
	 * Supports additional arguments in the message for dynamic data.
	 *
	 * @param errorCode a String representing the key for lookup.
	 * @param errorMessageArgs the array of arguments in the message.
	 * @param errorResourceBundleName the name of the resource bundle that has the specified
	 * codes.
	 * @see #MultiReasonException(int, int, String)
	 */
	public MultiReasonException(String errorCode,
		String[] errorMessageArgs, String errorResourceBundleName)
	{
		String defaultMessage = null;

		try
		{
			defaultMessage = AdapterResourceBundleManagerFactory.getStringResourceClientLocaleNoExceptions(errorResourceBundleName,
				errorCode, errorMessageArgs);
		}
		catch(Exception e)
		{
			defaultMessage = errorCode;
		}			
	
		init(defaultMessage, errorCode, errorMessageArgs, errorResourceBundleName);
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * specified String parts of a Resource Bundle message plus a Resource Bundle manager.
	 * Supports additional arguments in the message for dynamic data.
	 *
	 * @param mgr the resource bundle manager that has the specified codes.
	 * @param errorCode a String representing the key for lookup.
	 * @param errorMessageArgs the array of arguments in the message.
	 * @see #MultiReasonException(int, int, String)
	 */
	public MultiReasonException(AdapterResourceBundleManager mgr, String errorCode,
		String[] errorMessageArgs)
	{
		String errorResourceBundleName = null;
		String defaultMessage = null;

		try
		{
			defaultMessage = mgr.getStringResourceClientLocale(errorCode, errorMessageArgs);
			errorResourceBundleName = mgr.getBundleName();
		}
		catch(Exception e)
		{
			defaultMessage = errorCode;
		}
	
		init(defaultMessage, errorCode, errorMessageArgs, errorResourceBundleName);
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Creates a new instance of the MultiReasonException class that is built from the
	 * message String.
	 *
	 * @param message a default message String to build the exception from.
	 */
	public MultiReasonException(String message)
	{
		init(message, null, null, null);			
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Initializes instance info.
	 */
	protected void init(String defaultMessage, String errorCode, String[] errorMessageArgs, String errorResourceBundleName)
	{
		//**********************************************
		// Default and values
		//**********************************************
		_defaultMessage = defaultMessage;
		_errorCode = errorCode;
		_errorMessageArgs = errorMessageArgs;
		_errorResourceBundleName = errorResourceBundleName;
		
		//**********************************************
		// IData rep
		//**********************************************
		_data = IDataFactory.create();
		IDataCursor c = _data.getCursor();
		
		c.insertAfter("message", defaultMessage);
		c.insertAfter("errorCode", _errorCode);
		c.insertAfter("errorMessageArgs", _errorMessageArgs);
		c.insertAfter("errorResourceBundleName", _errorResourceBundleName);
		
		c.destroy();
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Does the exception contain a "reason"?
	 */
	public boolean hasReason()
	{
		return _reasons != null;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Add a reason for the exception. If the exception is an IData or an
	 * IDataCodable, it is stored as is, else it is stored in a generic form
	 * (message, stack trace, exception class and localization info).
	 */	
	public void addReason(Throwable e)
	{		
		if(_reasons == null)
		{
			_reasons = IDataFactory.create();
			ValuesEmulator.put(_data, "reason", _reasons);
		}

		Object data = null;
		if(e instanceof IData)
		{
			data = e;
		}
		else if(e instanceof IDataCodable)
		{
			data = e;
		}
		else
		{
			data = IDataFactory.create();
			IDataCursor cursor = ((IData)data).getCursor();
			cursor.last();
			cursor.insertAfter("message", e.getMessage());
			cursor.insertAfter("stack", com.wm.pkg.art.error.DetailedException.getStackTrace(e));
			cursor.insertAfter("exceptionClass", e.getClass().getName());
			if(e instanceof LocalizableException)
			{
				LocalizableException le = (LocalizableException)e;
				cursor.insertAfter("errorCode", le.getErrorKey());
				cursor.insertAfter("errorMessageArgs", le.getErrorMessageArgs());
				cursor.insertAfter("errorResourceBundleName", le.getResourceBundleName());
			}
			
			cursor.destroy();
			cursor = null;
		}

		IDataCursor reasonCursor = _reasons.getCursor();		
		reasonCursor.last();
		reasonCursor.insertAfter("reason", data);
		reasonCursor.destroy();
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Returns the collected reasons, or null if none were added.
	 */	
	public IData getReasons()
	{
		return _reasons;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Find out local-specific information relevant to this context.
	 * @return message Locale-sensitive message if available, otherwise the default message.
	 * @see LocalizableException#getLocalizedMessage()
	 */
	public String getLocalizedMessage()
	{
		return getLocalizedMessage(AdapterUtil.getServerLocale());
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************
	public String getMessage()
	{
		return getLocalizedMessage(AdapterUtil.getServerLocale());
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Find out Locale-specific information relevant to this context.
	 * @param locale the locale to use for retrieving a Locale-sensitive message.
	 * @return message Locale-sensitive message if available, otherwise the default message.
	 * @see LocalizableException#getLocalizedMessage(java.util.Locale)
	 */
	public String getLocalizedMessage(Locale locale)
	{
		String ec = "0000.0000";
		if(_errorCode != null)
			ec = _errorCode;
		String emsg = _defaultMessage;
	
		emsg = LocalizableExceptionUtil.getLocalizedMessage(this, locale,
			AdapterRuntimeGlobals.getResourceManager() ,_defaultMessage);
			
		emsg = "[ART." + ec + "] " + emsg;
	
		return emsg;
	}
	
	IData _detail = null;
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * @param d the supporting details for this exception.
	 */
	public void setDetail(IData d)
	{
		d = com.wm.adk.util.IDataHelper.cloneIData(d);
		_detail = d;
		ValuesEmulator.put(_data, "detail", _detail);
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * @return details for exception.
	 */	
	public IData getDetail()
	{
		return _detail;
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * This method returns an interface to the underlying model.
	 * 
	 * @return IData the interface to the underlying object.
	 *
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	public IData getIData()
	{
		return _data;
	}

	//****************************************************************************************
	//
	//****************************************************************************************
	/**
	 * This method replaces the underlying model with a copy of the supplied one and
	 * restores the exception's fields from it.
	 * 
	 * @param data the model instance to associate with the object.
	 *
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	public void setIData(IData data)
	{
	
		data = com.wm.adk.util.IDataHelper.cloneIData(data);
		_data = data;
		
		IDataCursor c = _data.getCursor();
		if(c.first())
		{
			do
			{
				String key = c.getKey();
				if(key.equals("message"))
				{
					_defaultMessage = (String)c.getValue();
				}
				else if(key.equals("errorCode"))
				{
					_errorCode = (String)c.getValue();
				}
				else if(key.equals("errorMessageArgs"))
				{
					_errorMessageArgs = (String[])((String[])c.getValue());
				}
				else if(key.equals("errorResourceBundleName"))
				{
					_errorResourceBundleName = (String)c.getValue();
				}
				else if(key.equals("reason"))
				{
					_reasons = (IData)c.getValue();
				}
				else if(key.equals("detail"))
				{
					_detail = (IData)c.getValue();
				}			
			}while(c.next());
		}
		c.destroy();		
		c = null;
	}

	//****************************************************************************************
	//
	//****************************************************************************************	
	//*******************************************************
	// LocalizableException interface
	//*******************************************************
	/**
	 * Provides the identifier for this exception. This is typically used to acquire
	 * the locale-sensitive message by delegating to a ResourceBundleManager. This is a
	 * convenience method that can return any String and some other context (e.g. message
	 * arguments or resource bundle name) can be provided to assist in the acquisition
	 * of the correct locale-specific message.
	 * 
	 * @see com.wm.adk.error.LocalizableException#getErrorKey()
	 */
	public String getErrorKey()
	{
		return _errorCode;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Provides the arguments for the message for this exception. This is typically used
	 * to acquire the locale-sensitive message by delegating to a ResourceBundleManager.
	 * This is a convenience method that can return <code>null</code> and some other context
	 * (e.g. error key or resource bundle name) can be provided to assist in the
	 * acquisition of the correct locale-specific message.
	 * 
	 * @see com.wm.adk.error.LocalizableException#getErrorMessageArgs()
	 */
	public String[] getErrorMessageArgs()
	{
		return _errorMessageArgs;
	}
	
	//****************************************************************************************
	//
	//****************************************************************************************	
	/**
	 * Provides the ResourceBundle name for this exception. This is typically used to
	 * acquire the locale-sensitive message by delegating to a ResourceBundleManager. This
	 * is a convenience method that can return <code>null</code> and some other context
	 * (e.g. error key or message arguments) can be provided to assist in the acquisition
	 * of the correct locale-specific message.
	 * 
	 * @see com.wm.adk.error.LocalizableException#getResourceBundleName()
	 */
	public String getResourceBundleName()
	{
		return _errorResourceBundleName;
	}

}
