// Stand-in for the webMethods Integration Server API: the hash cursor over an IData.
package com.wm.data;

public interface IDataHashCursor extends IDataCursor
{
}
