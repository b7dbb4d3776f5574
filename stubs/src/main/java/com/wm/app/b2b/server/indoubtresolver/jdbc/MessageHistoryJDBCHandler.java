// Stand-in for the webMethods Integration Server API: the message history store of the in-doubt resolver.
package com.wm.app.b2b.server.indoubtresolver.jdbc;

public class MessageHistoryJDBCHandler
{
	/** Width of the message id (UUID) column: the longest message id a document may carry. */
	public static final int UUID_COLUMN_SIZE = 96;
}
