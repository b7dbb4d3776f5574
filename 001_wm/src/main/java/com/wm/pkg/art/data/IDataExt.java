package com.wm.pkg.art.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.PrintStream;

/**
 * IData convenience class.  Makes life much easier when working with IData objects
 */
public class IDataExt {

    //defaults for display
    public static final int DEFAULT_MAX_CHARS = 75;

    //make sure theres always a default for display even if not set
    public static int maxChars = DEFAULT_MAX_CHARS;

    //data we're wrapping with the utility class
    private IData _idata;

    /**
     * Provide an IData object to wrap with utility methods
     *
     * @param idata
     */
    public IDataExt(IData idata) {

        // The IData is kept by reference, so every change made through this wrapper shows in the
        // caller's object. If it is null, the get calls return their default, while set and add
        // throw.
        _idata = idata;
    }

    /**
     * Create a new IData object and wrap it with this utility class
     */
    public IDataExt() {
        _idata = IDataFactory.create();
    }

    /**
     * convenience methods for iterating over IData objects
     *
     * @param proc
     */
    public void each(Proc proc) {
        each(_idata, null, proc);
    }

    /**
     * iterate over data restricted by condition
     *
     * @param cond
     * @param proc
     */
    public void each(Condition cond, Proc proc) {
        each(_idata, cond, proc);
    }

    /**
     * Convenience methods for getting data from IData objects
     *
     * @param seekKey
     * @return
     */
    public Object get(String seekKey) {
        return get(_idata, seekKey, null);
    }

    /**
     * get data from IData object
     *
     * @param seekKey
     * @param defValue
     * @return
     */
    public Object get(String seekKey, Object defValue) {
        return get(_idata, seekKey, defValue);
    }

    /**
     * Convenience methods for updating values in IData objects
     *
     * @param key
     * @param value
     */
    public void set(String key, Object value) {
        set(_idata, key, value);
    }

    /**
     * copy from one IData object to another
     *
     * @param to
     * @param key
     */
    public void copyTo(IData to, String key) {
        copy(_idata, to, key);
    }

    /**
     * copy from one IData object to another
     *
     * @param to
     * @param keys
     */
    public void copyTo(IData to, String[] keys) {
        copy(_idata, to, keys);
    }

    /**
     * copy from one IData object to another
     *
     * @param to
     * @param key
     */
    public void copyTo(IDataExt to, String key) {
        copy(_idata, to._idata, key);
    }

    /**
     * copy from one IData object to another
     *
     * @param to
     * @param keys
     */
    public void copyTo(IDataExt to, String[] keys) {
        copy(_idata, to._idata, keys);
    }

    /**
     * add an entry to IData object
     *
     * @param key
     * @param value
     */
    public void add(String key, Object value) {
        add(_idata, key, value);
    }

    /**
     * Check if key is present in IData object
     *
     * @param key
     * @return
     */
    public boolean hasKey(String key) {
        return hasKey(_idata, key);
    }

    /**
     * get value from IData object
     *
     * @param keys
     * @param defValue
     * @return
     */
    public Object get(String[] keys, Object defValue) {
        return get(_idata, keys, defValue);
    }

    /**
     * get value from IData object
     *
     * @param keys
     * @return
     */
    public Object get(String[] keys) {
        return get(_idata, keys, null);
    }

    /**
     * set value in IData object
     *
     * @param keys
     * @param value
     */
    public void set(String[] keys, Object value) {
        set(_idata, keys, value);
    }

    /**
     * add value to IData object
     *
     * @param keys
     * @param value
     */
    public void add(String[] keys, Object value) {
        add(_idata, keys, value);
    }

    /**
     * Convenience method to dump contents of IData object to the console
     */
    public void dump() {
        dump(_idata, 0, System.out);
    }

    /**
     * get number of entries in IData object
     *
     * @param idata
     * @return
     */
    public static int size(IData idata) {
        int sz = 0;

        //iterate over IData object
        IDataCursor cursor = idata.getCursor();

        // The count walks every entry, so it takes time linear in the number of entries.
        while (cursor.next()) {
            sz++;
        }

        cursor.destroy();
        return sz;
    }

    /**
     * iterate over IData object
     *
     * @param idata
     * @param proc
     */
    public static void each(IData idata, Proc proc) {
        each(idata, null, proc);
    }

