package com.wm.pkg.art.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.WmPathInfo;
import com.wm.pkg.art.admin.ARTAdmin;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedServiceException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/*
  Place all complex helper methods here to retain the simplicity of the publics.
  Note this class should be flat and not be instantiated; only static methods, fields inside.
 */

public class ExtendedUtils {
  final static String _SYSTEM_NAME = "systemName";
  final static String _TMPL_PROPS = "templateProperties";
  final static String _IS_REQUIRED = "isRequired";
  final static String _IS_PASSWORD = "isPassword";
  final static String _DESIGN_TIME_LOCALE = "designTimeLocale";

  /**
   * Type codes above 4 in fieldTypes are wrapper codes offset by OFFSET; setFieldType subtracts
   * OFFSET and stores the field as type 3. For example, java.lang.Integer maps to 106, giving
   * wrapper 6.
   */
  private static final int UNKNOWN     = -1;
  private static final int OFFSET      = 100;
  private static final Hashtable fieldTypes = new Hashtable();

  static {
    // baseTypeString("[]") yields "", so a bare array marker resolves to code 1, the same as
    // string.
    fieldTypes.put("", new Integer(1));
    fieldTypes.put("string", new Integer(1));
    fieldTypes.put("String", new Integer(1));
    fieldTypes.put("unicode_string", new Integer(1));
    fieldTypes.put("java.lang.String", new Integer(1));
    fieldTypes.put("record", new Integer(2));
    fieldTypes.put("object", new Integer(3));
    fieldTypes.put("Object", new Integer(3));
    fieldTypes.put("java.lang.Object", new Integer(3));
    fieldTypes.put("recref", new Integer(4));
    fieldTypes.put("UNKNOWN", new Integer(100));
    fieldTypes.put("java.lang.Boolean", new Integer(101));
    fieldTypes.put("java.lang.Byte", new Integer(102));
    fieldTypes.put("java.lang.Character", new Integer(103));
    fieldTypes.put("java.util.Date", new Integer(109));
    fieldTypes.put("java.lang.Double", new Integer(104));
    fieldTypes.put("java.lang.Float", new Integer(105));
    fieldTypes.put("java.lang.Integer", new Integer(106));
    fieldTypes.put("java.lang.Long", new Integer(107));
    fieldTypes.put("java.lang.Short", new Integer(108));
    fieldTypes.put("java.math.BigDecimal", new Integer(111));
    fieldTypes.put("java.math.BigInteger", new Integer(112));
  }

  public static void listRegisteredAdapters(IData pipeline) throws DetailedServiceException
  {
    IDataCursor pc = pipeline.getCursor();
    IDataCursor adMetadataCur = null;
    IDataCursor adCursor = null;

    try {
      IData adapterTypes = (IData)AdapterTypeManager.getAllAdapterTypes("IData");
      if ( adapterTypes != null ) {
        Locale locale = ARTAdmin.getSessionLocale();
        adCursor = adapterTypes.getCursor();
        // The array has one slot per adapter type and is filled in cursor order. If no adapter
        // types come back, registeredAdapterList is not set at all.
        IData[] adapterMetadata = new IData[IDataUtil.size(adCursor)];
        // convert the list of AdapterType objects to an Idata[] of adapterType metadata
        if ( adCursor.first() ) {
          int i = 0;
          do {
            adapterMetadata[i] = IDataFactory.create();  // new IData
            adMetadataCur = adapterMetadata[i].getCursor();  //new cursor
            // Each value is cast to AdapterType. A value of another class fails the cast, and the
            // catch below wraps that failure.
            AdapterType adapterType = (AdapterType) IDataUtil.get(adCursor, adCursor.getKey());
            IDataUtil.put(adMetadataCur, "adapterTypeName", adapterType.getAdapterName());
            IDataUtil.put(adMetadataCur, "adapterDisplayName", adapterType.getAdapterDisplayName(locale));
            i++;
          } while ( adCursor.next() );
        }
        // put the adapterMetadata array into the registeredAdapterList field
        IDataExt.set(pipeline, "registeredAdapterList", adapterMetadata);
      }//endif
    } catch ( Throwable t ) {
      // Every Throwable, Errors included, is rethrown as code 114/2 with the pipeline attached.
      throw DetailedServiceException.create(114, 2, pipeline, t);
    } finally {
      if ( adMetadataCur != null ) {
        adMetadataCur.destroy();
      }
      if ( adCursor != null ) {
        adCursor.destroy();
      }
      pc.destroy();
    }
  } // End listRegisteredAdapters



