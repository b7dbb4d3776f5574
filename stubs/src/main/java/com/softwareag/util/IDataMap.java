// Stand-in for the webMethods Integration Server API: a read-only map view of an IData.
package com.softwareag.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

public class IDataMap
{
	private final IData data;

	public IDataMap(IData data)
	{
		this.data = data;
	}

	public IData getAsIData(String key)
	{
		if (data == null) return null;
		IDataCursor c = data.getCursor();
		IData v = IDataUtil.getIData(c, key);
		c.destroy();
		return v;
	}

	public IData[] getAsIDataArray(String key)
	{
		if (data == null) return null;
		IDataCursor c = data.getCursor();
		IData[] v = IDataUtil.getIDataArray(c, key);
		c.destroy();
		return v;
	}

	public String getAsString(String key)
	{
		if (data == null) return null;
		IDataCursor c = data.getCursor();
		String v = IDataUtil.getString(c, key);
		c.destroy();
		return v;
	}
}
