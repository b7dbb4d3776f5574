// Stand-in for the webMethods Integration Server API: map-style helpers over any IData.
package com.wm.data;

public class ValuesEmulator
{
	/** The value of the first entry with this key, or null. */
	public static Object get(IData data, String key)
	{
		if (data == null) return null;
		IDataCursor c = data.getCursor();
		Object v = IDataUtil.get(c, key);
		c.destroy();
		return v;
	}

	/** The value of the first entry with this key as a String, or null. */
	public static String getString(IData data, String key)
	{
		if (data == null) return null;
		IDataCursor c = data.getCursor();
		String v = IDataUtil.getString(c, key);
		c.destroy();
		return v;
	}

	/** Replaces the value of the first entry with this key, or appends a new entry. */
	public static void put(IData data, String key, Object value)
	{
		IDataCursor c = data.getCursor();
		IDataUtil.put(c, key, value);
		c.destroy();
	}

	/** Removes the first entry with this key. */
	public static void remove(IData data, String key)
	{
		if (data == null) return;
		IDataCursor c = data.getCursor();
		if (c.first(key)) c.delete();
		c.destroy();
	}
}