  /**
   * compares the values from inVals to the cfg properties objects in props and
   * returns the checked values. Missing values are filled in from the defaults;
   * any value in inVals not described by props causes an error.
   * @param inVals new values to be set on connection properties
   * @param props properties describing the properties of connection to be updated
   * @throws DetailedServiceException if validation fails any way at all.
   */
  static IData validatePropValues(IData inVals, IData[] props) throws DetailedServiceException
  {
    // The method works on a clone because it removes keys from vals while checking. Without the
    // clone, the caller's inVals would be emptied.
    IData vals = IDataUtil.clone(inVals);  //copy inVals, tunneling off
    IData results = IDataFactory.create();  // new blank Idata
    for ( int i=0; i<props.length; i++ ) {
      String sysName = (String) IDataExt.get(props[i],_SYSTEM_NAME);
      // if the current prop is not in the newVals list request to set, fill it in
      // from the default value in templateProperties.
      if ( !IDataExt.hasKey(vals,sysName) ) {
        // designTimeLocale never takes a template default. When the client omits it, it gets the
        // JVM default locale string.
        if ( sysName.equals(_DESIGN_TIME_LOCALE) ) {
          IDataExt.set(vals,_DESIGN_TIME_LOCALE,Locale.getDefault().toString());
         }
        else {
          Object value = getDefaultPropertyValue(props[i]);
          IDataExt.set(vals,sysName,value);
        }
      }
      Object obj = IDataExt.get(vals, sysName);  // retrieve value for checking
      String dataType = (String)IDataExt.get(props[i], "parameterType");
      // if property value is null, is not an array type and accepts an empty string, fill it with an empty string to prevent exceptions
      if ( obj == null && !isArrayType(dataType) && fieldMatchesType(new String(), dataType) != null )
      {
        obj = new String();
      }
      // The key is removed only after its value has been read. Any keys left in vals at the end
      // were not described by props.
      IDataExt.remove(vals,sysName);  // whatever remains afterwards was not described by props
      if ( obj != null )
      {
        Object checkedObj = fieldMatchesType( obj, dataType );
        if ( checkedObj == null )
        {
          throw DetailedServiceException.create(114, 238, new String[] {sysName, dataType});
        }
        if ( isPropRequired(props[i]) ) {
          // A String-typed value only reaches here as a String, because fieldMatchesType casts it
          // in its final branch. That makes the cast safe, and a required value must be non-empty.
          if ( dataType.endsWith("String") && ((String)checkedObj).length() < 1 ) {
            throw DetailedServiceException.create(114, 237, sysName);
          } else if ( isArrayType(dataType) && Array.getLength(checkedObj) < 1 ) {
            throw DetailedServiceException.create(114, 237, sysName);
          }
        }//endif propRequired
        IDataExt.set(results, sysName, checkedObj);
      } else {
        // skip the field since it was not presented as part of newPropsVals by the client
        // but complain if the field was a required one.
          if ( isPropRequired(props[i])
            && ( dataType.endsWith("String")
              || isArrayType(dataType)))
        {
          // A required property that is missing and has a non-String, non-array type is skipped
          // silently. It does not raise an error.
          throw DetailedServiceException.create(114, 237, sysName);
        }
      }
    }

    // Leftover keys are reported as error 241, naming only the first key the cursor finds.
    if ( IDataExt.size(vals) > 0 ) {
      IDataCursor idc = vals.getCursor();
      String key = idc.first() ? idc.getKey() : "unknown";
      idc.destroy();
      throw DetailedServiceException.create(114, 241, key, vals);
    }
    return results;
  } // End validatePropValues
  


  private static Object getDefaultPropertyValue(IData property) {
     IDataCursor c = property.getCursor();
     try {

       Object dValue = IDataUtil.get(c, "defaultValue");
       return dValue;
     }
     finally{
       c.destroy();
     }
   } // End getDefaultPropertyValue

