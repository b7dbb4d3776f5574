// Stand-in for the webMethods Integration Server API: the IData factory.
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory
{
	/** A new empty IData. */
	public static IData create()
	{
		return new Values();
	}

	/** A new IData with one entry per {key, value} row, in order. */
	public static IData create(Object[][] rows)
	{
		return new Values(rows);
	}
}
