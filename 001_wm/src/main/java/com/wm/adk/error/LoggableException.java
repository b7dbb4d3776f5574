package com.wm.adk.error;

/**
 * An exception that remembers whether it has been logged already and the
 * namespace node it belongs to, so that it is logged once and attributed
 * to its node.
 */
public interface LoggableException
{
	/**
	 * @return true once the exception has been logged
	 */
	public boolean logged();

	/**
	 * @param logged whether the exception has been logged
	 */
	public void setLogged(boolean logged);

	/**
	 * @return the name of the node the exception belongs to, or null
	 */
	public String getNodeName();
}
