/*
 * Coordinates a listener's run state across the members of an Integration Server cluster through a
 * shared Ehcache store named "ListenerStateStore", which is reached through ListenerStateAccess.
 * In that store the listener's full name maps to its cluster-wide state word. The full name plus
 * "primaryNode" holds the cluster ID of the member running a single-node listener, and the full
 * name plus "primaryNodeMachineName" holds that member's node name. Single-node listeners lock the
 * primaryNode entry and recheck it before a member claims the role and calls exec. Multi-node
 * listeners only pass state words through the store. A cache put listener applies state written by
 * other members to this member, and a topology listener reassigns listeners whose primary member
 * left the cluster.
 */
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.pkg.art.cluster.CoordinationLog;
import com.wm.pkg.art.cluster.ListenerStateAccess;
import com.wm.pkg.art.data.IDataExt;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.isproxy.ClusterManager;
import com.wm.util.Values;

import java.util.Collection;
import java.util.Iterator;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.cluster.CacheCluster;
import net.sf.ehcache.cluster.ClusterNode;
import net.sf.ehcache.cluster.ClusterScheme;
import net.sf.ehcache.cluster.ClusterTopologyListener;
import net.sf.ehcache.event.CacheEventListener;

public class ClusterAwareListenerNode extends ListenerNode {

	/**
	 * Read once per instance; only the exact string "true" from ClusterManager makes
	 * setNodePropertiesFromIData install a cluster-aware state handler.
	 */
	private boolean isClusteredEnv = ClusterManager.getClusterEnabled().equals("true");

	/**
	 * Suffix appended to the listener's full name to form its shared-store keys.
	 */
	private static final String PRIMARY_NODE_LABEL = "primaryNode";
	private static final String PRIMARY_NODE_MACHINE_LABEL = "primaryNodeMachineName";
	/**
	 * Set from the adapter type in setNodePropertiesFromIData; stays false when no adapter type
	 * matches the listener class.
	 */
	private boolean isMultiNode = false;

	ClusterAwareListenerNode(Namespace ns, Values v) {
		super(ns, v);
	}

	ClusterAwareListenerNode(Namespace ns, NSPackage pkg, NSName nsName) {
		super(ns, pkg, nsName);
	}

	@Override
	protected synchronized void setNodePropertiesFromIData(IData data) {
		// The super call runs first so that the listener class name and this.data are in place
		// before the adapter type lookup and the thread defaults below.
		super.setNodePropertiesFromIData(data);

		AdapterType adapterType = AdapterTypeManager.getAdapterTypeByListenerClassName(getListenerClassName());

		if (adapterType != null) {
			isMultiNode = adapterType.isListenerTypeMultiNode(getListenerClassName());
		}
		// Wraps this.data, the node's own data as filled by the super call, not the data argument.
		IDataExt dext = new IDataExt(this.data);

		// A missing or "singleThread" configuration is written back as single-threaded with the
		// default count; any other configuration is left unchanged.
		if (dext.get("threadConfiguration") == null || dext.get("threadConfiguration").equals("singleThread")) {
			dext.set("threadConfiguration", "singleThread");
			dext.set("threadCount", DEFAULT_THREAD_COUNT);
		}

		// Outside a cluster, the handler chosen by the superclass is kept.
		if (isClusteredEnv) {
			try {
				// Either constructor can throw when the cache or store cannot be reached; the
				// failure is then logged and stateHandler keeps its previous value.
				stateHandler = isMultiNode ? new MultiNodeListenerStateHandler()
						: new ClusterAwareListenerStateHandler();
			} catch (DetailedException de) {
				CoordinationLog.errorMsg(null, 115, 3315, new String[] { getNSName().getFullName() }, de);
			}
		}
	}

	public boolean isMultiNode() {
		return this.isMultiNode;
	}

	/**
	 * Pairs this member's local state with the shared state. In each do* method, onAllNodes
	 * chooses between writing to the shared store, which other members receive through
	 * ListenerStateCacheEventListener, and acting on this member only.
	 */
	class ClusterAwareListenerStateHandler extends ListenerStateHandler {
		NonClusteredListenerState listenerLocalState = null;
		ClusteredListenerState clusteredListenerState = null;

		public ClusterAwareListenerStateHandler() throws DetailedException {
			super();
			clusteredListenerState = new ClusteredListenerState();
			listenerLocalState = new NonClusteredListenerState();
		}

