// Stand-in for the webMethods Integration Server API: a document (record) and document type node.
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.util.ArrayList;

/**
 * A document: an ordered list of fields, some of them records themselves. As a node of the
 * namespace it is a document type. Its IData form is the one of NSField plus
 * "fields" (IData[] of the field forms), "publishable" and "uiEditable".
 */
public class NSRecord extends NSField
{
	public static final NSType TYPE = NSType.create("record");

	private final ArrayList<NSField> fields = new ArrayList<NSField>();
	private boolean uiEditable = true;
	private boolean publishable;

	public NSRecord(Namespace ns)
	{
		super(ns, null, FIELD_RECORD, 0);
	}

	public NSRecord(Namespace ns, String name, int dim)
	{
		super(ns, name, FIELD_RECORD, dim);
	}

	/** The record described by an IData form, or null when there is none. */
	public static NSRecord createRecord(Namespace ns, IData def)
	{
		if (def == null) return null;
		NSRecord r = new NSRecord(ns);
		r.setFromData(def);
		return r;
	}

	public NSType getNodeTypeObj()
	{
		return TYPE;
	}

	public synchronized NSField[] getFields()
	{
		return fields.toArray(new NSField[fields.size()]);
	}

	public synchronized NSField getFieldByName(String fieldName)
	{
		for (NSField f : fields) {
			if (f.getName() != null && f.getName().equals(fieldName)) return f;
		}
		return null;
	}

	public synchronized void addField(NSField field)
	{
		fields.add(field);
	}

	public synchronized void insertFieldAt(NSField field, int index)
	{
		fields.add(Math.max(0, Math.min(index, fields.size())), field);
	}

	/** Removes this field (the same object, else the first field with its name). */
	public synchronized void removeField(NSField field)
	{
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i) == field) {
				fields.remove(i);
				return;
			}
		}
		NSField f = getFieldByName(field.getName());
		if (f != null) fields.remove(f);
	}

	public void setUIEditable(boolean editable)
	{
		this.uiEditable = editable;
	}

	public boolean isPublishable()
	{
		return publishable;
	}

	/**
	 * The field at a path made of WmPathInfo segments ("/name;type;dim", or just "/name"),
	 * or null.
	 */
	public NSField findFromPath(String path)
	{
		String[] segs = WmPathInfo.split(path);
		NSRecord r = this;
		NSField f = null;
		for (int i = 0; i < segs.length; i++) {
			if (r == null) return null;
			f = r.getFieldByName(WmPathInfo.name(segs[i]));
			if (f == null) return null;
			r = f instanceof NSRecord ? (NSRecord) f : null;
		}
		return f;
	}

	/** Adds the fields of a path that are missing, with the types and dimensions the path gives. */
	public void mergePath(String path, Namespace ns)
	{
		String[] segs = WmPathInfo.split(path);
		NSRecord r = this;
		for (int i = 0; i < segs.length; i++) {
			String n = WmPathInfo.name(segs[i]);
			boolean leaf = i == segs.length - 1;
			int type = WmPathInfo.type(segs[i], leaf ? FIELD_STRING : FIELD_RECORD);
			int d = WmPathInfo.dim(segs[i]);
			NSField f = r.getFieldByName(n);
			if (f == null) {
				f = type == FIELD_RECORD ? new NSRecord(ns, n, d) : new NSField(ns, n, type, d);
				r.addField(f);
			}
			if (leaf) return;
			if (!(f instanceof NSRecord)) return;
			r = (NSRecord) f;
		}
	}

	public IData getAsData()
	{
		IData d = super.getAsData();
		IDataCursor c = d.getCursor();
		NSField[] fs = getFields();
		IData[] defs = new IData[fs.length];
		for (int i = 0; i < fs.length; i++) defs[i] = fs[i].getAsData();
		IDataUtil.put(c, "fields", defs);
		if (publishable) IDataUtil.put(c, "publishable", "true");
		if (!uiEditable) IDataUtil.put(c, "uiEditable", "false");
		c.destroy();
		return d;
	}

	public void setFromData(IData d)
	{
		if (d == null) return;
		super.setFromData(d);
		type = FIELD_RECORD;
		IDataCursor c = d.getCursor();
		publishable = IDataUtil.getBoolean(c, "publishable", publishable);
		uiEditable = IDataUtil.getBoolean(c, "uiEditable", uiEditable);
		Object fs = IDataUtil.get(c, "fields");
		c.destroy();
		if (fs instanceof IData[]) {
			IData[] defs = (IData[]) fs;
			synchronized (this) {
				fields.clear();
				for (int i = 0; i < defs.length; i++) {
					NSField f = createField(getNamespace(), defs[i]);
					if (f != null) fields.add(f);
				}
			}
		}
	}

	public Values getValues()
	{
		Values v = Values.use(IDataUtil.clone(getAsData()));
		if (getNSName() != null) v.put("node_nsName", getNSName().getFullName());
		if (getPackage() != null) v.put("node_pkg", getPackage().getName());
		v.put("node_type", TYPE.getType());
		return v;
	}

	public void setValues(Values v)
	{
		setFromData(v);
		if (getNSName() == null && v != null) setNSName(NSName.create(v.getString("node_nsName")));
	}

	public Object deepClone()
	{
		NSRecord r = new NSRecord(getNamespace());
		r.setFromData(getAsData());
		r.contentType = contentType;
		r.setNSName(getNSName());
		r.setPackage(getPackage());
		return r;
	}
}
