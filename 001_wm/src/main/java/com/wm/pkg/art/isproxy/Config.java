package com.wm.pkg.art.isproxy;

/**
 * Reads and sets server settings (watt.* properties) for the runtime through the host's settings.
 */
public class Config {

	/**
	 * @param key the setting name
	 * @return the setting value, or null if it is not set
	 */
	public static String getProperty(String key) {
		return com.wm.util.Config.getProperty(key);
	}

	/**
	 * Sets a server setting for the rest of the run.
	 * 
	 * @param key the setting name
	 * @param value the setting value
	 */
	public static void setProperty(String key, String value) {
		com.wm.util.Config.setProperty(key, value);
	}
}
