// Stand-in for the webMethods Integration Server API: the server's event bus (here: prints the events).
package com.wm.app.b2b.server.eventbus;

import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.io.PrintStream;

/**
 * The send side of the event bus. There are no subscribers: an event is printed to standard
 * output as "event <event type>:" followed by its content as indented "key = value" lines, as
 * DispatchFacade prints a published document.
 */
public class EventBusFacade
{
	public static void send(NSName eventType, IData event)
	{
		String text = "event " + (eventType == null ? "<no event type>" : eventType.getFullName()) + ":"
			+ System.lineSeparator() + DispatchFacade.toLines(event, "  ");
		PrintStream out = System.out;
		synchronized (out) {
			out.print(text);
			out.flush();
		}
	}
}