    /**
     * iterate over IData object subject to conditions
     *
     * @param idata
     * @param cond
     * @param proc
     */
    public static void each(IData idata, Condition cond, Proc proc) {

        IDataCursor cursor = idata.getCursor();

        // cond is optional. proc must be non-null and is called once for each matching entry, in
        // cursor order.
        for (boolean iter = cursor.first(); iter; iter = cursor.next()) {

            String key = cursor.getKey();
            Object value = cursor.getValue();

            //doing a condition?
            if ((cond == null) || (cond.condition(key, value))) {
                proc.sub(key, value);
            }
        }
        cursor.destroy();
    }

    /**
     * iterate over IData object in reverse
     *
     * @param idata
     * @param proc
     */
    public static void reverseEach(IData idata, Proc proc) {
        reverseEach(idata, null, proc);
    }

    /**
     * iterate over IData object in reverse and apply conditions
     *
     * @param idata
     * @param cond
     * @param proc
     */
    public static void reverseEach(IData idata, Condition cond, Proc proc) {

        IDataCursor cursor = idata.getCursor();

        for (boolean iter = cursor.last(); iter; iter = cursor.previous()) {

            String key = cursor.getKey();
            Object value = cursor.getValue();

            if ((cond == null) || (cond.condition(key, value))) {
                proc.sub(key, value);
            }
        }
    }

    /**
     * check if a key is present in IData object
     *
     * @param idata
     * @param key
     * @return
     */
    public static boolean hasKey(IData idata, String key) {

        // A null IData has no keys, so copying from a null source does nothing.
        if (idata == null) {
            return false;
        }
        IDataCursor cursor = idata.getCursor();

        return cursor.first(key);
    }

    /**
     * get value from IData object for key
     *
     * @param idata
     * @param seekKey
     * @return
     */
    public static Object get(IData idata, String seekKey) {

        return get(idata, seekKey, null);
    }

    /**
     * get value from IData object for key and optional default value
     *
     * @param idata
     * @param seekKey
     * @param defValue - optional default value to use if nothing in IData object
     * @return
     */
    public static Object get(IData idata, String seekKey, Object defValue) {

        Object value = defValue;

        if (idata != null) {
            IDataCursor cursor = idata.getCursor();

            if (cursor.first(seekKey)) {
                value = cursor.getValue();
            }

            cursor.destroy();
        }

        return value;
    }

    /**
     * get value from IData object for key by class
     *
     * @param idata
     * @param className
     * @param seekKey
     * @return
     */
    public static Object get(IData idata, Class className, String seekKey) {
        return get(idata, className, seekKey, null);
    }

    /**
     * get value from IData object for key by class and optional default value
     *
     * @param idata
     * @param className
     * @param seekKey
     * @param defValue
     * @return
     */
    public static Object get(IData idata, Class className, String seekKey, Object defValue) {

        Object value = defValue;

        if (idata != null) {
            IDataCursor cursor = idata.getCursor();

            if (cursor.first(seekKey)) {
                value = cursor.getValue();
            }

            cursor.destroy();
        }

        //only return the value if it is assignable to the requested class
        if ((value != null) && (className.isAssignableFrom(value.getClass()))) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * update value in IData object for key
     *
     * @param idata
     * @param key
     * @param value
     */
    public static void set(IData idata, String key, Object value) {

        IDataCursor cursor = idata.getCursor();
        // Only the first entry with this key is replaced. Later duplicates, such as those made by
        // add, keep their values. A missing key is inserted rather than ignored.
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            cursor.insertBefore(key, value);
        }

        cursor.destroy();
    }

    /**
     * copy from one IData object to another
     *
     * @param from
     * @param to
     * @param key
     */
    public static void copy(IData from, IData to, String key) {

        // The hasKey check keeps an absent key from being created in the target. A present key
        // holding null is copied as null.
        if (hasKey(from, key)) {
            Object value = get(from, key);
            set(to, key, value);
        }
    }

    /**
     * copy from one IData object to another
     *
     * @param from
     * @param to
     * @param keys
     */
    public static void copy(IData from, IData to, String[] keys) {

        for (int i = 0; i < keys.length; i++) {
            copy(from, to, keys[i]);
        }
    }

    /**
     * remove value from IData object by key
     *
     * @param idata
     * @param key
     */
    public static void remove(IData idata, String key) {
        if (idata != null) {
            IDataCursor cursor = idata.getCursor();

            if (cursor.first(key)) {
                cursor.delete();
            }
            cursor.destroy();
        }
    }

