// Stand-in for the webMethods Integration Server API: the store of a package's node descriptions.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.util.coder.IDataBinCoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps each node's description on disk, so the next run reads it back:
 * <home>/packages/<pkg>/ns/<folder>/<sub>/<node>/node.cnf for "folder.sub:node"
 * (a folder "folder.sub" has its own at ns/folder/sub/node.cnf).
 * A node.cnf is an IDataBinCoder stream of {name, file ("node.ndf"/"node.idf"), description}.
 * A document (NSRecord) found in a description is kept in its record form, and the
 * description is marked node_type "record".
 */
public class PackageStore
{
	static final String FILE = "node.cnf";

	private final File nsDir;

	PackageStore(File packageDir)
	{
		this.nsDir = new File(packageDir, "ns");
	}

	public boolean descriptionExists(NSName name)
	{
		return name != null && fileOf(name).isFile();
	}

	/** Writes the description of the node (fileName "node.ndf" for a node, "node.idf" for a folder). */
	public void addToNode(NSName name, String fileName, IData description) throws IOException
	{
		write(name, fileName, description);
	}

	public void updateDescription(NSName name, IData description) throws IOException
	{
		write(name, "node.ndf", description);
	}

	public void deleteDescription(NSName name)
	{
		if (name == null) return;
		File f = fileOf(name);
		f.delete();
		for (File d = f.getParentFile(); d != null && !d.equals(nsDir); d = d.getParentFile()) {
			String[] left = d.list();
			if (left == null || left.length > 0 || !d.delete()) break;
		}
	}

	/** A description read back: the node's name, its file name and its description. */
	static final class Entry
	{
		final NSName name;
		final String fileName;
		final IData description;

		Entry(NSName name, String fileName, IData description)
		{
			this.name = name;
			this.fileName = fileName;
			this.description = description;
		}
	}

	/** Every description of the package, folders before what they hold. */
	List<Entry> readAll()
	{
		List<Entry> list = new ArrayList<Entry>();
		collect(nsDir, list);
		return list;
	}

	private void collect(File dir, List<Entry> list)
	{
		File f = new File(dir, FILE);
		if (f.isFile()) {
			try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
				IData d = new IDataBinCoder().decode(in);
				IDataCursor c = d.getCursor();
				NSName name = NSName.create(IDataUtil.getString(c, "name"));
				String fileName = IDataUtil.getString(c, "file");
				IData description = IDataUtil.getIData(c, "description");
				c.destroy();
				if (name != null && description != null) list.add(new Entry(name, fileName, description));
			} catch (IOException e) {
				System.err.println("cannot read " + f + ": " + e.getMessage());
			}
		}
		File[] subs = dir.listFiles();
		if (subs == null) return;
		Arrays.sort(subs);
		for (File s : subs) {
			if (s.isDirectory()) collect(s, list);
		}
	}

	private File fileOf(NSName name)
	{
		String full = name.getFullName();
		File d = nsDir;
		for (String part : full.replace(':', '.').split("\\.")) {
			d = new File(d, part);
		}
		return new File(d, FILE);
	}

	private void write(NSName name, String fileName, IData description) throws IOException
	{
		if (name == null) throw new IOException("no node name");
		IData stored = IDataFactory.create();
		IDataCursor sc = stored.getCursor();
		boolean hasRecord = false;
		boolean hasType = false;
		if (description != null) {
			IDataCursor c = description.getCursor();
			while (c.next()) {
				Object v = c.getValue();
				if (v instanceof NSRecord) {
					v = ((NSRecord) v).getAsData();
					hasRecord = true;
				} else if (v instanceof NSNode) {
					v = ((NSNode) v).getAsData();
				}
				if ("node_type".equals(c.getKey())) hasType = true;
				sc.insertAfter(c.getKey(), v);
			}
			c.destroy();
		}
		if (hasRecord && !hasType) sc.insertAfter("node_type", NSRecord.TYPE.getType());
		sc.destroy();

		IData file = IDataFactory.create(new Object[][] {
			{ "name", name.getFullName() },
			{ "file", fileName },
			{ "description", stored } });
		File f = fileOf(name);
		f.getParentFile().mkdirs();
		File tmp = new File(f.getParentFile(), FILE + ".tmp");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
			new IDataBinCoder().encode(out, file);
		}
		if (!tmp.renameTo(f)) {
			f.delete();
			if (!tmp.renameTo(f)) throw new IOException("cannot write " + f);
		}
	}
}
