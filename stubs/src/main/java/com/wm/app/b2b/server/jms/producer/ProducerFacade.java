// Stand-in for the webMethods Integration Server API: sends JMS messages (here: prints them).
package com.wm.app.b2b.server.jms.producer;

import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.app.b2b.server.jms.JMSSubsystemException;
import com.wm.app.b2b.server.jms.ResourceUnavailableException;
import com.wm.data.IData;

import java.io.PrintStream;

/**
 * The JMS producer. There is no JMS provider: a message is printed to standard output as
 * "sent JMS message to <destination> (type <n>) through <alias>:" followed by its header,
 * properties and body as indented "key = value" lines. The given header is returned.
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
		String nl = System.lineSeparator();
		StringBuilder sb = new StringBuilder("sent JMS message to ").append(destinationName)
			.append(" (type ").append(destinationType).append(") through ").append(aliasName).append(':').append(nl);
		sb.append("  header").append(nl).append(DispatchFacade.toLines(header, "    "));
		sb.append("  properties").append(nl).append(DispatchFacade.toLines(properties, "    "));
		sb.append("  body").append(nl).append(DispatchFacade.toLines(body, "    "));
		PrintStream out = System.out;
		synchronized (out) {
			out.print(sb);
			out.flush();
		}
		return header;
	}
}
