package com.wm.adk.metadata;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AdapterParameters
{
  private Hashtable _properties;
  private Vector _propertyNames;
  
  private int _nextGroupEntry;

  // properties to be ignored when examining JavaBeans
  private static final String[] IGNORE = { "adapterMetaData",
      "logWriter", "class" };

  public AdapterParameters()
  {
    _properties = new Hashtable(32);
    _propertyNames = new Vector();
  }

  public void addParameter(AdapterFeatureDescriptor parm)
  {
    _propertyNames.addElement(parm.getName());
    _properties.put(parm.getName(), parm);
  }

  /**
   * Discovers a collection of parameters using introspection
   * 
   * @param theObject object that provides a collection of properties
   * @param stopClass end of the introspection loop 
   */
  public void discoverParameters(Object theObject, Class stopClass)
  throws AdapterException
  {
    Hashtable rawProperties = new Hashtable(32);
    try
    {
      BeanInfo beanInfo = null;

      if (stopClass == null)
      {
        beanInfo = Introspector.getBeanInfo(theObject.getClass(),
          Introspector.IGNORE_ALL_BEANINFO);
      }
      else
      {
        beanInfo = Introspector.getBeanInfo(theObject.getClass(),
          stopClass);
      }      PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
      
      for (int i = 0; i < descriptors.length; i++)
      {
        if ((descriptors[i] != null) && 
            (isPropertyUsable(descriptors[i], true)))
        {
          try {
              addProperty(rawProperties, descriptors[i], theObject);
          } catch (IllegalAccessException iae) {
              throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR,
                                         "114.543", 
                                         new String[] { descriptors[i].getName() },
                                         null,
                                         iae);                    
          } catch (InvocationTargetException ite) {
              throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR,
                                         "114.543", 
                                         new String[] { descriptors[i].getName() },
                                         null,
                                         ite);              
          }
        }
      }

      Enumeration e = rawProperties.elements();
      while (e.hasMoreElements())
      {
        AdapterFeatureDescriptor fd = (AdapterFeatureDescriptor)e.nextElement();  
        introspect(fd);
      }
    }
    catch (Throwable t)
    {
      throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR,
                                 "114.560",
                                 null,
                                 null,
                                 t);              
    }
  }
  
  void addProperty(Hashtable properties, PropertyDescriptor pd, Object theObject) 
      throws IllegalAccessException, InvocationTargetException 
  {
      String name = pd.getName();
      AdapterFeatureDescriptor old = (AdapterFeatureDescriptor)properties.get(name);
      if (old == null) {
          old = new AdapterFeatureDescriptor(pd);
          properties.put(pd.getName(), old);
      } else {
          String opd = old.getType();
          String npd = pd.getPropertyType().getName();
          if (opd != null && npd != null) {
              if (!opd.equals(npd)) {
                  old = new AdapterFeatureDescriptor(pd);
                  properties.put(name, old);
              }
          }
      }
      if (pd.getWriteMethod() != null) {
          // A property with a write method is not read-only, even if a
          // descriptor of the same name seen earlier had no write method.
          old.setReadOnly(false);
      }
      if (pd.getReadMethod() != null) {
          old.setDefaultObject(pd.getReadMethod().invoke(theObject));
      }      
  }

  public boolean isProperty(String name)
  {
    return _properties.containsKey(name);
  }

  public AdapterFeatureDescriptor getAdapterParameter(String name)
  {
    return (AdapterFeatureDescriptor)_properties.get(name);
  }

  public AdapterFeatureDescriptor getInputNamesParameter()
  {
    return null;
  }

  public AdapterFeatureDescriptor getInputTypesParameter()
  {
    return null;
  }

  public AdapterFeatureDescriptor getOutputNamesParameter()
  {
    return null;
  }

  public AdapterFeatureDescriptor getOutputTypesParameter()
  {
    return null;
  }

  public String[] getParameterNames()
  {
    String[] names = new String[_propertyNames.size()];
    _propertyNames.copyInto(names);
    return names;
  }

  public Hashtable getPropertiesTbl()
  {
	  if(_properties != null) {return _properties;}
	  else return null;
  }

  public static void saveIntoPipeline(Object adapterParams, IData pipeline)
  {
    IDataCursor cursor = pipeline.getCursor();

    Hashtable fieldMaps = new Hashtable(32);

    // Add all the field entries from the adapterMetaData object
    String[] parameterNames = ((AdapterParameters)adapterParams).getParameterNames();    
    Hashtable htbl = ((AdapterParameters)adapterParams).getPropertiesTbl();
    cursor.last();

    IData[] paramsPipeline = new IData[parameterNames.length];
    for (int i = 0; i < parameterNames.length; i++)
    {
      String name = parameterNames[i];
      AdapterFeatureDescriptor afd = (AdapterFeatureDescriptor)htbl.get(name);
      paramsPipeline[i] = IDataFactory.create();
      IDataUtil.copy(afd.saveAsIData(), paramsPipeline[i]);
      // Record the field map of this parameter
      String value = afd.getFieldMap();
      if (value != null)
      {
        fieldMaps.put(value, Boolean.TRUE);
      }

    }
    cursor.insertAfter("parameters", paramsPipeline);
    cursor.last();

    // Add the field maps
    IData[] fmPipeline = new IData[fieldMaps.size()];
    int j = 0;
    for (Enumeration e = fieldMaps.keys(); e.hasMoreElements(); )
    {
      String mapName = (String)e.nextElement();
      fmPipeline[j] = IDataFactory.create();
      IDataCursor fmCursor = fmPipeline[j].getCursor();
      fmCursor.insertAfter("mapName", mapName);

      // Determine if this is a constant map.  variable maps are indicated
      // by adding a "+" at the end of the field map name.
      Boolean isVariable = new Boolean(mapName.endsWith("+"));

      fmCursor.insertAfter("isVariable", isVariable);
      if (isVariable.booleanValue())
      {
        // If this is a variable field map indicator, trim the '+' from
        // the map name
        mapName = mapName.substring(0, mapName.length() - 1);
      }
      AdapterFeatureDescriptor afd = (AdapterFeatureDescriptor)htbl.get(mapName);
      fmCursor.insertAfter("disableAppendAll", 
        new Boolean(afd.getDisableAppendAll()));
      fmCursor.destroy();

      j++;
    }
    cursor.insertAfter("indexMaps", fmPipeline);

    cursor.destroy(); // free memory
  }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	AdapterFeatureDescriptor d;
	String name;
	
	for (int p = 0; p < _propertyNames.size(); p++) {
	    buf.append("\n");
	    name = (String)_propertyNames.elementAt(p);
	    d = getAdapterParameter(name);
	    buf.append(d.toString());
	}
	return buf.toString();
    }
    
    public void setPosition(String parameter) throws AdapterException {
	_propertyNames.removeElement(parameter);
	_propertyNames.insertElementAt(parameter, _nextGroupEntry++);
    }

    protected void loadData(AdapterValues p) {
	String name;
	AdapterFeatureDescriptor d;

	for (int n = 0; n < _propertyNames.size(); n++) {
	    name = (String)_propertyNames.elementAt(n);
	    
	    if (p.isProperty(name)) {
		d = getAdapterParameter(name);
		d.setDefaultValue(p.getProperty(name));
	    }
	}
    }
    
    protected Vector getPropertyKeys() {
	return _propertyNames;
    }

    
    private boolean isPropertyUsable(PropertyDescriptor prop, 
        boolean includeReadOnlyAndHidden) 
    {
      if ((includeReadOnlyAndHidden) || (!prop.isHidden()))
      {
          String name = prop.getName();
          for (int i = 0; i < IGNORE.length; i++)
          {
              if (name.equals(IGNORE[i])) return false;
          }
          // use only simple (non-indexed) properties for now
          if (prop instanceof IndexedPropertyDescriptor) return false;
  
          if (prop.getWriteMethod() == null && !includeReadOnlyAndHidden) return false;
          if (prop.getPropertyType() == null) return false;
  
          return true;          
      } else {
          return false;
      }
    }

  /**
   * Converts primitive arrays to true strings.
   * 
   * @param type      name of array type
   * @param values    array values
   * @return          array values as strings
   */
  private String[] sequenceToStrings(String type, Object values)
  {
      String[] results = null;
      if (type.equals("[I"))
      {
          int[] v = (int[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[Z"))
      {
          boolean[] v = (boolean[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[C"))
      {
          char[] v = (char[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[F"))
      {
          float[] v = (float[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[D"))
      {
          double[] v = (double[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[S"))
      {
          short[] v = (short[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[B"))
      {
          byte[] v = (byte[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[J"))
      {
          long[] v = (long[])values;
          results = new String[v.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = String.valueOf(v[i]);
          }
      }
      else if (type.equals("[Ljava.lang.String;"))
      {
          results = (String[])values;
      }
      else
      {
          // there isn't a primitive type - a cast is necessary
          Object[] valueSeq = (Object[])values;
          results = new String[valueSeq.length];
          for (int i = 0; i < results.length; i++)
          {
              results[i] = valueSeq[i].toString();
          }
      }
      
      return results;
  }

  /**
   * Introspects a property
   * 
   * @param prop property to register or expand
   * @throws AdapterException if a nested value cannot be introspected
   */
  private void introspect(AdapterFeatureDescriptor prop)
      throws AdapterException
  {
    Object defaultValue = prop.getDefaultValue();
    AdapterParameters subParms = null;
    
    // create an AdapterParameters object for a Tuple and add those parms to
    // this list instead of the Tuple
    String type = prop.getType();
    
    // get the initial value of the property; may be null
    Object value = prop.getDefaultObject();
    
    if (value != null)
    {
      // if the type of the property is a primitive, we should not try to
      // recursively introspect the value of the field.  if the value is
      // an aggregate type, create a new AdapterParameters object and
      // recursively introspect
      if ((!(value instanceof Object)) || (prop.isPrimitive()) ||
        (type.equals("java.lang.String")) || (type.equals("[Ljava.lang.String;")))
      {
        defaultValue = value;
      }
      else
      {
        // interrogate all the subfields
        subParms = new AdapterParameters();
        subParms.discoverParameters(value, null);
      }
    }
    
    if (subParms == null)
    {
      // not a nested object.  register the property
      if (defaultValue != null)
      {
        if (type.indexOf('[') != -1)
        {
          prop.setDefaultValue(AdapterValues.fromArray(
            sequenceToStrings(type, defaultValue)));
        }
        else
        {
          prop.setDefaultValue(defaultValue.toString());
        }
      }
      
      addParameter(prop);
    }
    else
    {
      // Add the recursively discovered parameters to the list of properties
      Vector names = subParms.getPropertyKeys();
      for (int n = 0; n < names.size(); n++)
      {
        // Prepend the name of the tuple to the sub element name.
        String name = (String)names.elementAt(n);
        AdapterFeatureDescriptor parm = subParms.getAdapterParameter(name);
        String longName = prop.getName() + "." + name;
        parm.setName(longName);
        addParameter(parm);
      }
    }
  }
}
