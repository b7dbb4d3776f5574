package com.wm.adk.info;

/**
 * The JCA metadata of an adapter (see javax.resource.cci.ResourceAdapterMetaData),
 * filled by the adapter's ManagedConnectionFactory in
 * {@link com.wm.adk.connection.WmManagedConnectionFactory#fillResourceAdapterMetadataInfo}.
 */
public interface ResourceAdapterMetadataInfo
{
	public void setAdapterName(String adapterName);

	public void setAdapterVersion(String adapterVersion);

	public void setAdapterVendorName(String adapterVendorName);

	public void setAdapterShortDescription(String adapterShortDescription);

	public void setSpecVersion(String specVersion);

	/**
	 * @param interactionSpecs names of the InteractionSpec classes the adapter supports
	 */
	public void setInteractionSpecsSupported(String[] interactionSpecs);

	public void setSupportsExecuteWithInputAndOutputRecord(boolean supports);

	public void setSupportsExecuteWithInputRecordOnly(boolean supports);

	public void setSupportsLocalTransactionDemarcation(boolean supports);
}