  /**
   * check the type of a single field from a set of fields. if the field matches the
   * given type, then type is converted for further testing.
   * @param field Object containing value to check
   * @param dataType the String form of  the type to check against
   * @return the converted value, or null if the field does not match the type
   */
  static Object fieldMatchesType( Object field, String dataType ) throws DetailedServiceException
  {
    // The branch order matters. Exact primitive names and "object" are tested before the endsWith
    // checks, so "java.lang.Integer" is handled by the Integer branch. Array types start with '[',
    // so they reach none of the wrapper branches.
    Object test = null;
    try {
    if (        dataType.equals("char"))
      test=( field instanceof String ?      (Object)new Character(((String)field).charAt(0)) : (Character)field );
    else if ( dataType.equals("short"))
      test=( field instanceof String ?      (Object)new Short((String)field) : (Short)field );
    else if ( dataType.equals("int"))
      test=( field instanceof String ?      (Object)new Integer((String)field) : (Integer)field );
    else if ( dataType.equals("long"))
      test=( field instanceof String ?      (Object)new Long((String)field) : (Long)field );
    else if ( dataType.equals("float"))
      test=( field instanceof String ?      (Object)new Float((String)field) : (Float)field );
    else if ( dataType.equals("double"))
      test=( field instanceof String ?      (Object)new Double((String)field) : (Double)field );
    else if ( dataType.equals("boolean"))
      test=( field instanceof String ?      (Object)new Boolean((String)field) : (Boolean)field );
    else if ( dataType.endsWith("Character"))
      test=( field instanceof String ?      (Object)new Character(((String)field).charAt(0)) : (Character)field );
    else if ( dataType.endsWith("Short"))
      test=( field instanceof String ?      (Object)new Short((String)field) : (Short)field );
    else if ( dataType.endsWith("Integer"))
      test=( field instanceof String ?      (Object)new Integer((String)field) : (Integer)field );
    else if ( dataType.endsWith("Long"))
      test=( field instanceof String ?      (Object)new Long((String)field) : (Long)field );
    else if ( dataType.endsWith("Float"))
      test=( field instanceof String ?      (Object)new Float((String)field) : (Float)field );
    else if ( dataType.endsWith("Double"))
      test=( field instanceof String ?      (Object)new Double((String)field) : (Double)field );
    else if ( dataType.endsWith("Boolean"))
      test=( field instanceof String ?      (Object)new Boolean((String)field) : (Boolean)field );
    else if ( dataType.equals("object"))
      test=(Object)field;
    else if ( dataType.endsWith("Object"))
      test=(Object)field;
    else if (isArrayType(dataType) )
      test=( field instanceof String[] ?
             DataTypeUtil.stringArrayToBasicDataTypeArray((String[])field, dataType ) : (Object)field );
    else
      test=((String)field);
    return test;
    } catch (Exception e) //fail conversion and bail
    {
      // Every conversion failure returns null instead of throwing. This covers a bad number, a
      // wrong class, charAt(0) on "", and a null dataType.
      return null;
    }
  } // End fieldMatchesType

  /**
   * substitute all fields in vNew to the vBase records fields, and add any new ones.
   * @param vNew new values to add or replace in vBase
   * @param vBase values to be replaced
   * @return vBase with the values of vNew applied
   */
  static IData mergePropValues( IData vNew, IData vBase ) {
    // vBase is changed in place and also returned. If either argument is null, vBase comes back
    // untouched and may be null.
    if ( vNew != null && vBase != null ) {
      IDataReplacer dr = new IDataReplacer(vBase);
      IDataExt.each(vNew, dr);
    }
    return vBase;
  }//mergePropValues

  /**
   * build a document name from a node name by dropping everything up to the first ':'
   * and appending the suffix.
   * @param nodeName  name of the node to use as the key
   * @param suffix     suffix for the node name to generate the Key
   * @return the document name
   */
  static String makeDocName(String nodeName, String suffix)
  {
    // Only the text up to the first ':' is dropped. For example, "a.b:c" with suffix "Doc" gives
    // "cDoc", and a name without ':' keeps its whole text.
    int i = nodeName.indexOf(':');
    String tmp = (i > -1 ? nodeName.substring(i + 1) : nodeName);
    return new String(tmp + suffix);
  } // End makeDocName

