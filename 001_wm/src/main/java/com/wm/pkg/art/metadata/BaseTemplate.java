/*
 * Contract for objects that fill a WmDescriptor for a given locale.
 */
package com.wm.pkg.art.metadata;

import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

import javax.resource.ResourceException;

public interface BaseTemplate {

	public void fillWmDescriptor(WmDescriptor wmd, Locale locale) throws ResourceException;
}
