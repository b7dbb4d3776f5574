// Stand-in for the webMethods Integration Server API: a deployer component made from an asset.
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A component: display name, implementation type, properties and references to the components it
 * depends on.
 */
public class ComponentConfig
{
	private final String displayName;
	private final ImplementationConfig implementation;
	private final List<PropertyConfig> properties = new ArrayList<PropertyConfig>();
	private final List<String[]> references = new ArrayList<String[]>();

	public ComponentConfig(String displayName, ImplementationConfig implementation)
	{
		this.displayName = displayName;
		this.implementation = implementation;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public ImplementationConfig getImplementation()
	{
		return implementation;
	}

	public void addProperty(PropertyConfig property)
	{
		if (property != null) {
			properties.add(property);
		}
	}

	public void addProperties(List<PropertyConfig> list)
	{
		if (list != null) {
			for (PropertyConfig p : list) {
				addProperty(p);
			}
		}
	}

	/** The first property with this name, or null. */
	public PropertyConfig getProperty(String name)
	{
		for (PropertyConfig p : properties) {
			if (p.getName() != null && p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** Sets the value of the property with this name, or adds it: the deployer's substitution of values. */
	public void setProperty(String name, String value)
	{
		PropertyConfig p = getProperty(name);
		if (p != null) {
			p.setValue(value);
		} else {
			addProperty(new PropertyConfig(name, value));
		}
	}

	public List<PropertyConfig> getProperties()
	{
		return properties;
	}

	/** A component this one depends on: its reference name, component name, full name and reference type. */
	public void addReference(String name, String componentName, String fullName, String type)
	{
		references.add(new String[] {name, componentName, fullName, type});
	}

	/** The references: {name, component name, full name, type} each. */
	public List<String[]> getReferences()
	{
		return references;
	}
}