  /**
   * Returns the systemNames of all password properties in props order. Changes currVals in place:
   * a stored non-empty value is decoded, but only when newVals does not supply that key.
   */
  static String[] processPasswordFields(IData[] props, IData newVals, IData currVals) throws Exception 
  {
    ArrayList passwdFlds = new ArrayList();
    String encodedPasswd;
    for (int i = 0; i < props.length; i++) {
      if (isPropPassword(props[i])) {
        String testStr = props[i].toString();              //prepos for Siebel Adapter
        boolean isSiebelSvc = false;      //prepos for Siebel Adapter
        // The check matches "Siebel" anywhere in the property's string form. For such a property,
        // a stored value equal to "password" is left undecoded.
        if (testStr.indexOf("Siebel") != -1)  //prepos for Siebel Adapter
          isSiebelSvc = true;            //prepos for Siebel Adapter
        String sysName = (String) IDataExt.get(props[i], "systemName");
        passwdFlds.add(sysName);
        // fill in the passwd field(s)
        if (currVals != null) {
          if (!IDataExt.hasKey(newVals, sysName)) {
            encodedPasswd = (String) IDataExt.get(currVals, sysName);
            if (encodedPasswd != null && encodedPasswd.length() > 0) {
              if (!isSiebelSvc || (isSiebelSvc && ! encodedPasswd.equals("password"))) {//prepos for Siebel Adapter
                int nodeVersion = ServerUtils.getDefaultConnectionNodeVersion();
                // Only node versions 1 and 2 are decoded; any other version leaves the stored
                // value as it is.
                if (nodeVersion == 1) {
                IDataExt.set(currVals,sysName,StringUtil.decString(encodedPasswd) );
                } else if (nodeVersion == 2) {
                  IDataExt.set(currVals,sysName,StringUtil.getFromPassman(encodedPasswd) );
                }
              } //prepos for Siebel Adapter
            }
          }
        }
      }
    }
    String[] passwdStrs = new String[passwdFlds.size()];
    for (int i = 0; i < passwdStrs.length; i++) {
      passwdStrs[i] = (String) passwdFlds.get(i);
    }
    return passwdStrs;
  } // End processPasswordFields



  // check the isRequired property for the current prop
  static boolean isPropRequired(IData prop) {
    // A missing "properties" record or a missing isRequired flag counts as not required.
    Boolean isRequired = null;
    IData propAttrs = (IData) IDataExt.get(prop,"properties");
    if ( propAttrs != null )
      isRequired = (Boolean) IDataExt.get(propAttrs,ExtendedUtils._IS_REQUIRED);
    // initialize return value properly
    return isRequired != null ? isRequired.booleanValue() : false;
  } // End isPropRequired


  // check the isPassword property for the current prop
  static boolean isPropPassword(IData prop) {
    // A missing "properties" record or a missing isPassword flag counts as not a password.
    Boolean isPassword = null;
    IData propAttrs = (IData) IDataExt.get(prop,"properties");
    if ( propAttrs != null )
      isPassword = (Boolean) IDataExt.get(propAttrs,ExtendedUtils._IS_PASSWORD);
    // initialize return value properly
    return isPassword != null ? isPassword.booleanValue() : false;
  } // End isPropPassword


  // check the dataType begins with the array "dimension" character
  static boolean isArrayType(String dataType) {
    // dataType must be non-null and non-empty: "" throws StringIndexOutOfBoundsException, and this
    // call is outside any catch in validatePropValues.
    return dataType.charAt(0) == '[';
  } // End isArrayType


  static void setFieldType(String sigFldName, int type,
                              NSRecord fieldTypeDef ) {

    // Need to do this outside of the loop so that JAVA wrapper type is
    // properly set for the final Object-descendent field.  If it is
    // left to AddHandler, it will not happen.

    int wrapperType = UNKNOWN;
    // Codes above 4 come from the wrapper range of fieldTypes. UNKNOWN (-1) is not above 4, so it
    // passes through and yields an untyped leaf path.
    if (type > 4)
    {
      wrapperType = (type-OFFSET);
      type = 3;
    }

    String path = nameToPath(sigFldName, type);
    NSField field = fieldTypeDef.findFromPath(path);

    if (field == null) {
      // we need to add a new field to the signature
      // this can occur IF the signature has not been initialized
      // in the NSService at all
      fieldTypeDef.mergePath(path, fieldTypeDef.getNamespace());
    }
    else {
      // merge the type to the existing field
      field.setType(type);
    }

    // After mergePath the local field is still null. This lookup by name is the only place the
    // wrapper type gets set.
    if (type == 3) {
      field = fieldTypeDef.getFieldByName(sigFldName);
      if (field != null)
        field.setJavaWrapperType(wrapperType);
    }
  } // End setFieldType


