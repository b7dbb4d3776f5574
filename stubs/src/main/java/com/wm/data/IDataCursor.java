// Stand-in for the webMethods Integration Server API: the positioned cursor over an IData.
package com.wm.data;

/**
 * A positioned cursor over the entries of an IData. A fresh cursor is not positioned:
 * next() then moves to the first entry, previous() to the last one, and inserts append.
 */
public interface IDataCursor
{
	boolean first();

	boolean first(String key);

	boolean last();

	boolean next();

	boolean next(String key);

	boolean previous();

	String getKey();

	Object getValue();

	void setValue(Object value);

	/** Inserts after the current entry (appends when not positioned) and moves onto the new entry. */
	void insertAfter(String key, Object value);

	/** Inserts before the current entry (appends when not positioned) and moves onto the new entry. */
	void insertBefore(String key, Object value);

	/** Removes the current entry; the cursor is left on the entry before it. */
	boolean delete();

	IDataCursor getCursorClone();

	void destroy();
}
