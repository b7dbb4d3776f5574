/*
 * Tests the folder adapter's create service run through console lines, where ";" chains calls
 * inside one line. The files left in one shared folder show what a commit keeps and what a
 * rollback or a failure removes.
 */
package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.data.IDataFactory;

/** Explicit ART transactions and the implicit transaction of a top-level service. */
class TransactionJobsTest extends ArtTestSupport {

	/**
	 * Created once and shared by all tests, which use different file name prefixes and check them
	 * with contains.
	 */
	private static File folder;

	@BeforeAll
	static void connectionAndCreateService() throws Exception {
		folder = newFolder();
		// The connection must exist and be enabled before the create service is defined on it.
		invoke("pub.art.connection:createConnectionNode", "connectionAlias", "tx:conn", "packageName", "WmFolderAdapter",
				"adapterTypeName", "FolderAdapter", "connectionFactoryType", FolderConnectionFactory.class.getName(),
				"connectionSettings", IDataFactory.create(new Object[][] { { "folder", folder.getPath() } }));
		invoke("pub.art.connection:enableConnection", "connectionAlias", "tx:conn");
		invoke("wm.art.ns:createAdapterService", "serviceName", "tx:create", "packageName", "WmFolderAdapter",
				"adapterName", "tx:conn", "templateName", FolderService.class.getName(),
				"templateProperties", IDataFactory.create(new Object[][] { { "action", "create" } }));
	}

	/**
	 * folder.list() has no set order, so the names are sorted to give stable messages.
	 */
	private static String files() {
		String[] names = folder.list();
		Arrays.sort(names);
		return String.join(",", names);
	}

	/** A flow: start transaction name, create the file, then end (commit or rollback) transaction endName. */
	private static String explicit(String name, String file, String end, String endName) {
		// For example, explicit("t1", "j45-commit", "commit", "t1") chains startTransaction with
		// t1, tx:create with startsWith=j45-commit, and commitTransaction with t1.
		return "wm.art.transaction:startTransaction startTransactionInput/transactionName=" + name
				+ " ; tx:create startsWith=" + file + " ; wm.art.transaction:" + end + "Transaction "
				+ end + "TransactionInput/transactionName=" + endName;
	}

	@Test
	void explicitTransactionCommitsOrUndoesTheWork() throws Exception {
		String out = console(explicit("t1", "j45-commit", "commit", "t1"), explicit("t2", "j45-rollback", "rollback", "t2"));
		assertTrue(out.contains("transactionName = t2") && !out.contains("error"), out);
		assertTrue(files().contains("j45-commit") && !files().contains("j45-rollback"), files());
	}

	@Test
	void topLevelServiceCommitsItsWorkOrUndoesItWhenItFails() throws Exception {
		// Called directly, outside the console, as a top-level service that succeeds.
		invoke("tx:create", "startsWith", "j46-ok");
		// The first line creates a file and then fails. The second opens transactions o7 and i7,
		// creates a file in each, then fails without closing them.
		String out = console("tx:create startsWith=j46-failed ; no.such:service",
				"wm.art.transaction:startTransaction startTransactionInput/transactionName=o7 ; tx:create startsWith=j46-outer"
				+ " ; wm.art.transaction:startTransaction startTransactionInput/transactionName=i7 ; tx:create startsWith=j46-inner ; no.such:service");
		assertTrue(out.startsWith("error: com.wm.app.b2b.server.ServiceException: no service named no.such:service"), out);
		assertTrue(files().contains("j46-ok") && !files().contains("j46-failed"), files());
		assertTrue(!files().contains("j46-outer") && !files().contains("j46-inner"), "the transactions the failed service left open are undone: " + files());
	}

	@Test
	void commitOfAnotherTransactionFailsAndTheLeftTransactionIsUndone() throws Exception {
		// Committing "other" while t3 is current fails on the first output line. t3's file is
		// undone, and the next line's create is still kept.
		String out = console(explicit("t3", "left", "commit", "other"),
				"tx:create startsWith=after");
		assertEquals("error: com.wm.pkg.art.error.DetailedServiceException: [ART.114.302] Unable to commit transaction other:"
				+ " the current transaction is t3.", out.split("\n")[0]);
		assertTrue(!files().contains("left") && files().contains("after"), files());
	}
}
