/*
 * Turns an error into the exception thrown by the runtime's services, in one of two forms: a coded
 * form, where a major and minor code become the key "major.minor" looked up in a resource bundle,
 * and a plain form that carries a fixed message. Every public create method goes through one of
 * the three private constructors. The form chosen decides, in getLocalizedMessage, whether the
 * text comes from the bundle or from the stored message. A DetailedException can be converted with
 * its code, arguments, cause, node name and logged state carried over.
 */
package com.wm.pkg.art.error;

import com.wm.adk.error.AdapterServiceException;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;

import java.util.Locale;

/**
 * The exception the runtime's services throw: a message code "major.minor" of a
 * resource bundle (by default the runtime's own), its arguments, the service
 * pipeline as detail and a cause. Its message is the localized text of the code,
 * e.g. "[ART.118.5033] ...", followed by the message of the cause. Instances are
 * made with the static create methods.
 */
public class DetailedServiceException extends AdapterServiceException
{
	/** the plain message, when there is no code */
	private final String _message;

	private DetailedServiceException(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		// Joins the two codes into the error key; for example 118 and 5033 give "118.5033".
		this(Integer.toString(majorCode) + "." + Integer.toString(minorCode), errorMessageArgs,
				bundleName, detail, reason);
	}

	private DetailedServiceException(String errorCode, String[] errorMessageArgs,
			String bundleName, IData detail, Throwable reason)
	{
		// A null bundle is replaced by the runtime's own, so a coded exception always has a bundle
		// name; the message slot stays null because the text comes from the bundle.
		super(null, null, errorCode, errorMessageArgs,
				(bundleName == null) ? AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE : bundleName,
				detail, reason, null, true);
		_message = null;
	}

	/**
	 * Plain form: it has no code, arguments or bundle, so the bundle name stays null and
	 * getLocalizedMessage falls back to the message kept in _message.
	 */
	private DetailedServiceException(String message, Throwable reason)
	{
		super(null, null, null, null, null, null, reason, message, true);
		_message = message;
	}

	/**
	 * Wraps the single message argument of the one-argument create methods into a one-element
	 * array.
	 */
	private static String[] args(String arg)
	{
		return new String[] { arg };
	}

	/**
	 * The create overloads below differ only in which of arguments, pipeline and cause they
	 * supply; all but the one taking a bundle name pass null for it, which selects the runtime's
	 * bundle.
	 */
	public static DetailedServiceException create(int majorCode, int minorCode, IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, null, null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, null, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String errorMessageArg,
			IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, args(errorMessageArg), null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, null, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			IData pipeline)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, pipeline, null);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, null, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, null, pipeline, reason);
	}

	public static DetailedServiceException create(int majorCode, int minorCode, String[] errorMessageArgs,
			String bundleName, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(majorCode, minorCode, errorMessageArgs, bundleName, pipeline, reason);
	}

	/**
	 * An exception with a plain, not localized message.
	 */
	public static DetailedServiceException create(String message, IData pipeline, Throwable reason)
	{
		return new DetailedServiceException(message, reason);
	}

	/**
	 * The service exception for a DetailedException: same code, arguments, bundle,
	 * cause, node name and logged state.
	 */
	public static DetailedServiceException create(DetailedException de)
	{
		// Takes the existing error key as it is, so the codes are not split and joined again; the
		// detail document is left null.
		DetailedServiceException dse = new DetailedServiceException(de.getErrorKey(),
				de.getErrorMessageArgs(), de.getResourceBundleName(), null, de.getLinkedThrowable());
		dse.setNodeName(de.getNodeName());
		// Copying the logged flag lets a caller that checks logged() see the same state as for the
		// original exception.
		dse.setLogged(de.logged());
		return dse;
	}

	public String getLocalizedMessage(Locale locale)
	{
		// The bundle name is null only in the plain form: create(118, 5033, "x") has the runtime's
		// bundle and is rendered from it, while create("Lost", null, null) returns "Lost".
		return (getResourceBundleName() == null) ? _message : super.getLocalizedMessage(locale);
	}
}
