package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/** pub.ehcache.transaction and the xa cache joining the runtime's transaction manager. */
class EhcacheTransactionJobsTest extends ArtTestSupport {

	private static File folder;

	/** An enabled connection with a create service, for the steps of the xa flows. */
	@BeforeAll
	static void createService() throws Exception {
		// The folder is kept so the xa test can check which files the create step left.
		folder = connection("eh:conn");
		invoke("wm.art.ns:createAdapterService", "serviceName", "eh:create", "packageName", "WmFolderAdapter",
				"adapterName", "eh:conn", "templateName", FolderService.class.getName(), "templateProperties", doc("action", "create"));
	}

	/** One flow: start a transaction, run the step, end the transaction with commit or rollback. */
	private static String flow(String name, String type, String step, String end) {
		// For example, flow("local1", "local", S, "commit") gives startTransaction for local1,
		// then S, then commitTransaction with commitTransactionInput/transactionName=local1 and
		// commitTransactionInput/transactionType=local, all joined by " ; ".
		return "pub.ehcache.transaction:startTransaction cacheManagerName=TransactionalCacheManager"
				+ " startTransactionInput/transactionName=" + name + " startTransactionInput/transactionType=" + type
				+ " ; " + step + " ; pub.ehcache.transaction:" + end + "Transaction " + end + "TransactionInput/transactionName=" + name
				+ " " + end + "TransactionInput/transactionType=" + type;
	}

	/**
	 * Puts a key in a cache (and runs the extra step) in a transaction ended by commit and in another
	 * ended by rollback, then reads both keys in transactions, through the host's cache services.
	 */
	private static void commitsAndRollsBack(String type, String cache, UnaryOperator<String> extraStep) throws Exception {
		String put = "pub.cache:put cacheManagerName=TransactionalCacheManager cacheName=" + cache + " value=v key=";
		String get = "pub.cache:get cacheManagerName=TransactionalCacheManager cacheName=" + cache + " key=";
		// Flows 1 to 4 use different transaction names; the put of "undone" is the one rolled
		// back.
		String out = console(flow(type + "1", type, put + "kept" + extraStep.apply("kept"), "commit"),
				flow(type + "2", type, put + "undone" + extraStep.apply("undone"), "rollback"),
				flow(type + "3", type, get + "kept", "commit"), flow(type + "4", type, get + "undone", "commit"));
		assertFalse(out.contains("error"), out);
		assertTrue(out.contains("transactionType = " + type), out);
		// (?s) lets .* cross lines. The committed key reads back v, and the rolled-back key reads
		// back null.
		assertTrue(out.matches("(?s).*key = kept\nvalue = v\n.*key = undone\nvalue = \\(null\\)\n.*"), out);
	}

	@Test
	void localTransactionCommitsAndRollsBackThroughTheCacheManagersController() throws Exception {
		commitsAndRollsBack("local", "LocalTransactionalCache", key -> "");
	}

	@Test
	void xaCacheJoinsTheRuntimesTransactionManager() throws Exception {
		// The extra step creates "xa-" plus the key in the folder, so the file is committed or
		// rolled back together with the cache value.
		commitsAndRollsBack("xa", "XATransactionalCache", key -> " ; eh:create startsWith=xa-" + key);
		assertTrue(new File(folder, "xa-kept").isFile() && !new File(folder, "xa-undone").exists(), "the file is kept or dropped with the value");
	}

	@Test
	void commitWithAnEmptyOrUnknownNameAnswersTheServiceErrorText() {
		// A blank name and an unknown name give the same error text.
		for (String name : new String[] { " ", "nobody" }) {
			IData in = IDataFactory.create(new Object[][] { { "transactionName", name }, { "transactionType", "local" } });
			Exception e = assertThrows(Exception.class,
					() -> invoke("pub.ehcache.transaction:commitTransaction", "commitTransactionInput", in));
			assertEquals("Unable to commit transaction.  A valid transaction name and type must be specified.", e.getMessage());
		}
	}
}
