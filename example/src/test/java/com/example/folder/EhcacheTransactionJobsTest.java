package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/** J47 pub.ehcache.transaction and J48 the xa cache joining the runtime's transaction manager. */
class EhcacheTransactionJobsTest extends ArtTestSupport {

	private static final String MANAGER = "TransactionalCacheManager";

	private static void start(String name, String type) throws Exception {
		invoke("pub.ehcache.transaction:startTransaction", "cacheManagerName", MANAGER,
				"startTransactionInput", doc(name, type));
	}

	private static void end(String service, String name, String type) throws Exception {
		invoke("pub.ehcache.transaction:" + service + "Transaction", service + "TransactionInput", doc(name, type));
	}

	private static IData doc(String name, String type) {
		return IDataFactory.create(new Object[][] { { "transactionName", name }, { "transactionType", type } });
	}

	/** Puts k=v in the cache inside a transaction that ends with the service given, then reads it back. */
	private static Object putThenRead(String cacheName, String type, String endService) throws Exception {
		Cache cache = CacheManager.getCacheManager(MANAGER).getCache(cacheName);
		start("w-" + endService + type, type);
		cache.put(new Element("k-" + endService, "v"));
		end(endService, "w-" + endService + type, type);
		start("r-" + endService + type, type);
		Element e = cache.get("k-" + endService);
		end("commit", "r-" + endService + type, type);
		return e == null ? null : e.getObjectValue();
	}

	@Test
	void localTransactionCommitsAndRollsBackTheCacheManagersWork() throws Exception {
		assertEquals("v", putThenRead("LocalTransactionalCache", "local", "commit"));
		assertNull(putThenRead("LocalTransactionalCache", "local", "rollback"));
	}

	@Test
	void xaTransactionOfTheRuntimesTransactionManagerCommitsAndRollsBackTheXaCache() throws Exception {
		assertEquals("v", putThenRead("XATransactionalCache", "xa", "commit"));
		assertNull(putThenRead("XATransactionalCache", "xa", "rollback"));
	}

	@Test
	void commitWithAnEmptyOrUnknownNameAnswersTheServiceErrorText() {
		for (String name : new String[] { " ", "nobody" }) {
			Exception e = assertThrows(Exception.class, () -> end("commit", name, "local"));
			assertEquals("Unable to commit transaction.  A valid transaction name and type must be specified.", e.getMessage());
		}
	}
}
