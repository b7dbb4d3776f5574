package com.wm.adk.error;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.i18n.AdapterResourceBundleManager;
import com.wm.adk.i18n.AdapterResourceBundleManagerFactory;
import com.wm.adk.util.AdapterUtil;
import com.wm.adk.util.IDataHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.util.SpecifiedLocale;
import com.wm.util.coder.IDataCodable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

import javax.resource.ResourceException;

/** Base exception for Adapters.
 */

public class AdapterException
    extends ResourceException
    implements AdapterExceptionConstants,
               LocalizableException, IDataCodable,LoggableException
{

    /**
     * Convenience function to get the stack trace of a throwable object.
     * @param t Throwable object to get the stack trace for
     * @return A String representation of the stack trace.
     */
    public static String getStackTrace(Throwable t)
    {
        String trace = "";

        try
        {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            trace = writer.toString();
        }
        catch (Throwable ex)
        {
        }
        return trace;
    }

    private AdapterServiceException _ase = null;
    private String _prod;
    private String _nodeName;
	private boolean _logged;
	
	public String getNodeName() {
		return _nodeName;
	}
	
	public void setNodeName(String nodeName) {
		_nodeName = nodeName;
	}
	
	public void setLogged(boolean b) {
		_logged = b;
	}
	
	public boolean logged() {
		return _logged;
	}

    protected String _majorCode         = null;
    /** the error code used as the resource key */
    protected String _errorCode         = null;
    /** message args to go with the error code */
    protected String[] _errorMessageArgs = null;
    /** if the constructor has no resource, this is the place to find one */
    protected String _errorResourceBundleName = null;
    /** the bundle manager used; may be null */
    protected AdapterResourceBundleManager _bundleManager = null;
    /** date the exception was created, filled in the constructor */
    protected Date _date                = null;
    /**
     * message if not using the normal mechanism of a key and a bundle name
     */
    protected String _defaultMessage    = null;
    /**
     * linked throwable if this is wrapping another exception
     */
    protected Throwable _throwable      = null;
    /**
     *  IData representation of this exception, filled in init and
     *  read back by setIData.
     */
    protected IData _data = null;


    /**
     * Construct this object given the errorCode
     * @param bundleManager The bundle manager.  used to fill the localized text and get the bundle name
     * @param errorCode The errorCode that in the flat files. for
     * example <code>"errorCodeSERVICES.010"</code>
     * @param errorMessageArgs the arguments used in the errorCode, like when MessageFormat.form is called
     * @param detail detail of the error, anything else we want to carry around
     * @param reason Throwable that caused this exception
     */
    public AdapterException(AdapterResourceBundleManager bundleManager,
                            String errorCode, String[] errorMessageArgs, IData detail,
                            Throwable reason)
    {
        String defaultMessage = null;
        try {
            defaultMessage = bundleManager.getStringResourceClientLocale(errorCode,errorMessageArgs);
        } catch (Exception ex) {
            defaultMessage = errorCode;
        }
        init(defaultMessage,errorCode, errorMessageArgs, bundleManager, null,detail, reason,null);
    }


    /**
     * Construct this object given the errorCode.  Creates the
     * <code>AdapterServiceException</code> that is adaptersvcs namespace
     * @param bundleManager The bundle manager.  That is the bundle to look in
     * @param majorCode The major code to go with the message code
     * @param errorCode The errorCode that in the flat files.
     * @param errorMessageArgs the arguments used in the errorCode, like when MessageFormat.form is called
     * @see AdapterServiceException#AdapterServiceException using these same parameters
     * @param detail detail of the error, anything else we want to carry around

     * @param reason Throwable that caused this exception
     */
    public AdapterException(AdapterResourceBundleManager bundleManager,
                            String majorCode,
                            String errorCode, String[] errorMessageArgs,  IData detail,
                            Throwable reason)
    {
        this(bundleManager,majorCode,errorCode,errorMessageArgs,detail,reason,true);
    }


    /**
     * Construct this object given the errorCode.  Creates the
     * <code>AdapterServiceException</code> that is adaptersvcs namespace
     * @param bundleManager The bundle manager.  That is the bundle to look in
     * @param majorCode The major code to go with the message code
     * @param errorCode The errorCode that in the flat files.
     * @param errorMessageArgs the arguments used in the errorCode, like when MessageFormat.form is called
     * @see AdapterServiceException#AdapterServiceException using these same parameters
     * @param detail detail of the error, anything else we want to carry around

     * @param reason Throwable that caused this exception
     */
    public AdapterException(AdapterResourceBundleManager bundleManager,
                            String majorCode,
                            String errorCode, String[] errorMessageArgs,  IData detail,
                            Throwable reason, boolean doLog)
    {
        String defaultMessage = null;
        try {
            defaultMessage = bundleManager.getStringResourceClientLocale(errorCode,errorMessageArgs);
        } catch (Exception ex) {
            defaultMessage = errorCode;
        }
        init(defaultMessage, errorCode, errorMessageArgs, bundleManager, null,detail, reason,majorCode);
        _ase = new AdapterServiceException(_bundleManager,majorCode,errorCode,errorMessageArgs,bundleManager.getBundleName(),detail,reason,_defaultMessage,doLog);
    }

    /**
     * Construct this object given an already filled out message.
     * Note: This means that any message will not or cannot be localized
     * @param defaultMessage A string that is *not* localized
     * @param detail detail of the error, anything else we want to carry around
     * @param reason Throwable that caused this exception
     */
    public AdapterException(String defaultMessage, IData detail, Throwable reason)
    {
        init(defaultMessage, null, null, null, null,detail, reason,null);
    }

    /**
     * C'tor to create these exceptions programmatically/manually,
     */

    public AdapterException(String defaultMessage, String errorCode, String[] errorMessageArgs,
                             String errorResourceBundleName, IData detail,
                             Throwable reason)
    {
        init(defaultMessage, errorCode, errorMessageArgs, null, errorResourceBundleName,detail, reason,null);
    }

    /**
     * Construct this object given the errorCode.  Creates the <code>AdapterServiceException</code> that is adaptersvcs namespace
     *
     @see #AdapterException(AdapterResourceBundleManager,String,String[],IData,Throwable)
     */
    public AdapterException(int majorCode, int minorCode, String[] errorMessageArgs,
                             AdapterResourceBundleManager bundleManager,  IData detail,
                             Throwable t)
    {
        init(null, (new Integer(majorCode)).toString()+"."+(new Integer(minorCode)).toString(), errorMessageArgs, bundleManager, null, detail, t,null);
        if (t == null) {
            _ase = new AdapterServiceException(_bundleManager, (new Integer(majorCode)).toString(), (new Integer(minorCode)).toString() , errorMessageArgs, bundleManager.getBundleName(), detail,_defaultMessage);
        }
        else {
           _ase = new AdapterServiceException(_bundleManager, (new Integer(majorCode)).toString(), (new Integer(minorCode)).toString(), errorMessageArgs, bundleManager.getBundleName(), detail,t,_defaultMessage);
        }
    }

    /**
     * Construct this object given the errorCode.  Creates the <code>AdapterServiceException</code> that is adaptersvcs namespace
     *
     @see #AdapterException(AdapterResourceBundleManager,String,String[],IData,Throwable)
     */
    public AdapterException(int majorCode,int minorCode, String[] errorMessageArgs,
                             String bundleName, IData detail,
                             Throwable t)
    {
        init(null, (new Integer(majorCode)).toString()+"."+(new Integer(minorCode)).toString(), errorMessageArgs, null, bundleName,  detail, t,null);
		if (t == null) {
			_ase = new AdapterServiceException(_bundleManager, (new Integer(majorCode)).toString(), (new Integer(minorCode)).toString() , errorMessageArgs, bundleName, detail,_defaultMessage,false);
		}
		else {
		   _ase = new AdapterServiceException(_bundleManager, (new Integer(majorCode)).toString(), (new Integer(minorCode)).toString(), errorMessageArgs, bundleName, detail,t,_defaultMessage,false);
		}
    }

    public AdapterServiceException getAdapterServiceException() {
       return _ase;
    }


    /**
     * Common initialization for the constructor
     * @param errorCode The errorCode that in the flat files. for example <code>"errorCodeSERVICES.010"</code>
     * @param errorMessageArgs the arguments used in the errorCode, like when MessageFormat.form is called
     * @param bundleManager The bundle manager.  If set, its bundle name overrides resourceBundleName
     * @param detail detail of the error, anything else we want to carry around
     * @param reason Throwable that caused this exception
     */
    protected void init(String defaultMessage, String errorCode, String[] errorMessageArgs,
                        AdapterResourceBundleManager bundleManager,
                        String resourceBundleName, IData detail, Throwable reason, String majorCode)
    {
        _date = new java.util.Date();
        _defaultMessage = defaultMessage;
        _errorCode = errorCode;
        _errorMessageArgs = errorMessageArgs;
        _bundleManager = bundleManager;
        _throwable = reason;
        _errorResourceBundleName = resourceBundleName;
        _majorCode = majorCode;

        detail = IDataHelper.cloneIData(detail);

        if (bundleManager != null)
        {
            _errorResourceBundleName = bundleManager.getBundleName();
        }

        if (_errorResourceBundleName != null &&
                (_errorResourceBundleName.equals("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle")
                 || (_errorResourceBundleName.equals(ADKGLOBAL.getAdapterResourceBundleName()))
                 || (_errorResourceBundleName.equals("omi.wm.art.resources.ARTMbeanBundle")) ))
        {
            _prod = "ART";
        } else {
            _prod = "ADA";
        }
        _data = IDataFactory.create();

        /* fill the IData up */
        IDataCursor c = _data.getCursor();
        c.insertAfter(MESSAGE_KEY,_defaultMessage);
        c.insertAfter(DATE_KEY,_date);

        if (reason == null)
        {
            c.insertAfter(STACK_KEY, "<pre>\n"+getStackTrace(this)+"\n</pre>");
        }
        else
        {
            c.insertAfter(REASON_KEY,reason.getMessage());
            c.insertAfter(EXCEPTION_CLASS_KEY, reason.getClass().getName());
            c.insertAfter(STACK_KEY, getStackTrace(reason));
            if (reason instanceof IDataCodable)
            {
                IData exceptionDetail = ((IDataCodable)reason).getIData();
                c.insertAfter(EXCEPTIONDETAIL_KEY,exceptionDetail);
            }
        }

        c.insertAfter("errorCode",_errorCode);
        c.insertAfter("errorMessageArgs",_errorMessageArgs);
        c.insertAfter("errorResourceBundleName",_errorResourceBundleName);
        c.insertAfter(DETAIL_KEY,detail);
        c.destroy();
    }


    // LocalizableException interface
    public String getErrorKey()
    {
        return _errorCode;
    }

    public String[] getErrorMessageArgs()
    {
        return _errorMessageArgs;
    }

    public String getResourceBundleName()
    {
        return _errorResourceBundleName;
    }

    // end LocalizableException interface

    public Throwable getLinkedThrowable()
    {
        return _throwable;
    }

    public void setLinkedThrowable(Throwable reason)
    {
        _throwable = reason;
    }

    /**
     * Returns the linked throwable if it is an Exception, otherwise null.
     */
    public Exception getLinkedException()
    {
        if (_throwable instanceof Exception)
        {
            return ((Exception)_throwable);
        }
        else
        {
            return null;
        }
    }

    public void setLinkedException(Exception reason)
    {
        _throwable = reason;
    }

    public IData getIData()
    {
        return _data;
    }

    public void setIData(IData data)
    {
        data = IDataHelper.cloneIData(data);
        _data = data;
        IDataCursor c = _data.getCursor();
        _defaultMessage = IDataUtil.getString(c,MESSAGE_KEY);
        Object _dateObj = IDataUtil.get(c,DATE_KEY);

        if (_dateObj instanceof Date)
        {
            _date = (Date) _dateObj;
        }

        _errorCode = IDataUtil.getString(c,"errorCode");
        _errorMessageArgs = IDataUtil.getStringArray(c,"errorMessageArgs");
        _errorResourceBundleName = IDataUtil.getString(c,"errorResourceBundleName");
        c.destroy();
    }


    /**
     * Get the localized message for this exception, using server locale
     *
     @see #getLocalizedMessage(Locale)
     */
    public String getLocalizedMessage()
    {
        return getLocalizedMessage(AdapterUtil.getServerLocale());
    }

	public String getMessage()
	{
		return getLocalizedMessage(AdapterUtil.getServerLocale());
	}

    /** Returns this object's error message, localized to this
     *   particular implementation's needs.
     *  @param l Locale object for which specific locale is desired
     */

    public String getLocalizedMessage(Locale l)
    {
        // first get the error message and attempt to localize it
        String emsg = _defaultMessage;
        String ec = "0000.0000";
        AdapterResourceBundleManager bundleManager = _bundleManager;

        if ((bundleManager == null) && _errorResourceBundleName != null)
        {

            if (_errorResourceBundleName.equals("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle"))
            {
                bundleManager = AdapterRuntimeGlobals.RESOURCE_MANAGER;
            }
            else if (_errorResourceBundleName.equals(ADKGLOBAL.getAdapterResourceBundleName()))
            {
                bundleManager = ADKGLOBAL.getErrorResourceBundleManager();
            }
            else
            {
                try
                {
                    bundleManager = AdapterResourceBundleManagerFactory.getManager(_errorResourceBundleName, this.getClass().getClassLoader());
                }
                catch (AdapterException ex)
                {
                }
                // failed to get a bundle manager, so keep going with a null
            }
        }

        // if there is still not bundle manager to use, use the default
        if (bundleManager == null)
        {
            bundleManager = ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR;
        }

        emsg = LocalizableExceptionUtil.getLocalizedMessage(this, l,bundleManager,_defaultMessage);

        if (_errorCode != null)
        {
            ec = _errorCode;
        }
        if (_majorCode != null)
        {
            emsg = "[" + _prod + "." + _majorCode + "."  + ec +"] " + emsg;
        }
        else
        {
            emsg = "[" + _prod + "." + ec +"] " + emsg;
        }
        if (_throwable != null)
        {
            String emsg2 = null;
            // check if this is going to localized, and if so, do a inline transfer of locales
            if (_throwable instanceof SpecifiedLocale)
            {
                emsg2 = ((SpecifiedLocale)_throwable).getLocalizedMessage(l);
            }
            else
            {
                emsg2 = _throwable.getLocalizedMessage();
            }
            emsg = emsg + "\n" + emsg2;
        }
        return emsg;
    }
}
