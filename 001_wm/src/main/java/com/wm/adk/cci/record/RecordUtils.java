package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/**
 * Helpers shared by <code>WmRecord</code> and its <code>java.util</code>
 * views.
 */
public class RecordUtils
{
    /**
     * Returns the value as it is surfaced by a record: a nested
     * <code>IData</code> is wrapped in a <code>WmRecord</code> (over the
     * same data, no copy); any other value is returned unchanged.
     *
     * @param value A value stored in an <code>IData</code>.
     * @return The value as seen through a record.
     */
    public static Object valueToRecord(Object value)
    {
        if ((value instanceof IData) && !(value instanceof WmRecord)) {
            return new WmRecord(null, null, (IData) value);
        }
        return value;
    }

    /**
     * Tells whether an entry reachable through the cursor holds the
     * given value (a record given as value matches its data).
     *
     * @param cursor A cursor over the record's data; may be null.
     * @param value The value to look for; may be null.
     * @return <code>true</code> if one of the entries holds the value.
     */
    public static boolean recordContainsValue(IDataCursor cursor, Object value)
    {
        if (cursor == null) {
            return false;
        }
        if (cursor.first()) {
            do {
                if (valueEquals(value, cursor.getValue())) {
                    return true;
                }
            } while (cursor.next());
        }
        return false;
    }

    /**
     * Compares a value with a stored value, the stored one also as it is
     * surfaced by a record.
     */
    static boolean valueEquals(Object value, Object stored)
    {
        if (value == null) {
            return stored == null;
        }
        if (stored == null) {
            return false;
        }
        return value.equals(stored) || value.equals(valueToRecord(stored));
    }
}
