/*
 * Stores an adapter's JCA metadata in plain fields and returns it through the
 * ResourceAdapterMetaData getters, so one object is both the record the adapter fills and the
 * metadata handed on. The interaction spec array is copied on the way in and on the way out.
 */
package com.wm.adk.info;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * Holds the JCA metadata an adapter fills in, and returns it as
 * ResourceAdapterMetaData.
 */
public class ResourceAdapterMetadataInfoImpl implements ResourceAdapterMetadataInfo, ResourceAdapterMetaData
{
	private String _adapterName;
	private String _adapterVersion;
	private String _adapterVendorName;
	private String _adapterShortDescription;
	private String _specVersion;
	/**
	 * Starts as an empty array rather than null, so the getter can always clone it; an adapter
	 * that sets nothing gets a zero-length array.
	 */
	private String[] _interactionSpecsSupported = new String[0];
	private boolean _executeWithInputAndOutputRecord;
	private boolean _executeWithInputRecordOnly;
	private boolean _localTransactionDemarcation;

	public ResourceAdapterMetadataInfoImpl()
	{
	}

	public void setAdapterName(String adapterName)
	{
		_adapterName = adapterName;
	}

	public String getAdapterName()
	{
		return _adapterName;
	}

	public void setAdapterVersion(String adapterVersion)
	{
		_adapterVersion = adapterVersion;
	}

	public String getAdapterVersion()
	{
		return _adapterVersion;
	}

	public String getAdapterVendorName()
	{
		return _adapterVendorName;
	}

	public String getAdapterShortDescription()
	{
		return _adapterShortDescription;
	}

	public String getSpecVersion()
	{
		return _specVersion;
	}

	public void setInteractionSpecsSupported(String[] interactionSpecs)
	{
		// Null becomes an empty array, which keeps the field non-null; otherwise a copy is kept,
		// so later changes to the caller's array do not show here.
		_interactionSpecsSupported = (interactionSpecs == null) ? new String[0] : (String[]) interactionSpecs.clone();
	}

	public String[] getInteractionSpecsSupported()
	{
		// Each call returns a fresh copy, so callers cannot change the stored list.
		return (String[]) _interactionSpecsSupported.clone();
	}

	public boolean supportsExecuteWithInputAndOutputRecord()
	{
		return _executeWithInputAndOutputRecord;
	}

	public boolean supportsExecuteWithInputRecordOnly()
	{
		return _executeWithInputRecordOnly;
	}

	public void setSupportsLocalTransactionDemarcation(boolean supports)
	{
		_localTransactionDemarcation = supports;
	}

	public boolean supportsLocalTransactionDemarcation()
	{
		return _localTransactionDemarcation;
	}
}
