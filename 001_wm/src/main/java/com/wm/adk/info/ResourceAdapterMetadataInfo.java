package com.wm.adk.info;

/**
 * The JCA metadata of an adapter (see javax.resource.cci.ResourceAdapterMetaData),
 * filled by the adapter's ManagedConnectionFactory in
 * {@link com.wm.adk.connection.WmManagedConnectionFactory#fillResourceAdapterMetadataInfo}.
 */
public interface ResourceAdapterMetadataInfo
{
	/**
	 * The name the adapter reports in its JCA metadata.
	 */
	public void setAdapterName(String adapterName);

	public void setAdapterVersion(String adapterVersion);

	/**
	 * @param interactionSpecs names of the InteractionSpec classes the adapter supports
	 */
	public void setInteractionSpecsSupported(String[] interactionSpecs);

	/**
	 * Whether the adapter can begin, commit and roll back a local transaction itself.
	 */
	public void setSupportsLocalTransactionDemarcation(boolean supports);
}
