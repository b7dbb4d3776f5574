// Stand-in for the webMethods Integration Server API: the tree cursor over an IData.
package com.wm.data;

public interface IDataTreeCursor extends IDataCursor
{
}
