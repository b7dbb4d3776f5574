// Stand-in for the webMethods Integration Server API: Values, the host's own IData implementation.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An ordered list of key/value entries (duplicate keys allowed). It is the IData that
 * IDataFactory.create() hands out, and the form of namespace node descriptions.
 */
public class Values implements IData
{
	private final ArrayList<String> keys;
	private final ArrayList<Object> values;

	public Values()
	{
		this(10);
	}

	public Values(int capacity)
	{
		keys = new ArrayList<String>(capacity);
		values = new ArrayList<Object>(capacity);
	}

	public Values(Hashtable h)
	{
		this(h == null ? 10 : h.size() + 1);
		if (h != null) {
			for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
				Object k = e.nextElement();
				add(String.valueOf(k), h.get(k));
			}
		}
	}

	public Values(Object[][] rows)
	{
		this(rows == null ? 10 : rows.length + 1);
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] == null || rows[i].length == 0) continue;
				add((String) rows[i][0], rows[i].length > 1 ? rows[i][1] : null);
			}
		}
	}

	/**
	 * Returns d itself when it is a Values, else a Values holding a copy of its entries.
	 */
	public static Values use(IData d)
	{
		if (d == null) return null;
		if (d instanceof Values) return (Values) d;
		Values v = new Values();
		com.wm.data.IDataUtil.append(d, v);
		return v;
	}

	/** Replaces the value of the first entry with this key, or appends a new entry. */
	public synchronized void put(String key, Object value)
	{
		int i = indexOf(key, 0);
		if (i >= 0) {
			values.set(i, value);
		} else {
			add(key, value);
		}
	}

	/** The value of the first entry with this key, or null. */
	public synchronized Object get(String key)
	{
		int i = indexOf(key, 0);
		return i >= 0 ? values.get(i) : null;
	}

	/** The first value with this key as a String (numbers and booleans in their String form), or null. */
	public String getString(String key)
	{
		IDataCursor c = getCursor();
		String v = com.wm.data.IDataUtil.getString(c, key);
		c.destroy();
		return v;
	}

	public IData getIData()
	{
		return this;
	}

	public IDataCursor getCursor()
	{
		return new Cursor(this, -1);
	}

	public IDataHashCursor getHashCursor()
	{
		return new Cursor(this, -1);
	}

	public IDataIndexCursor getIndexCursor()
	{
		return new Cursor(this, -1);
	}

	public IDataTreeCursor getTreeCursor()
	{
		return new Cursor(this, -1);
	}

	public IDataSharedCursor getSharedCursor()
	{
		return new Cursor(this, -1);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("{");
		synchronized (this) {
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(keys.get(i)).append('=');
				Object v = values.get(i);
				sb.append(v instanceof Object[] ? java.util.Arrays.deepToString((Object[]) v) : String.valueOf(v));
			}
		}
		return sb.append('}').toString();
	}

	private synchronized void add(String key, Object value)
	{
		keys.add(key);
		values.add(value);
	}

	private int indexOf(String key, int from)
	{
		for (int i = Math.max(from, 0); i < keys.size(); i++) {
			String k = keys.get(i);
			if (k == null ? key == null : k.equals(key)) return i;
		}
		return -1;
	}

	/**
	 * The cursor: an index into the owning Values; -1 = not positioned.
	 */
	private static final class Cursor implements IDataHashCursor, IDataIndexCursor, IDataSharedCursor, IDataTreeCursor
	{
		private final Values owner;
		private int pos;

		Cursor(Values owner, int pos)
		{
			this.owner = owner;
			this.pos = pos;
		}

		private boolean valid()
		{
			return pos >= 0 && pos < owner.keys.size();
		}

		public boolean first()
		{
			synchronized (owner) {
				if (owner.keys.isEmpty()) return false;
				pos = 0;
				return true;
			}
		}

		public boolean first(String key)
		{
			synchronized (owner) {
				int i = owner.indexOf(key, 0);
				if (i < 0) return false;
				pos = i;
				return true;
			}
		}

		public boolean last()
		{
			synchronized (owner) {
				if (owner.keys.isEmpty()) return false;
				pos = owner.keys.size() - 1;
				return true;
			}
		}

		public boolean next()
		{
			synchronized (owner) {
				int n = pos < 0 ? 0 : pos + 1;
				if (n >= owner.keys.size()) return false;
				pos = n;
				return true;
			}
		}

		public boolean next(String key)
		{
			synchronized (owner) {
				int i = owner.indexOf(key, pos < 0 ? 0 : pos + 1);
				if (i < 0) return false;
				pos = i;
				return true;
			}
		}

		public boolean previous()
		{
			synchronized (owner) {
				int n = pos < 0 ? owner.keys.size() - 1 : pos - 1;
				if (n < 0 || n >= owner.keys.size()) return false;
				pos = n;
				return true;
			}
		}

		public String getKey()
		{
			synchronized (owner) {
				return valid() ? owner.keys.get(pos) : null;
			}
		}

		public Object getValue()
		{
			synchronized (owner) {
				return valid() ? owner.values.get(pos) : null;
			}
		}

		public void setValue(Object value)
		{
			synchronized (owner) {
				if (valid()) owner.values.set(pos, value);
			}
		}

		public void insertAfter(String key, Object value)
		{
			synchronized (owner) {
				if (valid()) {
					pos++;
					owner.keys.add(pos, key);
					owner.values.add(pos, value);
				} else {
					owner.add(key, value);
					pos = owner.keys.size() - 1;
				}
			}
		}

		public void insertBefore(String key, Object value)
		{
			synchronized (owner) {
				if (valid()) {
					owner.keys.add(pos, key);
					owner.values.add(pos, value);
				} else {
					owner.add(key, value);
					pos = owner.keys.size() - 1;
				}
			}
		}

		public boolean delete()
		{
			synchronized (owner) {
				if (!valid()) return false;
				owner.keys.remove(pos);
				owner.values.remove(pos);
				pos--;
				return true;
			}
		}

		public IDataCursor getCursorClone()
		{
			return new Cursor(owner, pos);
		}

		public void destroy()
		{
		}
	}
}
