// Stand-in for the webMethods Integration Server API: objects that can give and take an IData form of themselves.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable
{
	IData getIData();

	void setIData(IData data);
}
