// Stand-in for the webMethods Integration Server API: the name of a namespace node.
package com.wm.lang.ns;

import com.wm.util.Name;

/**
 * An immutable node name "folder.sub:node". A name without a colon names a folder
 * ("folder.sub"): its interface is the parent folder and its node name the last segment.
 */
public class NSName
{
	private final String full;
	private final String ifc;
	private final String node;

	private NSName(String full)
	{
		this.full = full;
		int colon = full.indexOf(':');
		if (colon >= 0) {
			ifc = full.substring(0, colon);
			node = full.substring(colon + 1);
		} else {
			int dot = full.lastIndexOf('.');
			ifc = dot >= 0 ? full.substring(0, dot) : null;
			node = dot >= 0 ? full.substring(dot + 1) : full;
		}
	}

	/** The NSName of a full name, or null for null. */
	public static NSName create(String fullName)
	{
		if (fullName == null) return null;
		return new NSName(fullName.trim());
	}

	/** The NSName "interfaceName:nodeName" (just nodeName when there is no interface). */
	public static NSName create(String interfaceName, String nodeName)
	{
		if (interfaceName == null || interfaceName.length() == 0) return create(nodeName);
		return new NSName(interfaceName + ":" + nodeName);
	}

	/**
	 * Checks a node name: folders of letters, digits and '_' separated by '.', then ':' and the
	 * node name, or a name without ':' (a folder, or a node name given apart from its folder).
	 * Returns an error message, or null when the name is valid.
	 */
	public static String validateName(String name)
	{
		if (name == null || name.trim().length() == 0) return "the name is empty";
		int colon = name.indexOf(':');
		if (colon < 0) colon = name.length();
		if (name.indexOf(':', colon + 1) >= 0) return "the name \"" + name + "\" has more than one ':'";
		String[] folders = name.substring(0, colon).split("\\.", -1);
		for (int i = 0; i < folders.length; i++) {
			String err = validateSegment(name, folders[i]);
			if (err != null) return err;
		}
		return colon == name.length() ? null : validateSegment(name, name.substring(colon + 1));
	}

	private static String validateSegment(String name, String s)
	{
		if (s.length() == 0) return "the name \"" + name + "\" has an empty part";
		char c0 = s.charAt(0);
		if (!(Character.isLetter(c0) || c0 == '_')) return "the name \"" + name + "\" has a part that does not start with a letter: " + s;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_')) return "the name \"" + name + "\" has an invalid character '" + c + "'";
		}
		return null;
	}

	public String getFullName()
	{
		return full;
	}

	public String getValue()
	{
		return full;
	}

	/** The folder part ("folder.sub"), or null when there is none. */
	public Name getInterfaceName()
	{
		return ifc == null ? null : new Name(ifc);
	}

	/** The last part: the node name. */
	public Name getNodeName()
	{
		return new Name(node);
	}

	/** The folder of this name as an NSName, or null when there is none. */
	public NSName getInterfaceNSName()
	{
		return ifc == null ? null : new NSName(ifc);
	}

	/**
	 * The folder segments: for "a.b:c" and for the folder "a.b" alike, {"a", "b"}.
	 */
	public Name[] getInterfacePath()
	{
		String path = full.indexOf(':') >= 0 ? ifc : full;
		if (path == null || path.length() == 0) return new Name[0];
		String[] parts = path.split("\\.");
		Name[] names = new Name[parts.length];
		for (int i = 0; i < parts.length; i++) names[i] = new Name(parts[i]);
		return names;
	}

	public String toString()
	{
		return full;
	}

	public boolean equals(Object o)
	{
		return o instanceof NSName && full.equals(((NSName) o).full);
	}

	public int hashCode()
	{
		return full.hashCode();
	}
}
