package com.example.folder;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * A connection to a folder. Files it creates inside a local transaction are staged until the
 * transaction commits (a rollback drops them); outside a transaction they are created at once.
 */
public class FolderConnection extends WmManagedConnection
{
	private final File _folder;
	private final int _maxFiles;
	private List<String> _staged = null;

	FolderConnection(String folder, int maxFiles) throws AdapterConnectionException
	{
		_folder = new File(folder);
		_maxFiles = maxFiles;
		if (!_folder.isDirectory()) {
			throw new AdapterConnectionException(FolderAdapter.bundle(), "500", "FolderAdapter.NOFOLDER",
				new String[] { _folder.getAbsolutePath() }, null, null);
		}
	}

	File getFolder()
	{
		return _folder;
	}

	/** @return the sorted names of the folder's files that start with the prefix (all if null), at most maxFiles */
	String[] list(String prefix) throws AdapterConnectionException
	{
		File[] files = _folder.listFiles();
		if (files == null) {
			throw new AdapterConnectionException(FolderAdapter.bundle(), "500", "FolderAdapter.NOFOLDER",
				new String[] { _folder.getAbsolutePath() }, null, null);
		}
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			if (f.isFile() && (prefix == null || f.getName().startsWith(prefix))) {
				names.add(f.getName());
			}
		}
		String[] result = names.toArray(new String[0]);
		Arrays.sort(result);
		return result.length > _maxFiles ? Arrays.copyOf(result, _maxFiles) : result;
	}

	/** Creates an empty file now, or at commit when a local transaction is open. */
	synchronized void create(String name) throws ResourceException
	{
		if (_staged != null) {
			_staged.add(name);
		} else {
			write(name);
		}
	}

	private void write(String name) throws ResourceException
	{
		try {
			new File(_folder, name).createNewFile();
		} catch (IOException e) {
			throw new AdapterException(FolderAdapter.bundle(), "500", "FolderAdapter.NOCREATE",
				new String[] { name, e.getMessage() }, null, e);
		}
	}

	public LocalTransaction getLocalTransaction()
	{
		return new LocalTransaction() {
			public void begin()
			{
				synchronized (FolderConnection.this) {
					_staged = new ArrayList<String>();
				}
			}

			public void commit() throws ResourceException
			{
				List<String> staged;
				synchronized (FolderConnection.this) {
					staged = _staged;
					_staged = null;
				}
				if (staged != null) {
					for (String name : staged) {
						write(name);
					}
				}
			}

			public void rollback()
			{
				synchronized (FolderConnection.this) {
					_staged = null;
				}
			}
		};
	}

	protected void destroyConnection()
	{
	}

	public void registerResourceDomain(WmAdapterAccess access)
	{
	}

	public ResourceDomainValues[] adapterResourceDomainLookup(String domainName, String lookupName, String[][] keys)
	{
		return null;
	}

	public Boolean adapterCheckValue(String domainName, String lookupName, String[][] keys, String lookupValue)
	{
		return null;
	}
}
