// Stand-in for the webMethods Integration Server API: static helpers over IData cursors.
package com.wm.data;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Cursor helpers. They work only through cursors, so they serve any IData implementation.
 * Keyed getters read the first entry with the key; the one-argument forms read the entry at
 * the cursor's position. Numbers and booleans read back through getString in their String form.
 */
public class IDataUtil
{
	public IDataUtil()
	{
	}

	public static Object get(IDataCursor c, String key)
	{
		if (c == null) return null;
		return c.first(key) ? c.getValue() : null;
	}

	public static String getString(IDataCursor c)
	{
		return c == null ? null : asString(c.getValue());
	}

	public static String getString(IDataCursor c, String key)
	{
		return asString(get(c, key));
	}

	public static String[] getStringArray(IDataCursor c)
	{
		if (c == null) return null;
		Object v = c.getValue();
		return v instanceof String[] ? (String[]) v : null;
	}

	public static String[] getStringArray(IDataCursor c, String key)
	{
		Object v = get(c, key);
		return v instanceof String[] ? (String[]) v : null;
	}

	public static IData getIData(IDataCursor c)
	{
		if (c == null) return null;
		Object v = c.getValue();
		return v instanceof IData ? (IData) v : null;
	}

	public static IData getIData(IDataCursor c, String key)
	{
		Object v = get(c, key);
		return v instanceof IData ? (IData) v : null;
	}

	public static IData[] getIDataArray(IDataCursor c, String key)
	{
		Object v = get(c, key);
		return v instanceof IData[] ? (IData[]) v : null;
	}

	public static boolean getBoolean(IDataCursor c)
	{
		return c != null && toBoolean(c.getValue(), false);
	}

	public static boolean getBoolean(IDataCursor c, String key)
	{
		return toBoolean(get(c, key), false);
	}

	public static boolean getBoolean(IDataCursor c, String key, boolean dflt)
	{
		if (c == null || !c.first(key)) return dflt;
		return toBoolean(c.getValue(), dflt);
	}

	public static int getInt(IDataCursor c, String key, int dflt)
	{
		Object v = get(c, key);
		if (v instanceof Number) return ((Number) v).intValue();
		if (v instanceof String) {
			try {
				return Integer.parseInt(((String) v).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
		return dflt;
	}

	public static long getLong(IDataCursor c, String key, long dflt)
	{
		Object v = get(c, key);
		if (v instanceof Number) return ((Number) v).longValue();
		if (v instanceof String) {
			try {
				return Long.parseLong(((String) v).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
		return dflt;
	}

	/** Replaces the value of the first entry with this key, or appends a new entry at the end. */
	public static void put(IDataCursor c, String key, Object value)
	{
		if (c.first(key)) {
			c.setValue(value);
		} else {
			c.last();
			c.insertAfter(key, value);
		}
	}

	public static void putInt(IDataCursor c, String key, int value)
	{
		put(c, key, String.valueOf(value));
	}

	/** Number of entries. */
	public static int size(IDataCursor c)
	{
		if (c == null) return 0;
		IDataCursor cc = c.getCursorClone();
		int n = 0;
		if (cc.first()) {
			do {
				n++;
			} while (cc.next());
		}
		cc.destroy();
		return n;
	}

	/**
	 * Copies every entry of src into dst: a key dst already had gets its first entry replaced,
	 * every other entry is appended (so duplicates of src are kept).
	 */
	public static void copy(IData src, IData dst)
	{
		if (src == null || dst == null) return;
		IDataCursor dc = dst.getCursor();
		Set<String> had = new HashSet<String>();
		while (dc.next()) had.add(dc.getKey());
		Set<String> replaced = new HashSet<String>();
		IDataCursor sc = src.getCursor();
		while (sc.next()) {
			String k = sc.getKey();
			Object v = sc.getValue();
			if (had.contains(k) && !replaced.contains(k) && dc.first(k)) {
				dc.setValue(v);
				replaced.add(k);
			} else {
				dc.last();
				dc.insertAfter(k, v);
			}
		}
		sc.destroy();
		dc.destroy();
	}

	/** Copies src into dst, overwriting entries with the same keys. */
	public static void merge(IData src, IData dst)
	{
		copy(src, dst);
	}

	/** Appends every entry of src at the end of dst. */
	public static void append(IData src, IData dst)
	{
		if (src == null || dst == null) return;
		IDataCursor dc = dst.getCursor();
		IDataCursor sc = src.getCursor();
		while (sc.next()) {
			dc.last();
			dc.insertAfter(sc.getKey(), sc.getValue());
		}
		sc.destroy();
		dc.destroy();
	}

	/** A new IData with the same entries (values shared). */
	public static IData clone(IData src)
	{
		if (src == null) return null;
		IData d = IDataFactory.create();
		append(src, d);
		return d;
	}

	/** A new IData with nested IData and arrays copied too; other values are shared. */
	public static IData deepClone(IData src) throws java.io.IOException
	{
		if (src == null) return null;
		IData d = IDataFactory.create();
		IDataCursor dc = d.getCursor();
		IDataCursor sc = src.getCursor();
		while (sc.next()) {
			dc.insertAfter(sc.getKey(), deepCopy(sc.getValue()));
		}
		sc.destroy();
		dc.destroy();
		return d;
	}

	private static Object deepCopy(Object v) throws java.io.IOException
	{
		if (v instanceof IData) return deepClone((IData) v);
		if (v instanceof Object[]) {
			Object[] a = (Object[]) v;
			Object[] b = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), a.length);
			for (int i = 0; i < a.length; i++) {
				Object e = deepCopy(a[i]);
				if (e != null && !b.getClass().getComponentType().isInstance(e)) e = a[i];
				b[i] = e;
			}
			return b;
		}
		return v;
	}

	/**
	 * Returns the array sorted by the String value of key (ascending unless descending).
	 * Entries without the key sort first.
	 */
	public static IData[] sortIDataArrayByKey(IData[] array, final String key, int mode, String[] order, final boolean descending)
	{
		if (array == null) return null;
		IData[] sorted = array.clone();
		Arrays.sort(sorted, new Comparator<IData>() {
			public int compare(IData a, IData b)
			{
				String sa = ValuesEmulator.getString(a, key);
				String sb = ValuesEmulator.getString(b, key);
				int r;
				if (sa == null) r = sb == null ? 0 : -1;
				else if (sb == null) r = 1;
				else r = sa.compareTo(sb);
				return descending ? -r : r;
			}
		});
		return sorted;
	}

	/** Strings as they are; numbers, booleans and characters in their String form; anything else null. */
	private static String asString(Object v)
	{
		if (v instanceof String) return (String) v;
		if (v instanceof Number || v instanceof Boolean || v instanceof Character) return v.toString();
		return null;
	}

	private static boolean toBoolean(Object v, boolean dflt)
	{
		if (v instanceof Boolean) return ((Boolean) v).booleanValue();
		if (v instanceof String) return "true".equalsIgnoreCase(((String) v).trim());
		return dflt;
	}
}