  // IData's are branches; everything else is a leaf, making some assumptions here
  static String nameToPath(String name, int type) {

    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(name, ".");

    // Every token except the last is written as a record, type 2. For example, "a.b[]" with type 1
    // gives getPath("a",2,0) followed by getPath("b",1,1). An empty name gives "".
    while (st.hasMoreTokens()) {

      String token = st.nextToken();
      String fieldName = getLabel(token);
      int dim = getDimension(token);

      if (st.hasMoreTokens()) {
        sb.append(WmPathInfo.getPath(fieldName, 2, dim));
      }
      else {

        // handle the leaf node
        if (type == UNKNOWN) {
          // set the leaf node to last token
          // and do not determine the type
          sb.append("/");
          sb.append(fieldName);
        }
        else {
          // set the leaf node to last token
          // and assign the type provided
          sb.append(WmPathInfo.getPath(fieldName, type, dim));
        }
      } // if nested more

    } // end while
    return sb.toString();
  }

  /**
  * Get the dimension of the target array if one exists
  */
  static int getDimension(String field) {
   int dim = 0;

   if (field != null) {

     // Match each '[' and determine the number of
     // levels that must be produced.
     String tmp = field;
     // Every '[' anywhere in the token is counted. For example, "x[][]" gives 2, and "x[0]" gives
     // 1.
     int pos = tmp.indexOf("[");

     while (pos > -1) {
       dim++;
       tmp = tmp.substring(pos + 1);
       pos = tmp.indexOf("[") ;
     }
   }
   return dim;
  }

  // reduce the field name to a single label
  //
  static String getLabel(String str){
    String label = str;
    // Only trailing "[]" pairs are stripped, so "x[][]" becomes "x" while "x[0]" stays as it is.
    while (label != null && label.endsWith("[]"))
      label = label.substring(0,label.length() - 2);
    return label;
  }

  // reduce a type string (ie. "java.lang.String[][]") to "java.lang.String"
  //
  static String baseTypeString(String typeName){
    // The name is cut at the first "[]", so every dimension is dropped at once.
    int pos = typeName.indexOf("[]");
    if (pos < 0) return typeName;
    try {
      return typeName.substring(0,pos);
    }
    catch (IndexOutOfBoundsException ex) {
      return typeName;
    }
  }

  // resolve the type code for a type name; 0 if unknown
  //
  static int getType(String typeName) {
    Integer type = null;

    if (typeName != null) {
      // Dimensions are ignored, so "java.lang.Integer[]" resolves to 106. A null name or a name
      // not in the table gives 0.
      type = (Integer)fieldTypes.get(ExtendedUtils.baseTypeString(typeName));
    }
    return (type != null ? type.intValue() : 0);
  }

  // convert a string value into a Boolean value
  // Evaluates to false if str is not one of (Yes,True,1,On)
  //
  static Boolean getBoolValue(String str){
    // The comparison ignores case. str must be non-null, and any other text, including "", gives
    // FALSE.
    return !(str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true")
      || str.equalsIgnoreCase("1") || str.equalsIgnoreCase("on")
      ) ? Boolean.FALSE : Boolean.TRUE;
  } //getBoolValue


  static class IDataReplacer implements IDataExt.Proc {
    IData _baseVals = null;

    IDataReplacer( IData baseVals ) {
      _baseVals = baseVals;
    }

    public void sub( String key, Object value ) {
      // Overwrites the key in the base record; mergePropValues relies on this to let new values
      // replace old ones.
      IDataExt.set(_baseVals,key,value);
    }
  } //IDataReplacer


  static class IDataAppender implements IDataExt.Proc {
    IData _baseVals = null;

    IDataAppender( IData baseVals ) {
      _baseVals = baseVals;
    }

    public void sub( String key, Object value ) {
      // Uses append rather than set on the base record.
      IDataExt.append(_baseVals,key,value);
    }
  } //IDataAppender

}  // End ExtendedUtils
