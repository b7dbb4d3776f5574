// Stand-in for the webMethods Integration Server API: the parsing and printing of the start's typed service calls.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;

import java.util.ArrayList;
import java.util.List;

/**
 * See Server for the forms read and printed.
 */
class Console
{
	/** Splits a line at blanks; "..." quotes a part (with \" and \\ inside). */
	static List<String> tokens(String line)
	{
		List<String> list = new ArrayList<String>();
		StringBuilder sb = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted) {
				if (ch == '\\' && i + 1 < line.length()) {
					sb.append(line.charAt(++i));
				} else if (ch == '"') {
					quoted = false;
				} else {
					sb.append(ch);
				}
			} else if (Character.isWhitespace(ch)) {
				if (sb != null) {
					list.add(sb.toString());
					sb = null;
				}
			} else {
				if (sb == null) sb = new StringBuilder();
				if (ch == '"') quoted = true;
				else sb.append(ch);
			}
		}
		if (quoted) throw new IllegalArgumentException("a quote is not closed");
		if (sb != null) list.add(sb.toString());
		return list;
	}

	static NSName serviceName(String s)
	{
		NSName name = NSName.create(s);
		if (name.getInterfaceNSName() == null || s.indexOf(':') < 0) {
			throw new IllegalArgumentException("a service name is folder:service, not " + s);
		}
		return name;
	}

	/**
	 * The calls of a line "a:b k=v ; c:d k=v": the steps of one top-level service, run one after
	 * the other on its pipeline, each step's arguments put in the pipeline before it runs.
	 */
	static class Steps extends BaseService
	{
		private final List<String> tokens;

		Steps(List<String> tokens)
		{
			super(null, NSName.create("console:steps"), FlowService.SVC_FLOW);
			this.tokens = tokens;
		}

		public IData baseInvoke(IData pipeline) throws Exception
		{
			for (int start = 0, end; start < tokens.size(); start = end + 1) {
				for (end = start; end < tokens.size() && !tokens.get(end).equals(";"); end++);
				IDataUtil.merge(pipeline(tokens.subList(start + 1, end)), pipeline);
				Service.doInvoke(serviceName(tokens.get(start)), null, pipeline);
			}
			return pipeline;
		}
	}

	/** The input pipeline of key=value arguments; key:int=value puts an Integer. */
	static IData pipeline(List<String> args)
	{
		IData root = IDataFactory.create();
		for (String a : args) {
			int eq = a.indexOf('=');
			if (eq <= 0) throw new IllegalArgumentException("an argument is key=value, not " + a);
			String key = a.substring(0, eq);
			if (key.endsWith(":int")) {
				set(root, key.substring(0, key.length() - 4), Integer.valueOf(a.substring(eq + 1)));
			} else {
				set(root, key, a.substring(eq + 1));
			}
		}
		return root;
	}

	private static void set(IData root, String path, Object value)
	{
		String[] segs = path.split("/", -1);
		IData cur = root;
		for (int i = 0; i < segs.length; i++) {
			String seg = segs[i];
			int index = -1;
			int br = seg.indexOf('[');
			if (br >= 0) {
				if (!seg.endsWith("]")) throw new IllegalArgumentException("bad index in " + path);
				try {
					index = Integer.parseInt(seg.substring(br + 1, seg.length() - 1).trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("bad index in " + path);
				}
				if (index < 0) throw new IllegalArgumentException("bad index in " + path);
				seg = seg.substring(0, br);
			}
			if (seg.length() == 0) throw new IllegalArgumentException("empty key in " + path);
			boolean last = i == segs.length - 1;
			IDataCursor c = cur.getCursor();
			Object old = IDataUtil.get(c, seg);
			if (last) {
				if (index < 0) {
					IDataUtil.put(c, seg, value);
				} else {
					String[] a = old instanceof String[] ? (String[]) old : new String[0];
					if (a.length <= index) {
						String[] b = new String[index + 1];
						System.arraycopy(a, 0, b, 0, a.length);
						a = b;
					}
					a[index] = (String) value;
					IDataUtil.put(c, seg, a);
				}
			} else if (index < 0) {
				IData d = old instanceof IData ? (IData) old : null;
				if (d == null) {
					d = IDataFactory.create();
					IDataUtil.put(c, seg, d);
				}
				cur = d;
			} else {
				IData[] a = old instanceof IData[] ? (IData[]) old : new IData[0];
				if (a.length <= index) {
					IData[] b = new IData[index + 1];
					System.arraycopy(a, 0, b, 0, a.length);
					a = b;
				}
				if (a[index] == null) a[index] = IDataFactory.create();
				IDataUtil.put(c, seg, a);
				cur = a[index];
			}
			c.destroy();
		}
	}
}
