package com.wm.pkg.art.isproxy;

/**
 * Generates unique ids (36 characters) for notification nodes.
 */
public class UUID {

	/**
	 * @return a new random unique id in its 36 character string form
	 */
	public static String generate() {
		return java.util.UUID.randomUUID().toString();
	}
}