		public void updateState(String state) {
			listenerLocalState.set(state);
		}

		@Override
		public void initializeState(boolean canStart) {
			try {
				// May elect this member as primary and start the listener; failures go to
				// ErrorManager rather than to the caller.
				clusteredListenerState.initialize(canStart);
			} catch (DetailedException de) {
				ErrorManager.put(de);
			}
		}

		@Override
		public void doEnable(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				// enable may claim the primary role and exec. The local state then copies the
				// shared word, for example "enablePending" until markEnableCompleted runs.
				clusteredListenerState.enable();
				listenerLocalState.set(clusteredListenerState.get());
			} else {
				// When this member is already primary, the local word only becomes "enabled".
				// Otherwise this member records itself as primary and runs the local enable.
				if (clusteredListenerState.isActive()) {
					listenerLocalState.set("enabled");
				} else {
					clusteredListenerState.markActive();
					listenerLocalState.enable();
				}
			}
		}

		@Override
		public void markEnableCompleted() {
			// Local completion runs first; the shared call then promotes "enablePending" to
			// "enabled".
			listenerLocalState.enableCompleted();
			clusteredListenerState.enableCompleted();
		}

		@Override
		public void markExecCompleted() {
			listenerLocalState.execCompleted();
		}

		@Override
		public void doDisable(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				// The primary member stops locally and clears the primary keys before "disabled"
				// is written to the store, so the other members receive both changes.
				if (clusteredListenerState.isActive()) {
					listenerLocalState.disable();
					clusteredListenerState.markInActive();
				}
				clusteredListenerState.disable();
			} else {
				// Only the primary runs the local disable and gives up the role; any other member
				// just records "disabled".
				if (clusteredListenerState.isActive()) {
					listenerLocalState.disable();
					clusteredListenerState.markInActive();
				} else {
					listenerLocalState.set("disabled");
				}
			}
		}

		@Override
		public void doSuspend(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				// Same pattern as doDisable, with "suspended" written to the store.
				if (clusteredListenerState.isActive()) {
					listenerLocalState.suspend();
					clusteredListenerState.markInActive();
				}
				clusteredListenerState.suspend();
			} else {
				if (clusteredListenerState.isActive()) {
					listenerLocalState.suspend();
					clusteredListenerState.markInActive();
				} else {
					listenerLocalState.set("suspended");
				}
			}
		}

		@Override
		public void doResume(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				// A cluster-wide resume goes through enable, because resume on the shared state
				// does nothing.
				clusteredListenerState.enable();
				listenerLocalState.set(clusteredListenerState.get());
			} else {
				if (clusteredListenerState.isActive()) {
					listenerLocalState.set("enabled");
				} else {
					clusteredListenerState.markActive();
					listenerLocalState.resume();
				}
			}
		}

		@Override
		public ListenerState getListenerState() {
			// ListenerStateCacheEventListener and ClusterEventListener cast this result to
			// ClusteredListenerState.
			return clusteredListenerState;
		}

		@Override
		public NonClusteredListenerState getListenerLocalState() {
			return listenerLocalState;
		}

		@Override
		public void setLocalState(String state) {
			listenerLocalState.set(state);
		}
	}

	/**
	 * Each member runs a multi-node listener itself, so no primary is elected. A cluster-wide call
	 * writes a state word ("resumed" for resume) that every member's cache listener applies
	 * locally. A local call acts on this member alone.
	 */
	class MultiNodeListenerStateHandler extends ClusterAwareListenerStateHandler {
		public MultiNodeListenerStateHandler() throws DetailedException {
			super();
		}

		@Override
		public void updateState(String state) {
			listenerLocalState.set(state);
		}

		@Override
		public void initializeState(boolean canStart) {
			// Uses only the local state, so initialization claims no primary entry.
			listenerLocalState.initialize(canStart);
		}

		@Override
		public void doEnable(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				clusteredListenerState.set("enabled");
			} else {
				listenerLocalState.enable();
			}
		}

		@Override
		public void markEnableCompleted() {
			// The shared state is not touched because this handler never writes "enablePending".
			listenerLocalState.enableCompleted();
		}

		@Override
		public void markExecCompleted() {
			listenerLocalState.execCompleted();
		}

		@Override
		public void doDisable(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				clusteredListenerState.set("disabled");
			} else {
				listenerLocalState.disable();
			}
		}

		@Override
		public void doSuspend(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				clusteredListenerState.set("suspended");
			} else {
				listenerLocalState.suspend();
			}
		}

		@Override
		public void doResume(boolean onAllNodes) throws DetailedException {
			if (onAllNodes) {
				clusteredListenerState.set("resumed");
			} else {
				listenerLocalState.resume();
			}
		}
	}

	/**
	 * Shared view of one listener's state. get and set read and write the store entry keyed by the
	 * listener's full name, and the primary keys use the suffixes described above.
	 */
	class ClusteredListenerState implements ListenerState {
		private static final String CACHE_MANAGER_NAME = "SoftwareAG.IS.ART";
		CacheManager cacheManager = null;
		CacheCluster cluster = null;
		private boolean isInitialized;
		ListenerStateAccess stateAccess = null;

		public ClusteredListenerState() throws DetailedException {
			// The cluster obtained through the Terracotta scheme supplies the member list and this
			// member's ID for the primary checks.
			cacheManager = CacheManagerUtil.getCacheManager(CACHE_MANAGER_NAME);
			ClusterScheme scheme = ClusterScheme.TERRACOTTA;
			cluster = cacheManager.getCluster(scheme);
			stateAccess = new ListenerStateAccess("ListenerStateStore");
		}

		@Override
		public String get() throws DetailedException {
			return stateAccess.get(getNSName().getFullName());
		}

		@Override
		public void set(String state) throws DetailedException {

			stateAccess.put(getNSName().getFullName(), state);
		}

		// The recorded primary node is valid only while it is still a member of the cluster
		private boolean isActiveNodeValid() throws DetailedException {

			// When no primary is recorded, nodeID is null and no member ID equals it, so the
			// result is false.
			String nodeID = stateAccess.get(getNSName().getFullName() + "primaryNode");
			Collection<ClusterNode> nodes = cluster.getNodes();

			for (ClusterNode node : nodes) {
				if (node.getId().equals(nodeID)) {
					return true;
				}
			}
			return false;
		}

		private void markActive() throws DetailedException {

			// The machine name is stored only so that getActiveNodeName can report it.
			stateAccess.put(getNSName().getFullName() + "primaryNode", cluster.getCurrentNode().getId());
			stateAccess.put(getNSName().getFullName() + "primaryNodeMachineName", ClusterManager.getNodeName());
		}

		private void markInActive() throws DetailedException {

			// Putting null clears the role. Each member's cache listener sees a null primaryNode
			// value and tries to take the listener over.
			stateAccess.put(getNSName().getFullName() + "primaryNode", null);
			stateAccess.put(getNSName().getFullName() + "primaryNodeMachineName", null);
		}

		public boolean isActive() throws DetailedException {

			// A null entry means no member is primary, so this member is not active.
			Object primaryNodeValue = stateAccess.get(getNSName().getFullName() + "primaryNode");

			if (primaryNodeValue != null) {
				return primaryNodeValue.equals(cluster.getCurrentNode().getId());
			}
			return false;
		}

		@Override
		public void initialize(boolean canStart) throws DetailedException {

			// Suspended takes precedence: with enabled true and suspended true, the local word is
			// "suspended". When canStart is false or the listener is multi-node, nothing is
			// started.
			if (!getEnabledStatus() || getSuspendStatus()) {
				String execState = getSuspendStatus() ? "suspended" : "disabled";
				getListenerLocalState().set(execState);
			} else if (!canStart || isMultiNode) {
				// do not start
			} else {
				// The check is repeated under the lock because another member may have claimed the
				// role between the first check and the lock.
				if (!isActiveNodeValid()) {
					try {
						stateAccess.lockEntry(getNSName().getFullName() + "primaryNode");
						if (!isActiveNodeValid()) {
							markActive();
							exec();
						}
					} finally {
						stateAccess.unlockEntry(getNSName().getFullName() + "primaryNode");
					}
				} else {
					// Another live member is primary, so this member records "enabled" and stands
					// by.
					getListenerLocalState().set("enabled");
				}
			}
			// Set on each path that completes; an exception leaves the flag false.
			this.isInitialized = true;
		}

		@Override
		public void enable() throws DetailedException {

			// Multi-node listeners are enabled through their local state, so this method does
			// nothing for them.
			if (!isMultiNode()) {

				try {

					// With a valid primary elsewhere, only the shared word becomes "enabled".
					// Otherwise, under the lock and after a recheck, this member claims the role,
					// marks the state "enablePending" and runs exec.
					if (!isActiveNodeValid()) {

						stateAccess.lockEntry(getNSName().getFullName() + "primaryNode");

						if (!isActiveNodeValid()) {
							resetCancel();
							markActive();
							set("enablePending");
							exec();
						}
					} else {
						set("enabled");
					}
				}

				finally {
					stateAccess.unlockEntry(getNSName().getFullName() + "primaryNode");
				}
			}
		}

		@Override
		public void enableCompleted() {
			try {
				// Only "enablePending" is promoted; any other word, or null, is left alone, and
				// failures are logged instead of thrown.
				if (get() != null && get().equals("enablePending")) {
					set("enabled");
				}

			} catch (DetailedException de) {
				CoordinationLog.errorMsg(null, 115, 3316,
						new String[] { ClusterAwareListenerNode.this.getNSName().getFullName() }, de);
			}
		}

		@Override
		public void execCompleted() {
		}

		@Override
		public void disable() throws DetailedException {

			set("disabled");
		}

		@Override
		public void suspend() throws DetailedException {
			set("suspended");
		}

		/**
		 * Nothing is stored for resume; doResume with onAllNodes uses enable instead.
		 */
		@Override
		public void resume() throws DetailedException {
		}

		@Override
		public void forceDisable() {
		}

		@Override
		public boolean isInitialized() {
			return this.isInitialized;
		}

		@Override
		public String getActiveNodeName() {
			// Returns null when no primary is recorded or when the store read fails.
			try {
				return stateAccess.get(getNSName().getFullName() + "primaryNodeMachineName");
			} catch (DetailedException de) {
				return null;
			}
		}
	}

	/**
	 * Reacts to every put in the state store. Keys containing "primaryNode" carry primary changes,
	 * and every other key is a listener name whose value is a state word.
	 */
	static class ListenerStateCacheEventListener implements CacheEventListener {

		public void dispose() {
		}

		public void notifyElementEvicted(Ehcache arg0, Element arg1) {
		}

		public void notifyElementExpired(Ehcache arg0, Element arg1) {
		}

		public void notifyElementPut(Ehcache cache, Element elem) throws CacheException {
			CoordinationLog.debugMsg(115, 3301, new Object[] { elem.getObjectKey(), elem.getObjectValue() });
			try {
				ListenerStateAccess stateAccess = new ListenerStateAccess("ListenerStateStore");
				String listenerUnderFocus;
				String elemKey = (String) elem.getObjectKey();

				// Keys ending in "primaryNodeMachineName" also contain "primaryNode" and land
				// here. Cutting the key at the first "primaryNode" gives the listener name, so
				// "a:LprimaryNode" yields "a:L".
				if (elemKey.contains("primaryNode")) {
					// A cleared primary node entry lets this node take over the listener
					listenerUnderFocus = elemKey.substring(0, elemKey.indexOf("primaryNode"));
					String primaryNodeIDUpdate = (String) elem.getObjectValue();
					// A non-null value means some member has just claimed the role, so there is
					// nothing to take over.
					if (primaryNodeIDUpdate != null) {
						return;
					}
					ClusterAwareListenerNode listenerNode = null;
					try {
						listenerNode = (ClusterAwareListenerNode) ListenerManager.getManager()
								.getListenerNode(listenerUnderFocus);
					} catch (DetailedException de) {
						CoordinationLog.errorMsg(null, 115, 3311, new String[] { listenerUnderFocus }, de);
						return;
					}

					NonClusteredListenerState listenerLocalState = listenerNode.getListenerLocalState();

					// Only standby members, whose local state is "enabled", compete. Each one
					// locks the entry and rechecks it, so a member claims the role only if no live
					// primary is recorded.
					if (listenerLocalState.get().equals("enabled")) {
						try {
							stateAccess.lockEntry(listenerUnderFocus + "primaryNode");

							ClusterAwareListenerNode.ClusteredListenerState clusteredListenerState = (ClusterAwareListenerNode.ClusteredListenerState) listenerNode
									.getListenerState();

							if (!clusteredListenerState.isActiveNodeValid()) {
								clusteredListenerState.markActive();
								try {
									// Resetting the local word to "disabled" before enable makes
									// the enable run on this member even though its local word
									// read "enabled".
									listenerLocalState.set("disabled");
									listenerLocalState.enable();
									CoordinationLog.debugMsg(115, 3302, new String[] { listenerUnderFocus });
								} catch (DetailedException e) {
									CoordinationLog.errorMsg(null, 115, 3312, new String[] { listenerUnderFocus }, e);
								}
							}
						} finally {
							stateAccess.unlockEntry(listenerUnderFocus + "primaryNode");
						}
					}
				} else {
					// Here the key is the listener's full name and the value is the state word
					// another member wrote.
					String stateUpdate = (String) elem.getObjectValue();
					listenerUnderFocus = elemKey;
					ClusterAwareListenerNode listenerNode = null;
					try {
						listenerNode = (ClusterAwareListenerNode) ListenerManager.getManager()
								.getListenerNode(listenerUnderFocus);
					} catch (DetailedException de) {
						CoordinationLog.errorMsg(null, 115, 3311, new String[] { listenerUnderFocus }, de);
						return;
					}

					if (listenerNode != null) {
						ListenerNode.NonClusteredListenerState listenerLocalState = listenerNode
								.getListenerLocalState();

						// Multi-node listeners disable locally. For single-node listeners the
						// primary stops and releases the role, and a standby member that is
						// enabled or suspended records "disabled" and clears its enabled and
						// suspended flags.
						if (stateUpdate.equals("disabled")) {
							if (listenerNode.isMultiNode()) {
								CoordinationLog.debugMsg(115, 3305, new String[] { listenerUnderFocus });
								listenerLocalState.disable();
							} else {
								ClusterAwareListenerNode.ClusteredListenerState clusteredListenerState = (ClusterAwareListenerNode.ClusteredListenerState) listenerNode
										.getListenerState();

								if (clusteredListenerState.isActive()) {
									CoordinationLog.debugMsg(115, 3303, new String[] { listenerUnderFocus });
									listenerLocalState.disable();
									clusteredListenerState.markInActive();
								} else if ((listenerLocalState.get().equals("enabled"))
										|| (listenerLocalState.get().equals("suspended"))) {
									CoordinationLog.debugMsg(115, 3304, new String[] { listenerUnderFocus });
									listenerLocalState.set("disabled");
									listenerNode.setEnabledStatus(false);
									listenerNode.setSuspendStatus(false);
								}
							}
						} else if (stateUpdate.equals("enabled")) {
							if (listenerNode.isMultiNode()) {
								CoordinationLog.debugMsg(115, 3307, new String[] { listenerUnderFocus });
								listenerLocalState.enable();
							} else {
								// Single-node standby members only record the state and flags; the
								// listener runs solely on the member that claimed it in enable.
								CoordinationLog.debugMsg(115, 3306, new String[] { listenerUnderFocus });

								listenerLocalState.set("enabled");
								listenerNode.setEnabledStatus(true);
								listenerNode.setSuspendStatus(false);
							}
						} else if (stateUpdate.equals("resumed")) {
							if (listenerNode.isMultiNode()) {
								CoordinationLog.debugMsg(115, 3308, new String[] { listenerUnderFocus });
								listenerLocalState.resume();
							} else {
								// For single-node listeners "resumed" is recorded the same way as
								// "enabled".
								listenerLocalState.set("enabled");
								listenerNode.setEnabledStatus(true);
								listenerNode.setSuspendStatus(false);
							}
						} else if (stateUpdate.equals("suspended")) {
							if (listenerNode.isMultiNode()) {
								listenerLocalState.suspend();
							} else {
								ClusterAwareListenerNode.ClusteredListenerState clusteredListenerState = (ClusterAwareListenerNode.ClusteredListenerState) listenerNode
										.getListenerState();

								// The primary suspends and releases the role; a standby member
								// that is enabled only records "suspended".
								if (clusteredListenerState.isActive()) {
									CoordinationLog.debugMsg(115, 3309, new String[] { listenerUnderFocus });
									listenerLocalState.suspend();
									clusteredListenerState.markInActive();
								} else if ((listenerLocalState.get().equals("enabled"))) {
									CoordinationLog.debugMsg(115, 3310, new String[] { listenerUnderFocus });
									listenerLocalState.set("suspended");
									listenerNode.setEnabledStatus(false);
									listenerNode.setSuspendStatus(false);
								}
							}
						}
					}
				}
			} catch (Throwable t) {

				// Any failure is logged under the listener name, with the key's suffix removed.
				String listenerUnderFocus = (String) elem.getObjectKey();
				if (listenerUnderFocus.contains("primaryNode")) {
					listenerUnderFocus = listenerUnderFocus.substring(0, listenerUnderFocus.indexOf("primaryNode"));
				} else if (listenerUnderFocus.contains("primaryNodeMachineName")) {
					listenerUnderFocus = listenerUnderFocus.substring(0,
							listenerUnderFocus.indexOf("primaryNodeMachineName"));
				}
				CoordinationLog.errorMsg(null, 115, 3300, new String[] { listenerUnderFocus }, t);
			}
		}

		public void notifyElementRemoved(Ehcache cache, Element elem) throws CacheException {
		}

		public void notifyElementUpdated(Ehcache arg0, Element arg1) throws CacheException {
		}

		public void notifyRemoveAll(Ehcache arg0) {
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Only nodeLeft does any work: it moves single-node listeners off a member that left the
	 * cluster.
	 */
	static class ClusterEventListener implements ClusterTopologyListener {
		ListenerStateAccess stateAccess = null;
		private static final String CACHE_MANAGER_NAME = "SoftwareAG.IS.ART";
		CacheManager cacheManager = null;
		Cache cache;

		public void clusterOffline(ClusterNode arg0) {
		}

		public void clusterOnline(ClusterNode arg0) {
		}

		public void clusterRejoined(ClusterNode arg0, ClusterNode arg1) {
		}

		public void nodeJoined(ClusterNode node) {
		}

		// Takes over the listeners whose primary node has left the cluster
		public void nodeLeft(ClusterNode node) {
			String crashedNodeID = node.getId();
			// Created on the first departure and reused afterwards; if creation fails, the event
			// is logged and dropped.
			if (stateAccess == null) {
				try {
					stateAccess = new ListenerStateAccess("ListenerStateStore");
				} catch (DetailedException de) {
					CoordinationLog.errorMsg(null, 115, 3314, new String[0], de);
					return;
				}
			}
			cacheManager = CacheManagerUtil.getCacheManager(CACHE_MANAGER_NAME);
			cache = cacheManager.getCache("ListenerStateStore");

			// Machine-name keys end in "MachineName", so only the primaryNode keys pass the suffix
			// test. A listener is a candidate only when its key's value equals the departed
			// member's ID.
			for (Iterator it = cache.getKeys().iterator(); it.hasNext();) {
				Object key = it.next();
				if ((key instanceof String) && (((String) key).endsWith(PRIMARY_NODE_LABEL))) {
					Element element = cache.get(key);
					String listenerName = ((String) key).substring(0,
							((String) key).indexOf(PRIMARY_NODE_LABEL));
					Object objectValue = element.getObjectValue();

					if ((objectValue == null) || (!(objectValue instanceof String)) || (!objectValue.equals(crashedNodeID))) {
						continue;
					}

					ClusterAwareListenerNode listenerNode = null;

					try {
						listenerNode = (ClusterAwareListenerNode) ListenerManager.getManager()
								.getListenerNode(listenerName);
					} catch (DetailedException de) {
						CoordinationLog.errorMsg(null, 115, 3313, new String[] { listenerName }, de);
						continue;
					}

					try {
						// Only enabled single-node listeners are taken over. Rereading the entry
						// under the lock means only the first member to get the lock still finds
						// the departed ID; later members find the new primary and skip.
						if (listenerNode.getListenerLocalState().get().equals("enabled")) {
							if (listenerNode.isMultiNode()) {
								continue;
							}
							stateAccess.lockEntry(listenerName + PRIMARY_NODE_LABEL);
							String primaryNode = stateAccess.get(listenerName + PRIMARY_NODE_LABEL);
							if ((primaryNode == null) || (!primaryNode.equals(crashedNodeID))) {
								continue;
							}
							ClusterAwareListenerNode.ClusteredListenerState clusteredListenerState = (ClusterAwareListenerNode.ClusteredListenerState) listenerNode
									.getListenerState();
							clusteredListenerState.markActive();

							listenerNode.exec();
						}
					} catch (DetailedException de) {
						CoordinationLog.errorMsg(null, 115, 3314, new String[0], de);
					} finally {
						stateAccess.unlockEntry(listenerName + PRIMARY_NODE_LABEL);
					}
				}
			}
		}
	}
}
