// Stand-in for the webMethods Integration Server API: publishes documents (here: prints them).
package com.wm.app.b2b.server.dispatcher;

import com.wm.app.b2b.server.dispatcher.exceptions.DupeMsgException;
import com.wm.app.b2b.server.dispatcher.exceptions.PersistenceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The publish side of the dispatcher. There is no broker: a published document is printed to
 * standard output as "published <document type>:" (with its message id and "(local)" when given)
 * followed by its content as indented "key = value" lines. A message id that was already
 * published (among the last 10000) is refused with DupeMsgException, as the message history does.
 */
public class DispatchFacade
{
	private static final int HISTORY = 10000;
	private static final Set<String> published = new LinkedHashSet<String>();

	public static void publish(NSName documentType, IData document, boolean localPublish)
		throws DupeMsgException, PersistenceException
	{
		print(documentType, null, document, localPublish);
	}

	public static void publish(NSName documentType, String uuid, IData document, boolean localPublish)
		throws DupeMsgException, PersistenceException
	{
		if (uuid != null) {
			synchronized (published) {
				if (published.contains(uuid)) {
					throw new DupeMsgException("A document with message id " + uuid + " was already published");
				}
				published.add(uuid);
				if (published.size() > HISTORY) {
					published.remove(published.iterator().next());
				}
			}
		}
		print(documentType, uuid, document, localPublish);
	}

	private static void print(NSName documentType, String uuid, IData document, boolean localPublish)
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
	 * are keyed key[i]. Also used by the JMS ProducerFacade.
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
			for (int i = 0; i < n; i++) {
				appendValue(sb, indent, key + "[" + i + "]", Array.get(value, i));
			}
		} else {
			sb.append(indent).append(key).append(" = ").append(value).append(System.lineSeparator());
		}
	}
}
