package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ConcurrentModificationException;
import java.util.Map;

/**
 * One key/value entry of an <code>IData</code>, as seen through a record.
 * <code>setValue</code> writes through to the <code>IData</code>.
 */
public class RecordEntry
    implements Map.Entry
{
    /** The data the entry belongs to. */
    private IData data;

    /** The position of the entry in the data. */
    private int index;

    private String key;

    private Object value;

    RecordEntry(IData data, int index, String key, Object value)
    {
        this.data = data;
        this.index = index;
        this.key = key;
        this.value = value;
    }

    /**
     * @return The entry's key (a <code>String</code>).
     */
    public Object getKey()
    {
        return key;
    }

    /**
     * @return The entry's value; a nested <code>IData</code> is returned
     *         as a <code>WmRecord</code>.
     */
    public Object getValue()
    {
        return RecordUtils.valueToRecord(value);
    }

    /**
     * Replaces the entry's value in the underlying <code>IData</code>.
     *
     * @param newValue The new value.
     * @return The previous value.
     */
    public Object setValue(Object newValue)
    {
        IDataCursor c = data.getCursor();
        try {
            boolean found = c.first();
            for (int i = 0; found && i < index; i++) {
                found = c.next();
            }
            if (!found || !sameKey(key, c.getKey())) {
                throw new ConcurrentModificationException(String.valueOf(key));
            }
            Object old = RecordUtils.valueToRecord(value);
            c.setValue(newValue);
            value = newValue;
            return old;
        } finally {
            c.destroy();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry e = (Map.Entry) o;
        Object v = getValue();
        return sameKey(key, e.getKey())
            && (v == null ? e.getValue() == null : v.equals(e.getValue()));
    }

    public int hashCode()
    {
        Object v = getValue();
        return (key == null ? 0 : key.hashCode()) ^ (v == null ? 0 : v.hashCode());
    }

    private static boolean sameKey(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
