// Stand-in for the webMethods Integration Server API: the IData document interface.
package com.wm.data;

/**
 * An ordered list of key/value entries (duplicate keys allowed), reached only through cursors.
 */
public interface IData
{
	IDataCursor getCursor();

	IDataHashCursor getHashCursor();

	IDataIndexCursor getIndexCursor();

	IDataTreeCursor getTreeCursor();

	IDataSharedCursor getSharedCursor();
}
