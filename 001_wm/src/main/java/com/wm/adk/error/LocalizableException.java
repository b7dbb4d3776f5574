package com.wm.adk.error;

/**
 * An exception that carries a resource bundle key, the arguments of the
 * message and the name of the bundle, so that its message can be rendered
 * in any locale.
 */
public interface LocalizableException
{
	/**
	 * @return the key of the message in the resource bundle, for example "118.5033"
	 */
	public String getErrorKey();

	/**
	 * @return the arguments of the message, or null
	 */
	public String[] getErrorMessageArgs();

	/**
	 * @return the name of the resource bundle that holds the message, or null
	 */
	public String getResourceBundleName();
}
