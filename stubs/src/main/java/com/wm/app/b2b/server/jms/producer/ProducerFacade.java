// Stand-in for the webMethods Integration Server API: sends JMS messages (here: prints them).
package com.wm.app.b2b.server.jms.producer;

import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.app.b2b.server.jms.JMSSubsystemException;
import com.wm.app.b2b.server.jms.ResourceUnavailableException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.PrintStream;
import java.util.UUID;

/**
 * The JMS producer. There is no JMS provider: a message is printed to standard output as
 * "sent JMS message to <destination> (type <n>) through <alias>:" followed by its header,
 * properties and body as indented "key = value" lines. The returned header is the given one with a
 * new JMSMessageID.
 */
public class ProducerFacade
{
	public static IData send(String aliasName, String destinationName, int destinationType, IData header,
		IData properties, IData body, boolean transacted)
		throws ResourceUnavailableException, JMSSubsystemException
	{
		if (aliasName == null || aliasName.length() == 0) {
			throw new ResourceUnavailableException("No JMS connection alias given");
		}
		if (destinationName == null || destinationName.length() == 0) {
			throw new ResourceUnavailableException("No JMS destination given for alias " + aliasName);
		}
		IData sent = header == null ? IDataFactory.create() : header;
		IDataCursor c = sent.getCursor();
		try {
			IDataUtil.put(c, "JMSMessageID", "ID:" + UUID.randomUUID());
		} finally {
			c.destroy();
		}
		String nl = System.lineSeparator();
		StringBuilder sb = new StringBuilder("sent JMS message to ").append(destinationName)
			.append(" (type ").append(destinationType).append(") through ").append(aliasName).append(':').append(nl);
		sb.append("  header").append(nl).append(DispatchFacade.toLines(sent, "    "));
		sb.append("  properties").append(nl).append(DispatchFacade.toLines(properties, "    "));
		sb.append("  body").append(nl).append(DispatchFacade.toLines(body, "    "));
		PrintStream out = System.out;
		synchronized (out) {
			out.print(sb);
			out.flush();
		}
		return sent;
	}
}
