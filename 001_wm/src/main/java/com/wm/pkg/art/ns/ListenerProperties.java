package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.MultiReasonException;
import com.wm.pkg.art.util.DataTypeUtil;

import java.util.Locale;
import java.util.Vector;

/**
 * A class for holding property definitions and parameter values
 * for a listener.
 */
public class ListenerProperties {
  /** 
   * The prefix prepended to parameter names in the listener properties document.
   */
  public static final String CONNECTION_PROPERTIES_PREFIX = ".CPROP.";

  /** 
   * The name of the metadata slot that contains the java name of the property. 
   */
  private static final String METADATA_PARAM_NAME = "systemName";

  /**
   * Returns the session locale for the thread's session. 
   * If the session is null or has a null locale, Locale.US is used. 
   * 
   * @return the session locale.
   */
  public static Locale getSessionLocale() {
    Session s = Service.getSession();
    Locale l = (s == null) ? null : s.getLocale();
    if (l == null) {
      l = Locale.US;
    }
    return l;
  }

  /** the properties document */
  private IData _properties = IDataFactory.create();

  /** Holds the names of the properties that represent passwords */
  private Vector _passwordFields = new Vector();

  /** The user-data pipeline document (passed to the constructor) */
  private IData _pipeline;

  /** Contains a multireason exception instance when errors are detected. */
  private MultiReasonException _mre;

  /** 
   * Initialize the instance.
   * 
   * @param pipeline the user-data document aka pipeline
   * @exception DetailedServiceException signals a general error or a 
   *            multi-reason exception.
   */
  public ListenerProperties(IData pipeline)
    throws DetailedServiceException {

    _pipeline = pipeline;

    init();
  }

  /**
   * Returns the properties document containing property values 
   * keyed by property name.
   * 
   * @return the properties document.
   */
  public IData getProperties() {
    return _properties;
  }

  /**
   * Returns a string array containing the names of the properties that 
   * represent passwords. The array is empty if there are no password properties.
   * 
   * @return the password property names.
   */
  public String[] getPasswordFields() {
    String[] ary = new String[_passwordFields.size()];
    if (_passwordFields.size() > 0) {
      _passwordFields.toArray(ary);
    }
    return ary;
  }

  /**
   * Initialize the internal properties fields and validate.
   * This method actually does most of the work.
   * 
   * @exception DetailedServiceException signals a general error or a 
   *            multi-reason exception.
   */
  protected void init()
    throws DetailedServiceException {

    IDataExt.set(_pipeline, "locale", getSessionLocale());
    IData listenerProp = null;
    try {
      listenerProp = Service.doInvoke(NSName.create("wm.art.metadata:getListenerAdapterMetadata"),
                                       _pipeline);

    } catch (Throwable t) {
      throw makeDetailedServiceException(5005, t);
    }
    IData[] params = (IData[])(IData[])IDataExt.get(listenerProp, "parameters");
    if (params == null) {
      _properties = null;
    } else {
      extractParameters(listenerProp, params);
    }
  }

  /**
   * Extract and validate the properties from the listener properties document.
   * <p>
   * @param listenerProperties the listener properties
   * @param params an array of property maps
   * @exception DetailedServiceException signals a general error or a 
   *            multi-reason exception.
   */
  protected void extractParameters(IData listenerProperties, IData[] params)
    throws DetailedServiceException {

    _properties = IDataFactory.create();
    IDataExt propData = new IDataExt(_properties);

    _mre = null;

    for (int i=0; i<params.length; i++) {
      if (params[i] != null) {
        extractParameter(params[i], i, propData, listenerProperties);
      }
    }
    // Fail now if there's been something wrong with at least one of the parameters.
    // Use a single Exception that wraps all of them.
    if (_mre != null) {
      throw makeDetailedServiceException(5005, _mre);
    }
  }

