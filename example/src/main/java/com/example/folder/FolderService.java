package com.example.folder;

import com.wm.adk.cci.interaction.WmAdapterService;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.Locale;

import javax.resource.ResourceException;

/**
 * The service template of the folder adapter. Input: <code>startsWith</code>, a file name
 * prefix. Property <code>action</code>: "list" returns <code>fileNames</code>, the names of
 * the folder's files that start with the prefix (all files without one); "create" creates an
 * empty file named <code>startsWith</code> through the connection (at commit inside a
 * transaction).
 */
public class FolderService extends WmAdapterService
{
	static final String INPUT = "startsWith";
	static final String OUTPUT = "fileNames";
	static final String ACTIONS = "actions";
	static final String[] ACTION_VALUES = { "list", "create" };

	private String _action = "list";

	public String getAction()
	{
		return _action;
	}

	public void setAction(String action)
	{
		_action = action;
	}

	public WmRecord execute(WmManagedConnection connection, WmRecord input) throws ResourceException
	{
		FolderConnection folder = (FolderConnection) connection;
		String name = (input == null) ? null : (String) input.get(INPUT);
		if ("create".equals(_action)) {
			if (name == null || name.length() == 0) {
				throw new ResourceException("create: the input " + INPUT + " names no file");
			}
			folder.create(name);
			return null;
		}
		if (!"list".equals(_action)) {
			throw new ResourceException("Unknown action " + _action + " (list or create)");
		}
		WmRecord output = WmRecord.create();
		output.put(OUTPUT, folder.list(name));
		return output;
	}

	public void populateMetadata(ComplexMetadata md, Locale locale) throws ResourceException
	{
		FolderAdapter.describe(md, getClass(), locale);
		md.setResourceDomain("action", ACTIONS);
		md.setShowConnectionName(true);
	}

	/** Adds the input field and the output list to the service's signature when they are missing. */
	public void configureIOProperties(PipelineRecordProperties in, PipelineRecordProperties out)
	{
		addField(in, INPUT, 0);
		addField(out, OUTPUT, 1);
	}

	private static void addField(PipelineRecordProperties p, String name, int dim)
	{
		if (p != null && p.getRecord().getFieldByName(name) == null) {
			NSField f = new NSField(Namespace.current(), NSRecord.TYPE, name, 1, dim);
			f.setOptional(true);
			p.getRecord().addField(f);
		}
	}

	public String inputRecordName()
	{
		return null;
	}

	public String outputRecordName()
	{
		return null;
	}
}
