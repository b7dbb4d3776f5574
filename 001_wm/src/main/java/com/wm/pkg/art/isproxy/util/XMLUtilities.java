package com.wm.pkg.art.isproxy.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts between XML documents and nested HashMaps.
 * <p>
 * An element with neither attributes nor child elements is a String (its trimmed text); any other
 * element is a HashMap holding its attributes under "@" + attribute name and its child elements under
 * their tag names. Child elements whose tag is one of the array tags are gathered, in document order,
 * into a HashMap[] under their tag name. The returned map holds the document's root element under its
 * tag name; writing does the reverse, each entry of the given map becoming one top level element.
 */
public class XMLUtilities {

	private static final String ATTRIBUTE_PREFIX = "@";

	/**
	 * Reads an XML document into a HashMap.
	 * 
	 * @param stream the document
	 * @param arrayTags tags of the elements that are always read as HashMap[] entries
	 * @return a map holding the root element under its tag name
	 * @throws IOException if the document cannot be read or parsed
	 */
	public static HashMap xmlStreamToHashMap(InputStream stream, String[] arrayTags) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(stream);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot parse XML: " + e.getMessage(), e);
		}

		Set arrays = new HashSet();
		if (arrayTags != null) {
			arrays.addAll(Arrays.asList(arrayTags));
		}

		HashMap result = new HashMap();
		Element root = doc.getDocumentElement();
		if (root != null) {
			String tag = root.getTagName();
			if (arrays.contains(tag)) {
				result.put(tag, new HashMap[] { (HashMap) toValue(root, arrays, true) });
			} else {
				result.put(tag, toValue(root, arrays, false));
			}
		}
		return result;
	}

	/**
	 * Writes a HashMap as an XML document (UTF-8).
	 * 
	 * @param data the map to write; its entries become the top level elements
	 * @param stream where the document is written
	 * @return the number of bytes written
	 * @throws IOException if the document cannot be written
	 */
	public static int hashMapToXMLStream(HashMap data, OutputStream stream) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (data != null) {
			Iterator it = data.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = String.valueOf(entry.getKey());
				if (!key.startsWith(ATTRIBUTE_PREFIX)) {
					writeEntry(sb, key, entry.getValue(), 0);
				}
			}
		}
		byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
		stream.write(bytes);
		return bytes.length;
	}

	private static Object toValue(Element element, Set arrays, boolean forceMap) {
		NamedNodeMap attributes = element.getAttributes();
		List children = new ArrayList();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.add(n);
			}
		}

		if (!forceMap && attributes.getLength() == 0 && children.isEmpty()) {
			return element.getTextContent().trim();
		}

		HashMap map = new HashMap();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			map.put(ATTRIBUTE_PREFIX + a.getNodeName(), a.getNodeValue());
		}

		HashMap lists = new HashMap();
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String tag = child.getTagName();
			if (arrays.contains(tag)) {
				List list = (List) lists.get(tag);
				if (list == null) {
					list = new ArrayList();
					lists.put(tag, list);
				}
				list.add(toValue(child, arrays, true));
			} else {
				map.put(tag, toValue(child, arrays, false));
			}
		}
		Iterator it = lists.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			List list = (List) entry.getValue();
			map.put(entry.getKey(), list.toArray(new HashMap[list.size()]));
		}
		return map;
	}

	private static void writeEntry(StringBuilder sb, String tag, Object value, int depth) {
		if (value == null) {
			return;
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			for (int i = 0; i < array.length; i++) {
				writeEntry(sb, tag, array[i], depth);
			}
			return;
		}
		if (value instanceof List) {
			writeEntry(sb, tag, ((List) value).toArray(), depth);
			return;
		}

		indent(sb, depth);
		sb.append('<').append(tag);
		if (value instanceof Map) {
			Map map = (Map) value;
			boolean hasChildren = false;
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = String.valueOf(entry.getKey());
				if (key.startsWith(ATTRIBUTE_PREFIX)) {
					if (entry.getValue() != null) {
						sb.append(' ').append(key.substring(ATTRIBUTE_PREFIX.length())).append("=\"")
								.append(escape(String.valueOf(entry.getValue()))).append('"');
					}
				} else if (entry.getValue() != null) {
					hasChildren = true;
				}
			}
			if (!hasChildren) {
				sb.append("/>\n");
				return;
			}
			sb.append(">\n");
			it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = String.valueOf(entry.getKey());
				if (!key.startsWith(ATTRIBUTE_PREFIX)) {
					writeEntry(sb, key, entry.getValue(), depth + 1);
				}
			}
			indent(sb, depth);
			sb.append("</").append(tag).append(">\n");
		} else {
			sb.append('>').append(escape(String.valueOf(value))).append("</").append(tag).append(">\n");
		}
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