    /**
     * add a key, value pair to IData object
     *
     * @param idata
     * @param key
     * @param value
     */
    public static void add(IData idata, String key, Object value) {
        // No lookup is done, so an existing key stays and a second entry with the same key is
        // added. get and set then only ever see the first one.
        IDataCursor cursor = idata.getCursor();
        cursor.insertBefore(key, value);
    }

    /**
     * prepend a key, value pair to IData object
     *
     * @param idata
     * @param key
     * @param value
     */
    public static void prepend(IData idata, String key, Object value) {

        IDataCursor cursor = idata.getCursor();
        cursor.first();
        cursor.insertBefore(key, value);
        cursor.destroy();
    }

    /**
     * append a key, value pair to IData object
     *
     * @param idata
     * @param key
     * @param value
     */
    public static void append(IData idata, String key, Object value) {

        IDataCursor cursor = idata.getCursor();
        cursor.last();
        cursor.insertAfter(key, value);
        cursor.destroy();
    }

    /**
     * get the value for the terminal key by walking nested IData objects with a set of keys.
     * Missing intermediate IData objects are created along the way.
     *
     * @param idata
     * @param keys- use of *, ! or [] to iterate over array of IData objects is  NOT supported
     * @return
     */
    public static Object get(IData idata, String[] keys) {
        return get(idata, keys, null);
    }

    /**
     * get value from IData object by multiple keys and optional default value.  Will automatically traverse IData object and return
     * value for terminal key.
     *
     * @param idata
     * @param keys
     * @param defValue
     * @return
     */
    public static Object get(IData idata, String[] keys, Object defValue) {

        //check the keys...
        checkKeys(keys);

        //base case-just a simple key
        if (keys.length == 1) {
            // Only the last key reaches the single-key get. A blocked intermediate step returns
            // defValue instead of throwing.
            return get(idata, keys[0], defValue);
        }
        //recurse
        else {

            //try and get a nested IData now keyed by the first key in the list
            IData data = getIDataValue(idata, keys[0]);
            if (data == null) {
                return defValue;
            }    //xlit out of the remaining keys and recurse

            // Each level copies the remaining keys, so {"a","b","c"} recurses with {"b","c"} and
            // then {"c"}.
            String[] otherKeys = new String[keys.length - 1];
            System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

            return get(data, otherKeys, defValue);
        }
    }

    /**
     * override value for a terminal key in an IData object
     *
     * @param idata
     * @param keys
     * @param value
     */
    public static void set(IData idata, String[] keys, Object value) {

        //check keys...
        checkKeys(keys);

        //base case-just a simple key
        if (keys.length == 1) {
            set(idata, keys[0], value);
        }      //recurse
        else {

            //try and get a nested IData now keyed by the first key in the list
            IData data = getIDataValue(idata, keys[0]);
            // When the path is blocked by a value that is not an IData, the set is dropped without
            // error.
            if (data != null) {
                //xlit out of the remaining keys and recurse
                String[] otherKeys = new String[keys.length - 1];
                System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

                set(data, otherKeys, value);
            }
        }
    }

    /**
     * add value for a terminal key in an IData object
     *
     * @param idata
     * @param keys
     * @param value
     */
    public static void add(IData idata, String[] keys, Object value) {

        //check the keys...
        checkKeys(keys);

        //base case-just a simple key
        if (keys.length == 1) {
            add(idata, keys[0], value);
        }      //recurse
        else {

            //try and get a nested IData now keyed by the first key in the list
            IData data = getIDataValue(idata, keys[0]);
            if (data != null) {
                //xlit out of the remaining keys and recurse
                String[] otherKeys = new String[keys.length - 1];
                System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

                add(data, otherKeys, value);
            }
        }
    }

    /**
     * remove first value from IData object
     *
     * @param idata
     * @return
     */
    public static Object pop(IData idata) {

        IDataCursor c = idata.getCursor();
        Object value = null;

        // Returns null both for an empty IData and for a first entry whose value is null. The
        // first entry is removed whatever its key.
        if (c.first()) {
            value = c.getValue();
            c.delete();
        }
        c.destroy();

        return value;
    }

    /**
     * dump IData object to the console
     *
     * @param data
     */
    public static void dump(IData data) {
        dump(data, 0, System.out);
    }

