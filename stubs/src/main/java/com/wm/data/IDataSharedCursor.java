// Stand-in for the webMethods Integration Server API: the shared cursor over an IData.
package com.wm.data;

public interface IDataSharedCursor extends IDataCursor
{
}
