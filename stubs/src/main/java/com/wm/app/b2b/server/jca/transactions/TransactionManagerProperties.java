// Stand-in for the webMethods Integration Server API: the settings of the server's transaction manager.
package com.wm.app.b2b.server.jca.transactions;

/**
 * Settings for WmTransactionManagerFactory: the default transaction timeout in milliseconds (0 or
 * -1: none) and whether cleanTopTransaction reports failures as unchecked exceptions.
 */
public class TransactionManagerProperties
{
	private int defaultTimeout = 0;
	private boolean throwRunTimeExcp = false;

	public TransactionManagerProperties()
	{
	}

	public void setDefaultTimeout(int milliseconds)
	{
		this.defaultTimeout = milliseconds;
	}

	public void throwRunTimeExcp(boolean value)
	{
		this.throwRunTimeExcp = value;
	}

	int getDefaultTimeout()
	{
		return defaultTimeout;
	}

	boolean isThrowRunTimeExcp()
	{
		return throwRunTimeExcp;
	}
}
