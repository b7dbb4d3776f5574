// Stand-in for the webMethods Integration Server API: string transformations.
package com.wm.util.xform;

public class StringDT
{
	/** Escapes &amp; &lt; &gt; and &quot; for HTML. */
	public static String HTMLEncode(String s)
	{
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
