// Stand-in for the webMethods Integration Server API: the error audit log.
package com.wm.app.b2b.server;

/**
 * Prints each error to stderr; its details too when the system property "wm.journal.debug"
 * is "true".
 */
public class AuditLogManager
{
	public static void errorLog(String details, String message)
	{
		errorLog(details, message, null);
	}

	public static void errorLog(String details, String message, String nodeName)
	{
		String head = "[error] " + (nodeName == null || nodeName.length() == 0 ? "" : nodeName + ": ") + message;
		if (Boolean.getBoolean("wm.journal.debug") && details != null && details.length() > 0) head += "\n  details: " + details;
		System.err.println(head);
	}
}
