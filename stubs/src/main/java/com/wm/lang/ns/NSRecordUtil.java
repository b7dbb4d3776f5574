// Stand-in for the webMethods Integration Server API: record helpers.
package com.wm.lang.ns;

public class NSRecordUtil
{
	/** Turns a record into its publishable form: the stand-in's records need no change. */
	public static void transform(NSRecord record, Object options)
	{
	}
}
