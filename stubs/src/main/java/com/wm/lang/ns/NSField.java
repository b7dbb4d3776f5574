// Stand-in for the webMethods Integration Server API: a field of a document (record).
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;

/**
 * A document field: name, type (1 string, 2 record, 3 object, 4 record reference),
 * dimension (0 scalar, 1 list, 2 table), comment, hints and flags.
 * Its IData form (getAsData / NSRecord.createRecord) is
 * {name, type ("string"|"record"|"object"|"recref"), dim, nillable, optional, comment,
 *  javaWrapperType, hints} and, for records, fields (IData[]).
 */
public class NSField extends NSNode
{
	static final int FIELD_STRING = 1;
	static final int FIELD_RECORD = 2;

	private static final String[] TYPE_NAMES = { "unknown", "string", "record", "object", "recref" };

	protected String name;
	protected int type;
	protected int dim;
	protected String comment;
	protected ContentType contentType;
	protected IData hints;
	protected int javaWrapperType;
	protected boolean nillable = true;
	protected boolean optional = false;

	public NSField(Namespace ns, String name, int type, int dim)
	{
		super(ns, null, null, null);
		this.name = name;
		this.type = type;
		this.dim = dim;
	}

	public NSField(Namespace ns, NSType parentType, String name, int type, int dim)
	{
		this(ns, name, type, dim);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setContentType(ContentType contentType)
	{
		this.contentType = contentType;
	}

	public IData getHints()
	{
		return hints;
	}

	public void setHints(IData hints)
	{
		this.hints = hints;
	}

	public void setJavaWrapperType(int javaWrapperType)
	{
		this.javaWrapperType = javaWrapperType;
	}

	public void setNillable(boolean nillable)
	{
		this.nillable = nillable;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	public IData getAsData()
	{
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		IDataUtil.put(c, "name", name);
		IDataUtil.put(c, "type", typeName(type));
		IDataUtil.put(c, "dim", String.valueOf(dim));
		IDataUtil.put(c, "nillable", String.valueOf(nillable));
		IDataUtil.put(c, "optional", String.valueOf(optional));
		if (comment != null) IDataUtil.put(c, "comment", comment);
		if (javaWrapperType != 0) IDataUtil.put(c, "javaWrapperType", String.valueOf(javaWrapperType));
		if (hints != null) IDataUtil.put(c, "hints", IDataUtil.clone(hints));
		c.destroy();
		return d;
	}

	public void setFromData(IData d)
	{
		if (d == null) return;
		IDataCursor c = d.getCursor();
		String n = IDataUtil.getString(c, "name");
		if (n != null) name = n;
		String t = IDataUtil.getString(c, "type");
		if (t != null) type = typeCode(t);
		dim = IDataUtil.getInt(c, "dim", dim);
		nillable = IDataUtil.getBoolean(c, "nillable", nillable);
		optional = IDataUtil.getBoolean(c, "optional", optional);
		String cm = IDataUtil.getString(c, "comment");
		if (cm != null) comment = cm;
		javaWrapperType = IDataUtil.getInt(c, "javaWrapperType", javaWrapperType);
		IData h = IDataUtil.getIData(c, "hints");
		if (h != null) hints = IDataUtil.clone(h);
		c.destroy();
	}

	/** A field or record built from its IData form. */
	static NSField createField(Namespace ns, IData d)
	{
		if (d == null) return null;
		IDataCursor c = d.getCursor();
		String t = IDataUtil.getString(c, "type");
		boolean isRecord = IDataUtil.get(c, "fields") != null;
		c.destroy();
		NSField f;
		if (isRecord || (t != null && typeCode(t) == FIELD_RECORD)) {
			f = new NSRecord(ns);
		} else {
			f = new NSField(ns, null, FIELD_STRING, 0);
		}
		f.setFromData(d);
		return f;
	}

	static String typeName(int type)
	{
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
	}

	static int typeCode(String t)
	{
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(t)) return i;
		}
		try {
			return Integer.parseInt(t.trim());
		} catch (NumberFormatException e) {
			return FIELD_STRING;
		}
	}
}
