package com.wm.adk.metadata;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.util.ClassHelper;
import com.wm.pkg.art.util.DataTypeUtil;

import java.beans.PropertyDescriptor;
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
                : findProperty(target, property, (target == bean) ? stopClass : null);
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
            PropertyDescriptor pd = findProperty(target, names[i], (i == 0) ? stopClass : null);
            try {
                target = (pd == null) ? null : ClassHelper.getJavaBeanProperty(target, pd);
            } catch (DetailedException e) {
                return null;
            }
        }
        return target;
    }

    private static PropertyDescriptor findProperty(Object bean, String name, Class stopClass)
    {
        try {
            return (PropertyDescriptor) ClassHelper.getJavaBeanPropertyDescriptorsByName(bean, stopClass).get(name);
        } catch (DetailedException e) {
            return null; // not introspectable: no such property
        }
    }

    /** Converts a stored value to a property type. */
    private static Object convert(Object value, Class type)
        throws DetailedException
    {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type.isArray()) {
            String[] items = (value instanceof String[]) ? (String[]) value : toArray(toText(value));
            return DataTypeUtil.stringArrayToBasicDataTypeArray(items, type.getName());
        }
        String text = toText(value);
        return DataTypeUtil.stringToBasicDataType((type == String.class) ? text : text.trim(), type.getName());
    }

    /** A stored value as text: sequences joined by new lines. */
    private static String toText(Object value)
    {
        if (value == null || !value.getClass().isArray()) {
            return (value == null) ? null : value.toString();
        }
        try {
            return fromArray(DataTypeUtil.basicDataTypeArrayToStringArray(value));
        } catch (DetailedException e) {
            return value.toString(); // not an array of basic types
        }
    }
}
