// Stand-in for the webMethods Integration Server API: the binary IData coder.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Writes an IData to a stream and reads it back: nested IData, IData[] and Values[],
 * String, String[], String[][], Object[] and null round-trip exactly; any other Serializable
 * value goes through Java serialization. The format is private to this stand-in (magic "WIDB",
 * version 2).
 */
public class IDataBinCoder
{
	private static final int MAGIC = 0x57494442; // "WIDB"
	private static final int VERSION = 2;

	private static final byte T_NULL = 0;
	private static final byte T_STRING = 1;
	private static final byte T_IDATA = 2;
	private static final byte T_IDATA_ARRAY = 3;
	private static final byte T_VALUES_ARRAY = 4;
	private static final byte T_STRING_ARRAY = 5;
	private static final byte T_STRING_TABLE = 6;
	private static final byte T_OBJECT_ARRAY = 7;
	private static final byte T_SERIALIZED = 8;

	public IDataBinCoder()
	{
	}

	public void encode(OutputStream out, IData data) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(MAGIC);
		dos.writeInt(VERSION);
		writeValue(dos, data);
		dos.flush();
	}

	public IData decode(InputStream in) throws IOException
	{
		DataInputStream dis = new DataInputStream(in);
		if (dis.readInt() != MAGIC) throw new IOException("not an IData stream");
		int version = dis.readInt();
		if (version != VERSION) throw new IOException("unknown IData stream version " + version);
		Object o = readValue(dis);
		if (o != null && !(o instanceof IData)) throw new IOException("the stream does not hold an IData");
		return (IData) o;
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException
	{
		if (v == null) {
			out.writeByte(T_NULL);
		} else if (v instanceof String) {
			out.writeByte(T_STRING);
			writeString(out, (String) v);
		} else if (v instanceof IData) {
			out.writeByte(T_IDATA);
			IDataCursor c = ((IData) v).getCursor();
			out.writeInt(IDataUtil.size(c));
			if (c.first()) {
				do {
					writeNullableString(out, c.getKey());
					writeValue(out, c.getValue());
				} while (c.next());
			}
			c.destroy();
		} else if (v instanceof Values[]) {
			out.writeByte(T_VALUES_ARRAY);
			writeArray(out, (Object[]) v);
		} else if (v instanceof IData[]) {
			out.writeByte(T_IDATA_ARRAY);
			writeArray(out, (Object[]) v);
		} else if (v instanceof String[][]) {
			out.writeByte(T_STRING_TABLE);
			writeArray(out, (Object[]) v);
		} else if (v instanceof String[]) {
			out.writeByte(T_STRING_ARRAY);
			writeArray(out, (Object[]) v);
		} else if (v.getClass() == Object[].class) {
			out.writeByte(T_OBJECT_ARRAY);
			writeArray(out, (Object[]) v);
		} else if (v instanceof Serializable) {
			out.writeByte(T_SERIALIZED);
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(v);
			oos.close();
			byte[] b = bos.toByteArray();
			out.writeInt(b.length);
			out.write(b);
		} else {
			throw new IOException("cannot encode a value of class " + v.getClass().getName());
		}
	}

	private Object readValue(DataInputStream in) throws IOException
	{
		byte t = in.readByte();
		switch (t) {
		case T_NULL:
			return null;
		case T_STRING:
			return readString(in);
		case T_IDATA: {
			int n = in.readInt();
			IData d = IDataFactory.create();
			IDataCursor c = d.getCursor();
			for (int i = 0; i < n; i++) {
				String k = readNullableString(in);
				c.insertAfter(k, readValue(in));
			}
			c.destroy();
			return d;
		}
		case T_VALUES_ARRAY: {
			int n = in.readInt();
			if (n < 0) return null;
			Values[] a = new Values[n];
			for (int i = 0; i < n; i++) a[i] = Values.use((IData) readValue(in));
			return a;
		}
		case T_IDATA_ARRAY: {
			int n = in.readInt();
			if (n < 0) return null;
			IData[] a = new IData[n];
			for (int i = 0; i < n; i++) a[i] = (IData) readValue(in);
			return a;
		}
		case T_STRING_TABLE: {
			int n = in.readInt();
			if (n < 0) return null;
			String[][] a = new String[n][];
			for (int i = 0; i < n; i++) a[i] = (String[]) readValue(in);
			return a;
		}
		case T_STRING_ARRAY: {
			int n = in.readInt();
			if (n < 0) return null;
			String[] a = new String[n];
			for (int i = 0; i < n; i++) a[i] = (String) readValue(in);
			return a;
		}
		case T_OBJECT_ARRAY: {
			int n = in.readInt();
			if (n < 0) return null;
			Object[] a = new Object[n];
			for (int i = 0; i < n; i++) a[i] = readValue(in);
			return a;
		}
		case T_SERIALIZED: {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			ObjectInputStream ois = new ObjectInputStream(new java.io.ByteArrayInputStream(b)) {
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					try {
						return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			try {
				return ois.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException("cannot decode a value: " + e.getMessage(), e);
			} finally {
				ois.close();
			}
		}
		default:
			throw new IOException("bad value tag " + t + " in IData stream");
		}
	}

	private void writeArray(DataOutputStream out, Object[] a) throws IOException
	{
		out.writeInt(a.length);
		for (int i = 0; i < a.length; i++) writeValue(out, a[i]);
	}

	private static void writeString(DataOutputStream out, String s) throws IOException
	{
		byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException
	{
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	private static void writeNullableString(DataOutputStream out, String s) throws IOException
	{
		out.writeBoolean(s != null);
		if (s != null) writeString(out, s);
	}

	private static String readNullableString(DataInputStream in) throws IOException
	{
		return in.readBoolean() ? readString(in) : null;
	}
}