  /**
   * Extract a property value from the listener properties and add it to the
   * properties document.
   * <p>
   * @param param the property metadata map
   * @param paramIndex the index of the property in the array parameter that
   *        is passed to {@link #extractParameters extractParameters()}.
   * @param propData the properties document
   * @param listenerProperties the listener properties
   */
  protected void extractParameter(IData param, int paramIndex,
                                  IDataExt propData, IData listenerProperties) {
    String paramName = null;
    String paramVal = null;

    try {
      IDataExt paramData = new IDataExt(param);

      // get the parameter java name
      paramName= (String)paramData.get(ListenerProperties.METADATA_PARAM_NAME);

      if (paramName == null) {
        throw makeParamException(5001,
                                 new String[]{String.valueOf(paramIndex)},
                                 null, null, paramIndex, null);
      }

      // get the parameter value
      paramVal = (String)IDataExt.get(listenerProperties,
                                      ListenerProperties.CONNECTION_PROPERTIES_PREFIX + paramName);

      IData properties = (IData)paramData.get("properties");

      validateMinAndMaxStringLengths(properties, paramName, paramVal, paramIndex);

      // get the parameter type
      String paramType = (String)paramData.get("parameterType");

      try {
        // if no type is set, we'll leave it as a string
        if (paramType == null) {
          propData.set(paramName, paramVal);
        } else {
          // String array
          Object v = null;
          if (DataTypeUtil.isArrayType(paramType)) {
            v = DataTypeUtil.stringToBasicDataTypeArray(paramVal, paramType);

          // Single inst
          } else {
            v = DataTypeUtil.stringToBasicDataType(paramVal, paramType);
          }
          // fall back to the raw string if no conversion was done
          if (v == null) {
            v = paramVal;
          }
          propData.set(paramName, v);
        }
      } catch (Throwable t) {
        throw makeParamException(5004,
                                 new String[]{ paramName },
                                 paramName, paramVal, paramIndex, t);
      }

      // If the property is a password, add its name to the list of password property names.
      Object isPwd = IDataExt.get(properties, "isPassword");
      if (isPwd != null && isPwd instanceof Boolean && (Boolean)isPwd) {
        _passwordFields.addElement(paramName);
      }

    } catch (DetailedException de) {
      addException(de);

    } catch (Throwable t) {
      addException(makeParamException(5004,
                                      new String[]{ paramName == null ? "<???>" : paramName },
                                      paramName, paramVal, paramIndex, t));
    }
  }

  /** 
   * Add a reason to a multi-reason exception. If needed, this method
   * also creates the exception instance.
   * <p>
   * @param t the reason to add
   */
  protected void addException(Throwable t) {
    if (_mre == null) {
      _mre = makeMultiReasonException(5000);
    }
    _mre.addReason(t);
  }

  /** 
   * Returns a new {@link DetailedException} instance with the given property 
   * information.
   * <p>
   * @param minorCode the error code of the instance
   * @param params parameters to the exception's error message template
   * @return a new {@link DetailedException} instance
   */
  public static DetailedException makeParamException(int minorCode, String[] params,
                                                     String paramName, String paramValue,
                                                     int paramIndex,
                                                     Throwable t) {
    return new DetailedException(118,
                                 minorCode, params,
                                 "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                 IDataFactory.create(new Object[][] {
                                                       { "paramName", paramName },
                                                       { "paramValue", paramValue },
                                                       { "paramIndex", String.valueOf(paramIndex) }
                                                     }),
                                 t);
  }

  /** 
   * Returns a new {@link MultiReasonException} instance with the given 
   * error code. 
   * <p>
   * @param minorCode the error code of the instance
   * @return a new {@link MultiReasonException} instance
   */
  public static MultiReasonException makeMultiReasonException(int minorCode) {
    return new MultiReasonException(118,
                                    minorCode, null,
                                    "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");
  }

  /** 
   * Returns a new {@link DetailedServiceException} instance with the given properties.
   * <p>
   * @param minorCode the error code of the instance
   * @param t the reason of the error
   * @return a new {@link DetailedServiceException} instance
   */
  public DetailedServiceException makeDetailedServiceException(int minorCode, Throwable t) {
    return DetailedServiceException.create(118,
                                           minorCode,
                                           "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                                           _pipeline, t);
  }

  /**
   * Used to validate a property's string length in metadata map against an 
   * actual value.
   *    
   * @param properties the property metadata map
   * @param fieldName the name of the field to be validated (must be suitable 
   *        as an index to the properties data)
   * @param minorErrorCode the minor error code to use if the validation fails
   * @param paramName the name of the property
   * @param paramValue the value of the property 
   * @param paramIndex the index of the property in the array of properties for
   *        the service
   * @param factor must be -1 for minimum length validation and +1 for maximum 
   *        length validation
   */
  protected static void validateStringLength(IData properties,
                                             String fieldName, int minorErrorCode,
                                             String paramName, String paramValue,
                                             int paramIndex, int factor)
    throws DetailedException {

    String strLenString = (String)IDataExt.get(properties, fieldName);

    if (strLenString != null) {
      int limitStrLen = Integer.parseInt(strLenString);
      int length = (paramValue == null) ? 0 : paramValue.length();
      if (length*factor > limitStrLen*factor) {
        throw makeParamException(minorErrorCode,
                                 new String[] { paramName, strLenString },
                                 paramName, paramValue, paramIndex, null);
      }
    }
  }

  /** 
   * Validates the minimum and maximum length of a property value.
   *
   * @param properties the property metadata map
   * @param paramName the name of the property
   * @param paramValue the value of the property 
   * @param paramIndex the index of the property in the array of properties for
   *        the service
   */
  protected static void validateMinAndMaxStringLengths(IData properties, String paramName,
                                                       String paramValue, int paramIndex)
    throws DetailedException {

    validateStringLength(properties,
                         "minStringLength",
                         5002,
                         paramName, paramValue, paramIndex, -1);
    validateStringLength(properties, 
                         "maxStringLength",
                         5003,
                         paramName, paramValue, paramIndex, 1);
  }
}
