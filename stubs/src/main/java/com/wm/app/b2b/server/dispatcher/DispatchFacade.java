// Stand-in for the webMethods Integration Server API: publishes documents (here: prints them).
package com.wm.app.b2b.server.dispatcher;

import com.wm.app.b2b.server.dispatcher.exceptions.DupeMsgException;
import com.wm.app.b2b.server.dispatcher.exceptions.PersistenceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;

import java.io.PrintStream;
import java.lang.reflect.Array;

/**
 * The publish side of the dispatcher. There is no broker: a published document is printed to
 * standard output as "published <document type>:" (with its message id and "(local)" when given)
 * followed by its content as indented "key = value" lines.
 */
public class DispatchFacade
{
	public static void publish(NSName documentType, IData document, boolean localPublish)
		throws DupeMsgException, PersistenceException
	{
		publish(documentType, null, document, localPublish);
	}

	/**
	 * Neither declared exception is thrown here, where a document is only printed; the server's
	 * dispatcher can fail to store or send one.
	 */
	public static void publish(NSName documentType, String uuid, IData document, boolean localPublish)
		throws DupeMsgException, PersistenceException
	{
		StringBuilder sb = new StringBuilder("published ");
		sb.append(documentType == null ? "<no document type>" : documentType.getFullName());
		if (uuid != null) {
			sb.append(" (message id ").append(uuid).append(')');
		}
		if (localPublish) {
			sb.append(" (local)");
		}
		sb.append(':').append(System.lineSeparator());
		sb.append(toLines(document, "  "));
		PrintStream out = System.out;
		synchronized (out) {
			out.print(sb);
			out.flush();
		}
	}

	/**
	 * The entries of a document as "key = value" lines, each starting with the indent; a nested
	 * document is a line with its key followed by its own lines indented further; array elements
	 * are keyed key[i]; null, an empty list and an exception read "(null)", "(empty list)" and
	 * "class: message". Also used by the JMS ProducerFacade and the console.
	 */
	public static String toLines(IData document, String indent)
	{
		StringBuilder sb = new StringBuilder();
		appendLines(sb, document, indent);
		return sb.toString();
	}

	private static void appendLines(StringBuilder sb, IData document, String indent)
	{
		if (document == null) {
			return;
		}
		IDataCursor c = document.getCursor();
		try {
			for (boolean more = c.first(); more; more = c.next()) {
				appendValue(sb, indent, c.getKey(), c.getValue());
			}
		} finally {
			c.destroy();
		}
	}

	private static void appendValue(StringBuilder sb, String indent, String key, Object value)
	{
		if (value instanceof IData) {
			sb.append(indent).append(key).append(System.lineSeparator());
			appendLines(sb, (IData) value, indent + "  ");
		} else if (value != null && value.getClass().isArray()) {
			int n = Array.getLength(value);
			if (n == 0) {
				sb.append(indent).append(key).append(" = (empty list)").append(System.lineSeparator());
			}
			for (int i = 0; i < n; i++) {
				appendValue(sb, indent, key + "[" + i + "]", Array.get(value, i));
			}
		} else if (value instanceof Throwable) {
			String m = ((Throwable) value).getMessage();
			sb.append(indent).append(key).append(" = ").append(value.getClass().getName()).append(m == null ? "" : ": " + m)
				.append(System.lineSeparator());
		} else {
			sb.append(indent).append(key).append(" = ").append(value == null ? "(null)" : value).append(System.lineSeparator());
		}
	}
}
