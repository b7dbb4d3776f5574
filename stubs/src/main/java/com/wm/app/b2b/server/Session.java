// Stand-in for the webMethods Integration Server API: a client session.
package com.wm.app.b2b.server;

import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

/**
 * A session: an id, a locale and a map of attributes kept between the calls of one client.
 */
public class Session
{
	private final String id;
	private final Locale locale;
	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	/**
	 * A session here never expires, unlike a server session, which ends after its idle timeout.
	 */
	public Session()
	{
		this.id = UUID.randomUUID().toString().replace("-", "");
		this.locale = Locale.getDefault();
	}

	public String getSessionID()
	{
		return id;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public Object get(String key)
	{
		return key == null ? null : attributes.get(key);
	}

	/** Sets an attribute; a null value removes it. */
	public void setValue(String key, Object value)
	{
		if (key == null) return;
		if (value == null) attributes.remove(key);
		else attributes.put(key, value);
	}

	public void remove(String key)
	{
		if (key != null) attributes.remove(key);
	}

	public boolean containsKey(String key)
	{
		return key != null && attributes.containsKey(key);
	}
}
