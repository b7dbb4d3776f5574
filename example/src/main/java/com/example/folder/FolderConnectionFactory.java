/*
 * Connection factory whose bean properties, folder and maxFiles, are set through the setters and
 * copied into each new FolderConnection. fillWmDescriptor requires folder and limits maxFiles to a
 * string of 1 to 3 characters. The metadata names FolderService as the only interaction spec and
 * claims local transaction support.
 */
package com.example.folder;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

/**
 * The connection type of the folder adapter: a connection is a folder path. Its properties are
 * <code>folder</code> (required) and <code>maxFiles</code>, the most names a listing returns
 * (1 to 3 digits).
 */
public class FolderConnectionFactory extends WmManagedConnectionFactory
{
	private String _folder = "";
	/**
	 * The default of 100 fits within the three-character limit on maxFiles.
	 */
	private int _maxFiles = 100;

	public String getFolder()
	{
		return _folder;
	}

	public void setFolder(String folder)
	{
		_folder = folder;
	}

	public int getMaxFiles()
	{
		return _maxFiles;
	}

	public void setMaxFiles(int maxFiles)
	{
		_maxFiles = maxFiles;
	}

	public void fillWmDescriptor(WmDescriptor desc, Locale l) throws AdapterException
	{
		FolderAdapter.describe(desc, getClass(), l);
		desc.setRequired("folder");
		desc.setMinStringLength("folder", 1);
		desc.setMinStringLength("maxFiles", 1);
		desc.setMaxStringLength("maxFiles", 3);
	}

	public WmManagedConnection createManagedConnectionObject(Subject subject, ConnectionRequestInfo cxRequestInfo)
		throws ResourceException
	{
		// The current values are copied, so a later setter call affects only connections created
		// afterwards.
		return new FolderConnection(_folder, _maxFiles);
	}

	public void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo info, Locale l)
	{
		info.setAdapterName(FolderAdapter.NAME);
		info.setAdapterVersion("1.0");
		info.setInteractionSpecsSupported(new String[] { FolderService.class.getName() });
		// Keep this in step with queryTransactionSupportLevel, which also reports local
		// transactions.
		info.setSupportsLocalTransactionDemarcation(true);
	}

	public int queryTransactionSupportLevel()
	{
		return LOCAL_TRANSACTION_SUPPORT;
	}
}
