/*
 * Contract for templates that fill ComplexMetadata for a locale, configure input and output
 * pipeline record properties, and report the names of those two records.
 */
package com.wm.pkg.art.metadata;

import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.PipelineRecordProperties;

import java.util.Locale;

import javax.resource.ResourceException;

public interface ComplexTemplate {

	public void populateMetadata(ComplexMetadata cmd, Locale locale) throws ResourceException;
	
	public void configureIOProperties(PipelineRecordProperties inputProperties, PipelineRecordProperties outputProperties) throws ResourceException;
	
	public String inputRecordName();
	
	public String outputRecordName();
}
