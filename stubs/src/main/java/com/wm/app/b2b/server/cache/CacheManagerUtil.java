// Stand-in for the webMethods Integration Server API: the server's named Ehcache cache managers.
package com.wm.app.b2b.server.cache;

import com.wm.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.ClusterScheme;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;

/**
 * getCacheManager(name) returns the Ehcache CacheManager of that name. The first call creates it
 * from <server home>/config/ehcache/<name>.xml (its name attribute is forced to the given name);
 * when that file does not exist it is written first, in its plainest form (no disk store, no
 * update check):
 * <ul>
 * <li>for "SoftwareAG.IS.ART" (the adapter runtime): the cache ListenerStateStore;</li>
 * <li>for any other name: the caches LocalTransactionalCache (transactionalMode="local", for the
 * cache manager's TransactionController) and XATransactionalCache (transactionalMode="xa_strict",
 * whose XAResource Ehcache enlists in the JTA transactions of the adapter runtime's transaction
 * manager through com.wm.ehcache.transactionmanager.WmTransactionManagerLookup.register).</li>
 * </ul>
 * The cache manager "SoftwareAG.IS.ART" answers getCluster(ClusterScheme.TERRACOTTA) with a
 * cluster of one node, this server (OneNodeCluster).
 * Once created, the cache manager can also be found with CacheManager.getCacheManager(name).
 * Returns null when the cache manager cannot be created (the error is written to stderr).
 * <p>
 * The start calls startCacheManagers once the packages are loaded: it creates the cache manager of
 * every configuration file in <server home>/config/ehcache, and "TransactionalCacheManager" (its
 * file written first when it does not exist).
 */
public class CacheManagerUtil
{
	static final String ART_CACHE_MANAGER = "SoftwareAG.IS.ART";
	static final String DEFAULT_CACHE_MANAGER = "TransactionalCacheManager";

	public static void startCacheManagers()
	{
		getCacheManager(DEFAULT_CACHE_MANAGER);
		File[] files = configFile(DEFAULT_CACHE_MANAGER).getParentFile().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String file = files[i].getName();
			if (file.endsWith(".xml")) {
				getCacheManager(file.substring(0, file.length() - 4));
			}
		}
	}

	public static synchronized CacheManager getCacheManager(String name)
	{
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		CacheManager manager = CacheManager.getCacheManager(name);
		if (manager != null) {
			return manager;
		}
		try {
			File file = configFile(name);
			if (!file.exists()) {
				writeDefaultConfig(file, name);
			}
			Configuration configuration = ConfigurationFactory.parseConfiguration(file);
			configuration.setName(name);
			if (!ART_CACHE_MANAGER.equals(name)) {
				return CacheManager.newInstance(configuration);
			}
			return new CacheManager(configuration) {
				public CacheCluster getCluster(ClusterScheme scheme) {
					return scheme == ClusterScheme.TERRACOTTA ? OneNodeCluster.INSTANCE : super.getCluster(scheme);
				}
			};
		} catch (Exception e) {
			System.err.println("Cache manager " + name + " could not be created: " + e);
			return null;
		}
	}

	private static File configFile(String name)
	{
		File dir = new File(new File(Config.getUserDir(), "config"), "ehcache");
		return new File(dir, name + ".xml");
	}

	private static void writeDefaultConfig(File file, String name) throws IOException
	{
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create folder " + dir);
		}
		String nl = System.lineSeparator();
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(nl);
		xml.append("<ehcache name=\"").append(escape(name)).append("\" updateCheck=\"false\">").append(nl);
		if (ART_CACHE_MANAGER.equals(name)) {
			xml.append("  <defaultCache maxEntriesLocalHeap=\"10000\" eternal=\"true\"/>").append(nl);
			xml.append("  <cache name=\"ListenerStateStore\" maxEntriesLocalHeap=\"10000\" eternal=\"true\"/>").append(nl);
		} else {
			xml.append("  <transactionManagerLookup class=\"com.wm.ehcache.transactionmanager.WmTransactionManagerLookup\"")
				.append(" properties=\"\" propertySeparator=\";\"/>").append(nl);
			xml.append("  <defaultCache maxEntriesLocalHeap=\"10000\" eternal=\"true\"/>").append(nl);
			xml.append("  <cache name=\"LocalTransactionalCache\" maxEntriesLocalHeap=\"10000\" eternal=\"true\"")
				.append(" transactionalMode=\"local\"/>").append(nl);
			xml.append("  <cache name=\"XATransactionalCache\" maxEntriesLocalHeap=\"10000\" eternal=\"true\"")
				.append(" transactionalMode=\"xa_strict\"/>").append(nl);
		}
		xml.append("</ehcache>").append(nl);
		Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			w.write(xml.toString());
		} finally {
			w.close();
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
