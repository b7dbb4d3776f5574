package com.example.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/** J47 pub.ehcache.transaction and J48 the xa cache joining the runtime's transaction manager. */
class EhcacheTransactionJobsTest extends ArtTestSupport {

	/** A step for the flows below: test:put puts key=v in the cache named cache, test:get reads key into value. */
	@BeforeAll
	static void cacheSteps() {
		Namespace.current().putNode(new BaseService(null, NSName.create("test:put"), NSServiceType.create("java", "default")) {
			public IData baseInvoke(IData p) {
				IDataCursor c = p.getCursor();
				cache(c).put(new Element(IDataUtil.getString(c, "key"), "v"));
				c.destroy();
				return p;
			}
		}, null);
		Namespace.current().putNode(new BaseService(null, NSName.create("test:get"), NSServiceType.create("java", "default")) {
			public IData baseInvoke(IData p) {
				IDataCursor c = p.getCursor();
				Element e = cache(c).get(IDataUtil.getString(c, "key"));
				IDataUtil.put(c, "value", e == null ? "none" : e.getObjectValue());
				c.destroy();
				return p;
			}
		}, null);
	}

	private static net.sf.ehcache.Cache cache(IDataCursor c) {
		return CacheManager.getCacheManager("TransactionalCacheManager").getCache(IDataUtil.getString(c, "cache"));
	}

	/** One flow: start a transaction, run the step, end the transaction with commit or rollback. */
	private static String flow(String name, String type, String step, String end) {
		return "pub.ehcache.transaction:startTransaction cacheManagerName=TransactionalCacheManager"
				+ " startTransactionInput/transactionName=" + name + " startTransactionInput/transactionType=" + type
				+ " ; " + step + " ; pub.ehcache.transaction:" + end + "Transaction " + end + "TransactionInput/transactionName=" + name
				+ " " + end + "TransactionInput/transactionType=" + type;
	}

	/** Puts a key in a cache in a transaction ended by commit and another ended by rollback, then reads both. */
	private static void commitsAndRollsBack(String type, String cache) throws Exception {
		String out = console(flow(type + "1", type, "test:put cache=" + cache + " key=kept", "commit"),
				flow(type + "2", type, "test:put cache=" + cache + " key=undone", "rollback"),
				flow(type + "3", type, "test:get cache=" + cache + " key=kept", "commit"),
				flow(type + "4", type, "test:get cache=" + cache + " key=undone", "commit"));
		assertFalse(out.contains("error"), out);
		assertTrue(out.contains("transactionType = " + type), out);
		assertTrue(out.matches("(?s).*value = v\n.*value = none\n.*"), out);
	}

	@Test
	void localTransactionCommitsAndRollsBackThroughTheCacheManagersController() throws Exception {
		commitsAndRollsBack("local", "LocalTransactionalCache");
	}

	@Test
	void xaCacheJoinsTheRuntimesTransactionManager() throws Exception {
		commitsAndRollsBack("xa", "XATransactionalCache");
	}

	@Test
	void commitWithAnEmptyOrUnknownNameAnswersTheServiceErrorText() {
		for (String name : new String[] { " ", "nobody" }) {
			IData in = IDataFactory.create(new Object[][] { { "transactionName", name }, { "transactionType", "local" } });
			Exception e = assertThrows(Exception.class,
					() -> invoke("pub.ehcache.transaction:commitTransaction", "commitTransactionInput", in));
			assertEquals("Unable to commit transaction.  A valid transaction name and type must be specified.", e.getMessage());
		}
	}
}
