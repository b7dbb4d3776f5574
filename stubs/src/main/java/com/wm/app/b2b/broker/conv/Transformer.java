// Stand-in for the webMethods Integration Server API: makes a document type publishable.
package com.wm.app.b2b.broker.conv;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;

/**
 * There is no broker to create a document type on: transform checks that the document type exists
 * in the namespace, makes it publishable (marked so, with the envelope field "_env", a document,
 * appended as its last field) and answers {"isSuccessful": "true"}, else {"isSuccessful": "false",
 * "errors": IData[] {"error": message}}. The int and boolean arguments are not used.
 */
public class Transformer
{
	public static IData transform(Namespace ns, String documentTypeName, int unused1, int unused2, boolean unused3)
		throws Exception
	{
		String error = null;
		if (ns == null || documentTypeName == null) {
			error = "No namespace or document type name";
		} else {
			NSNode node = ns.getNode(documentTypeName);
			if (node == null) {
				error = "Document type " + documentTypeName + " does not exist";
			} else if (!(node instanceof NSRecord)) {
				error = documentTypeName + " is not a document type";
			}
		}
		if (error == null) {
			NSRecord record = (NSRecord) ns.getNode(documentTypeName);
			if (!record.isPublishable()) {
				record.setFromData(IDataFactory.create(new Object[][] {{"publishable", "true"}}));
				record.addField(new NSRecord(ns, "_env", 0));
			}
			return IDataFactory.create(new Object[][] {{"isSuccessful", "true"}});
		}
		return IDataFactory.create(new Object[][] {
			{"isSuccessful", "false"},
			{"errors", new IData[] {IDataFactory.create(new Object[][] {{"error", error}})}}});
	}
}
