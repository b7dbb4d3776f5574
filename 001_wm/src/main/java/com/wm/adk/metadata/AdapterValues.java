package com.wm.adk.metadata;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of template properties by name (nested properties as "tuple.property"),
 * e.g. the properties stored in a node, and the way to set them on a JavaBean.
 * Sequences are kept as one string, the elements joined by new lines
 * ({@link #fromArray(String[])}, {@link #toArray(String)}).
 */
public class AdapterValues
{
    /** Values by name, in the order they were loaded. */
    private final Map _values = new LinkedHashMap();

    public AdapterValues()
    {
    }

    /**
     * Loads every entry of the data as a property value (a later entry with
     * the same key replaces an earlier one).
     *
     * @param data property values by name; null loads nothing
     */
    public void loadFromIData(IData data)
    {
        if (data == null) {
            return;
        }
        IDataCursor c = data.getCursor();
        if (c.first()) {
            do {
                String key = c.getKey();
                if (key != null) {
                    _values.put(key, c.getValue());
                }
            } while (c.next());
        }
        c.destroy();
    }

    /**
     * @param name a property name
     * @return true if a value was loaded for it
     */
    public boolean isProperty(String name)
    {
        return _values.containsKey(name);
    }

    /**
     * @param name a property name
     * @return its value as a string (sequences joined by new lines), or null
     */
    public String getProperty(String name)
    {
        return toText(_values.get(name));
    }

    /**
     * Sets the loaded values on the bean's writable properties, converting
     * strings to the property types (primitives, their wrappers, String and
     * arrays of these). A name "a.b" sets property b of the bean held by
     * property a.
     *
     * @param bean the bean
     * @param stopClass properties of this class and its superclasses are left
     *        alone; null to use all properties
     * @param strict true: a name that is not a writable property is an error;
     *        false: such names are skipped
     * @throws AdapterException 114.541 (strict) no writable property of that name,
     *         114.542 the value could not be set
     */
    public void setProperties(Object bean, Class stopClass, boolean strict)
        throws AdapterException
    {
        for (Iterator it = _values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            Object target = bean;
            String property = name;
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                target = nestedBean(bean, name.substring(0, dot), stopClass);
                property = name.substring(dot + 1);
            }
            PropertyDescriptor pd = (target == null) ? null
                : findProperty(target.getClass(), property, (target == bean) ? stopClass : null);
            if (pd == null || pd.getWriteMethod() == null) {
                if (strict) {
                    throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.541",
                        new String[] { bean.getClass().getName(), name }, null, null);
                }
                continue;
            }
            Object value = e.getValue();
            Class type = pd.getPropertyType();
            if ("".equals(value) && type != String.class && !type.isArray()) {
                value = null; // an empty entry leaves a primitive as it is, clears an object
            }
            if (value == null && type.isPrimitive()) {
                continue;
            }
            try {
                pd.getWriteMethod().invoke(target, new Object[] { convert(value, type) });
            } catch (Throwable t) {
                throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.542",
                    new String[] { bean.getClass().getName(), name }, null, t);
            }
        }
    }

    /**
     * @param values a sequence; may be null
     * @return the elements joined by new lines, or null
     */
    public static String fromArray(String[] values)
    {
        if (values == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append('\n');
            }
            if (values[i] != null) {
                buf.append(values[i]);
            }
        }
        return buf.toString();
    }

    /**
     * @param value elements joined by new lines; may be null
     * @return the elements (none for an empty string), or null
     */
    public static String[] toArray(String value)
    {
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return new String[0];
        }
        return value.split("\n", -1);
    }

    /** The bean held by a (possibly dotted) property path, or null. */
    private static Object nestedBean(Object bean, String path, Class stopClass)
    {
        Object target = bean;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length && target != null; i++) {
            PropertyDescriptor pd = findProperty(target.getClass(), names[i], (i == 0) ? stopClass : null);
            Method read = (pd == null) ? null : pd.getReadMethod();
            if (read == null) {
                return null;
            }
            try {
                target = read.invoke(target, new Object[0]);
            } catch (Throwable t) {
                return null;
            }
        }
        return target;
    }

    private static PropertyDescriptor findProperty(Class beanClass, String name, Class stopClass)
    {
        try {
            BeanInfo info = (stopClass != null && stopClass.isAssignableFrom(beanClass) && stopClass != beanClass)
                ? Introspector.getBeanInfo(beanClass, stopClass)
                : Introspector.getBeanInfo(beanClass, Introspector.IGNORE_ALL_BEANINFO);
            PropertyDescriptor[] pds = info.getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getName().equals(name) && !(pds[i] instanceof IndexedPropertyDescriptor)) {
                    return pds[i];
                }
            }
        } catch (Exception e) {
            // not introspectable: no such property
        }
        return null;
    }

    /** Converts a stored value to a property type. */
    private static Object convert(Object value, Class type)
    {
        if (value == null) {
            return null;
        }
        Class boxed = boxed(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        if (type.isArray()) {
            Class element = type.getComponentType();
            String[] items = (value instanceof String[]) ? (String[]) value : toArray(toText(value));
            Object array = Array.newInstance(element, items.length);
            for (int i = 0; i < items.length; i++) {
                Object item = convert(items[i], element);
                if (item != null || !element.isPrimitive()) {
                    Array.set(array, i, item);
                }
            }
            return array;
        }
        String text = toText(value);
        if (boxed == String.class) {
            return text;
        }
        text = text.trim();
        if (boxed == Integer.class) return Integer.valueOf(text);
        if (boxed == Long.class) return Long.valueOf(text);
        if (boxed == Short.class) return Short.valueOf(text);
        if (boxed == Byte.class) return Byte.valueOf(text);
        if (boxed == Double.class) return Double.valueOf(text);
        if (boxed == Float.class) return Float.valueOf(text);
        if (boxed == Boolean.class) return Boolean.valueOf(text);
        if (boxed == Character.class && text.length() == 1) return Character.valueOf(text.charAt(0));
        throw new IllegalArgumentException("cannot convert " + value.getClass().getName()
                                           + " to " + type.getName());
    }

    private static Class boxed(Class type)
    {
        if (!type.isPrimitive()) return type;
        if (type == Integer.TYPE) return Integer.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Byte.TYPE) return Byte.class;
        if (type == Double.TYPE) return Double.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Character.TYPE) return Character.class;
        return type;
    }

    /** A stored value as text: sequences joined by new lines. */
    private static String toText(Object value)
    {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            String[] items = new String[n];
            for (int i = 0; i < n; i++) {
                Object item = Array.get(value, i);
                items[i] = (item == null) ? null : item.toString();
            }
            return fromArray(items);
        }
        return value.toString();
    }
}
