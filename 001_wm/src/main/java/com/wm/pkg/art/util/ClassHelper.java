package com.wm.pkg.art.util;

import com.wm.adk.metadata.AdapterValues;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.error.DetailedException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * These are static reflection helpers that map between Java beans and IData. Every failure is
 * wrapped in a DetailedException from the AdapterRuntimeResourceBundle.
 */
public class ClassHelper
{

  /**
   * Create a new instance of the specified classname.
   *
   * @return New class instance
   * @exception com.wm.pkg.art.error.DetailedException
   * @see #newInstance(String, ClassLoader)
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static Object newInstance(String classname) throws DetailedException
  {
    return newInstance(classname, null);
  }

  /**
   * Create a new instance of the specified classname.
   * Some class cannot be found by automatic class loading and needs a class loader to be specified as parameter
   *
   * @return New class instance
   * @exception com.wm.pkg.art.error.DetailedException
   * @see #newInstance(String)
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static Object newInstance(String classname, ClassLoader loader) throws DetailedException
  {
    try
    {
      Class clazz = null;

      // Without a loader, ClassHelper's own defining loader resolves the name. With a loader, the
      // class is also initialized.
      if (loader == null)
        clazz = Class.forName(classname);
      else
        clazz = Class.forName(classname, true, loader);

      Class[] params = new Class[0];
      // Only a public no-argument constructor qualifies. A missing class, an abstract class, or an
      // exception from the constructor all surface as error 81 with the class name.
      Constructor constructor = clazz.getConstructor(params);
      Object[] args = new Object[0];

      return constructor.newInstance(args);
    }
    catch (Throwable t)
    {
      throw new DetailedException(114, 81, new String[]{ classname }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
    }
  }

  /**
   * Take the IData object supplied as properties, and map the data
   * contained within it to the bean it intends to alter.
   *
   * @param bean       Bean to set properties on
   * @param properties IData containing property names and values for the bean
   * @exception com.wm.pkg.art.error.DetailedException
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static void setDataNodeProperties(Object bean, IData properties) throws DetailedException
  {
    try
    {
      AdapterValues av = new AdapterValues();
      av.loadFromIData(properties);
      av.setProperties(bean, null, false);
    }
    catch (Exception ex)
    {
      throw new DetailedException(114, 72, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, ex);
    }
  }

  /**
   * Sets the property of the specified bean based on the supplied propertyName.
   * If the propertyName doesn't match a property of the bean, an exception will be thrown.
   *
   * @param bean         Bean to set the property on
   * @param propertyName Name of the property to set
   * @param value        Value of the property to set
   * @exception com.wm.pkg.art.error.DetailedException
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static void setJavaBeanProperty(Object bean, String propertyName, Object value) throws DetailedException
  {
    BeanInfo beanInfo = null;
    PropertyDescriptor[] descriptorList = null;

    /**
     * Ok, do the introspection
     */
    try
    {
      // IGNORE_ALL_BEANINFO skips explicit BeanInfo classes, so properties come from reflection
      // only. This also includes the read-only "class" property from Object.
      beanInfo = Introspector.getBeanInfo(bean.getClass(), Introspector.IGNORE_ALL_BEANINFO);
      descriptorList = beanInfo.getPropertyDescriptors();
    }
    catch (Throwable t)
    {
      throw new DetailedException(114, 73, new String[]{ (propertyName == null) ? "???" : propertyName, (value == null) ? "<null>" : value.toString(), bean.getClass().getName() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
    }

    /**
     * Now find the one they want to alter
     */
    int i = 0;
    boolean found = false;
    // This is a linear, case-sensitive search that stops at the first match. A null propertyName
    // never matches, so it ends in error 74.
    while (!found && (i < descriptorList.length))
    {
      if (descriptorList[i].getName().equals(propertyName))
      {
        found = true;
      }
      else
        i++;
    }

    /**
     * Have we found the one they're looking for?
     */
    if (found == false)
    {
      throw new DetailedException(114, 74, new String[]{ (propertyName == null) ? "???" : propertyName, bean.getClass().getName() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
    }

    /**
     * Set the property through its descriptor
     */
    setJavaBeanProperty(bean, descriptorList[i], value);
  }

  /**
   * Returns a Hashtable which maps the name of a property (as a String),
   * to its descriptor (as a PropertyDescriptor).
   *
   * @param bean Bean to introspect
   * @exception com.wm.pkg.art.error.DetailedException
   * @see java.beans.PropertyDescriptor
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static Hashtable getJavaBeanPropertyDescriptorsByName(Object bean) throws DetailedException
  {
    return getJavaBeanPropertyDescriptorsByName(bean, null);
  }

  /**
   * Returns a Hashtable which maps the name of a property (as a String),
   * to its descriptor (as a PropertyDescriptor).
   *
   * @param bean Bean to introspect
   * @param stopClass Class to stop introspecting on.
   * @exception com.wm.pkg.art.error.DetailedException
   * @see java.beans.PropertyDescriptor
   * @see com.wm.pkg.art.error.DetailedException
   */
  public static Hashtable getJavaBeanPropertyDescriptorsByName(Object bean, Class stopClass) throws DetailedException
  {
    PropertyDescriptor[] descriptorList = null;

    /**
     * Ok, do the introspection
     */
    try
    {
        BeanInfo info = null;
        // Without a stop class, explicit BeanInfo is ignored and Object's "class" is included.
        // With a stop class, BeanInfo classes are honoured and properties of stopClass and its
        // ancestors are excluded. stopClass must be a superclass of the bean's class, or
        // introspection fails with error 75.
        if (stopClass == null)
            info = Introspector.getBeanInfo(bean.getClass(), Introspector.IGNORE_ALL_BEANINFO);
        else
            info = Introspector.getBeanInfo(bean.getClass(), stopClass);
        
      descriptorList = info.getPropertyDescriptors();
    }
    catch (Throwable t)
    {
      throw new DetailedException(114, 75, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
    }

    /**
     * Enter all the properties into the Hashtable for easy access later
     */
    Hashtable h = new Hashtable(descriptorList.length);
    // Descriptor names are unique within one BeanInfo, so no entry is overwritten.
    for (int i = 0; i < descriptorList.length; i++)
    {
      h.put(descriptorList[i].getName(), descriptorList[i]);
    }

    return h;
  }


  /**
   * Set the actual property call.
   */
  public static void setJavaBeanProperty(Object bean, PropertyDescriptor descriptor, Object value) throws DetailedException
  {
    PropertyDescriptor pd = descriptor;
    // Read-only properties, such as "class", have no write method and are rejected with error 76.
    Method writeMethod = pd.getWriteMethod();

    /**
     * Is it writeable?
     */
    if (writeMethod == null)
    {
      throw new DetailedException(114, 76, new String[]{ pd.getName(), value.toString() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
    }

    /**
     * Set up to do the set
     */
    Object params[] = new Object[1];
    params[0] = value;
    String typeName = pd.getPropertyType().getName();

    try
    {

        // Only "int" and "[I" properties are converted from strings. For every other primitive
        // type the String or String[] is passed to the setter unchanged.
        if(value instanceof String && isPrimitiveType(pd.getPropertyType()) ) 
        {
            String valueString = (String)value;
            
            if (typeName.equals("int"))
            {
                // A non-numeric string throws NumberFormatException, which the Throwable catch
                // reports as error 77.
                params[0] = new Integer(valueString);
            }
            
        }else if(value instanceof String[] && isPrimitiveType(pd.getPropertyType()))
        {
            String[] stringArray = (String[])value;
            
            if (typeName.equals("[I"))
            {
                int[] intArray = new int[stringArray.length];
                for(int i = 0; i < stringArray.length ; i++)
                {
                    // For example, {"3","-1"} becomes int[]{3,-1}. One bad element fails the whole
                    // set, and the setter is not called.
                    intArray[i] = Integer.parseInt(stringArray[i]);
                }
                params[0] = intArray;
            }
            
        }
        
      /**
       * Do the set
       */
      writeMethod.invoke(bean, params);
    }
    catch (InvocationTargetException t)
    {
      // The reflective wrapper's own stack trace only shows the invoke call, so the setter's real
      // stack trace is attached as detail.
      IData invocationTargetExceptionDetail = null;
      if (t instanceof InvocationTargetException)
      {
        InvocationTargetException e = (InvocationTargetException) t;
        IData detail = IDataFactory.create(
            new Object[][]{
              {"TargetExceptionStackTrace", DetailedException.getStackTrace(e.getTargetException())}
            });
        invocationTargetExceptionDetail = detail;
      }
      throw new DetailedException(114, 77, new String[]{ typeName, pd.getName(), params[0].getClass().getName(), value.toString() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", invocationTargetExceptionDetail, t);
    }
    catch (Throwable t)
    {
      throw new DetailedException(114, 77, new String[]{ typeName, pd.getName(), params[0].getClass().getName(), value.toString() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
    }
  }

  /**
   * Uses Introspection to create an IData node of all the readable properties of the passed in bean.
   *
   * @param bean Bean to introspect on
   * @return IData list of properties which have been read
   */
    public static IData javaBeanPropertiesToData(Object bean) throws DetailedException
    {
        return javaBeanPropertiesToData(bean, null);
    }
    
    /**
     * Uses Introspection to create an IData node of all the readable properties of the passed in bean.
     *
     * @param bean Bean to introspect on
     * @return IData list of properties which have been read
     */
    public static IData javaBeanPropertiesToData(Object bean, Class stopClass) throws DetailedException
    {
        IDataCursor cursor = null;
        try {
            IData returnMe = IDataFactory.create();
            cursor = returnMe.getCursor();
            
            BeanInfo info = null;
            if (stopClass == null)
                info = Introspector.getBeanInfo(bean.getClass(), getJavaBeanStopClass());
            else
                info = Introspector.getBeanInfo(bean.getClass(), stopClass);
          
            
            PropertyDescriptor[] descriptorList = info.getPropertyDescriptors();
            for (int i = 0; i < descriptorList.length; i++)
            {
                // Write-only properties come back as null. They are still inserted under their
                // name with a null value.
                Object propertyValue = getJavaBeanProperty(bean, descriptorList[i]);
                
                if ( propertyValue != null && isPrimitiveType(descriptorList[i].getPropertyType()) ) {
                    
                    // Element-wise conversion, e.g. int[]{1,2} becomes {"1","2"}. Null elements
                    // become "", which can occur only in default-package object arrays, since
                    // primitive elements are boxed and never null.
                    if ( descriptorList[i].getPropertyType().isArray() ) {
                        String[] stringArray = new String[Array.getLength(propertyValue)];
                        for ( int j = 0; j < stringArray.length; j++ ) {
                            Object value = Array.get(propertyValue, j);
                            if ( value != null )
                                stringArray[j] = value.toString();
                            else stringArray[j] = "";
                        }
                        
                        propertyValue = stringArray;
                    }
                    else propertyValue = propertyValue.toString();
                }
                
                cursor.insertAfter(descriptorList[i].getName(), propertyValue);
            }
            
            return returnMe;
        }
        catch ( DetailedException e ) {
            throw e;
        }
        catch (Throwable t)
        {
            throw new DetailedException(114, 78, new String[]{ bean.toString() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
        }
        finally
        {
            cursor.destroy();
        }
    }
    
    public static Object getJavaBeanProperty(Object bean, PropertyDescriptor descriptor) throws DetailedException
    {
        try
        {
            Method readMethod = descriptor.getReadMethod();
            
            /**
             * Is it readable?
             */
            if (readMethod == null)
            {
                return null;
            }
            
            // Getters are invoked with no arguments. A getter that throws is reported as error 82.
            return readMethod.invoke(bean, (Object[]) new Object[0]);
        }
        catch (Throwable t)
        {
            IData invocationTargetExceptionDetail = null;
            if (t instanceof InvocationTargetException)
            {
                InvocationTargetException e = (InvocationTargetException) t;
                IData detail = IDataFactory.create(
                    new Object[][]{
                    {"TargetExceptionStackTrace", DetailedException.getStackTrace(e.getTargetException())}
                });
                invocationTargetExceptionDetail = detail;
            }
            throw new DetailedException(114, 82, new String[]{ descriptor.getName(), bean.getClass().getName() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", invocationTargetExceptionDetail, t);
        }
    }


    /**
     * This is the default stop class for javaBeanPropertiesToData when none is given.
     */
    public static Class getJavaBeanStopClass()
    {
        return Object.class;
    }
    
    public static boolean isPrimitiveType(Class clazz) {
        // Any class name without a dot counts as primitive. This covers int, boolean, primitive
        // arrays such as "[I", and classes in the default package. Object arrays like
        // "[Ljava.lang.String;" contain a dot and are excluded.
        return clazz.getName().indexOf(".") == -1;
    }
    
}
