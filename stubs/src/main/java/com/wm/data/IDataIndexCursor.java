// Stand-in for the webMethods Integration Server API: the index cursor over an IData.
package com.wm.data;

public interface IDataIndexCursor extends IDataCursor
{
}
