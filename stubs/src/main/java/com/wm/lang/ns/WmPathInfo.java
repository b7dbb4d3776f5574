// Stand-in for the webMethods Integration Server API: paths to fields inside a record.
package com.wm.lang.ns;

import java.util.ArrayList;

/**
 * A path is a run of segments "/name;type;dim" (type and dim may be left out: "/name").
 */
public class WmPathInfo
{
	/** The segment for a field: "/name;type;dim". */
	public static String getPath(String name, int type, int dim)
	{
		return "/" + name + ";" + type + ";" + dim;
	}

	static String[] split(String path)
	{
		ArrayList<String> segs = new ArrayList<String>();
		if (path != null) {
			String[] parts = path.split("/");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].length() > 0) segs.add(parts[i]);
			}
		}
		return segs.toArray(new String[segs.size()]);
	}

	static String name(String seg)
	{
		int i = seg.indexOf(';');
		return i < 0 ? seg : seg.substring(0, i);
	}

	static int type(String seg, int dflt)
	{
		String[] p = seg.split(";");
		if (p.length < 2) return dflt;
		try {
			return Integer.parseInt(p[1]);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static int dim(String seg)
	{
		String[] p = seg.split(";");
		if (p.length < 3) return 0;
		try {
			return Integer.parseInt(p[2]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