    /**
     * dump data
     *
     * @param data
     * @param level
     * @param ps
     */
    public static void dump(IData data, int level, PrintStream ps) {

        if (data == null) {
            return;
        }

        IDataCursor cursor = data.getCursor();
        for (boolean iter = cursor.first(); iter; iter = cursor.next()) {
            String key = cursor.getKey();
            Object val = cursor.getValue();

            indent(level, ps);
            ps.print(key + " => ");

            if (val == null) {
                ps.println(val);
            } else if (val instanceof IData) {
                ps.println();
                // Nested IData is indented one level deeper. Elements of an IData[] go two levels
                // deeper, under their indexed label, and a null element prints only that label.
                dump((IData) val, level + 1, ps);
            } else if (val instanceof IData[]) {
                ps.println();
                IData[] array = (IData[]) val;
                for (int i = 0; i < array.length; i++) {
                    indent(level + 1, ps);
                    ps.println(key + "[" + i + "]" + " => ");
                    dump(array[i], level + 2, ps);
                }
            } else if (val instanceof Object[]) {
                // IData[] is tested before this branch because an IData[] is also an Object[].
                // Swapping the two would print nested documents through toString instead of
                // recursing. String[] and other object arrays land here.
                ps.println();
                Object[] array = (Object[]) val;
                for (int i = 0; i < array.length; i++) {
                    indent(level + 1, ps);
                    ps.print(key + "[" + i + "]" + " => ");
                    if (array[i] == null) {
                        ps.println(array[i]);
                    } else {
                        dumpString(array[i], ps);
                    }
                }
            }
            //presume string
            else {
                dumpString(val, ps);
            }
        }
        cursor.destroy();
    }

    /**
     * Is IData object empty
     *
     * @param data
     * @return
     */
    public static boolean isEmpty(IData data) {

        // A null IData counts as empty.
        if (data == null) {
            return true;
        }

        IDataCursor cursor = data.getCursor();
        return !cursor.first();
    }

    /**
     * Convenience interface for conditional processing of IData in iteration
     */
    public interface Condition {
        boolean condition(final String key, final Object value);
    }

    /**
     * Convenience interface for action when conditional checking is processed in iterator
     *
     */
    public interface Proc {
        public void sub(final String key, final Object value);
    }

    //make sure keys are present and in the proper format
    protected static void checkKeys(String[] keys) {
        if (keys.length == 0) {
            throw new IllegalArgumentException("no keys provided");
        }
        // Only the first key is checked for null. Later keys are passed to the cursor unchecked.
        if (keys[0] == null) {
            throw new IllegalArgumentException("first key has null value");
        }
    }

    /**
     * get IData value from parent IData object
     *
     * @param idata
     * @param key
     * @return
     */
    protected static IData getIDataValue(IData idata, String key) {
        if (idata == null) return null;

        //used for recursions...try and get data element
        IData data = null;
        // A key holding null is handled like a missing key. A fresh IData is added under it with
        // add, which does not check for an existing entry. So the key-path get, set and add create
        // empty intermediate IData objects as a side effect, even when nothing is found.
        Object dataObj = get(idata, key, null);
        if (dataObj == null) {
            data = IDataFactory.create();
            add(idata, key, data);
        } else if (dataObj instanceof IData) {
            data = (IData) dataObj;
        }

        // Null here means idata was null or the key holds a value that is not an IData. Callers
        // treat that as the end of the path: get returns the default, and set or add do nothing.
        return data;
    }

    //indent by specified level
    protected static void indent(int level, PrintStream ps) {
        for (int i = 0; i < level; i++) {
            ps.print("  ");
        }
    }

    //show the first line, truncated to maxChars
    protected static void dumpString(Object val, PrintStream ps) {

        String str = val.toString();

        // The class is printed through Class.toString, as in "<class java.lang.String>".
        ps.print("<" + val.getClass() + "> (((");

        int eolPos = str.indexOf('\n');
        // maxChars is static and shared by every caller. A negative value makes tooLong true, and
        // the substring call then throws.
        boolean tooLong = (str.length() - maxChars) > 0;
        // If the text has a newline, only the part before it is shown, even when that part is
        // longer than maxChars. Otherwise the text is cut to maxChars. With maxChars 75, a
        // 100-char string shows 75 chars and "[25 add'l bytes]". "abc\ndef" shows "abc" and "[4
        // add'l bytes]", where the count includes the newline. The count comes from String.length,
        // so it is in chars.
        String chunk = ((eolPos == -1) ? (tooLong ? str.substring(0, maxChars) : str) : str.substring(0, eolPos));
        boolean snipped = tooLong || (eolPos != -1);

        ps.print((chunk + ")))"));

        if (snipped) {
            ps.print(" [" + (str.length() - chunk.length()) + " add'l bytes]");
        }
        ps.println();
    }
}
