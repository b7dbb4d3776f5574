package com.wm.pkg.art.cluster;

import com.wm.pkg.art.datastore.DataStore;
import com.wm.pkg.art.datastore.DataStoreFactory;
import com.wm.pkg.art.error.DetailedException;

/**
 * access to the listener state datastore
 * support for mutual exclusive locks
 *
 */
public class ListenerStateAccess {

    private DataStoreFactory factory = null;
    private DataStore store = null;

    private static final String LISTENER_STORE = "ListenerStateStore";

    /**
     * constructor
     *
     * @param cacheName
     * @throws DetailedException
     */
    public ListenerStateAccess(String cacheName) throws DetailedException {

        //get the factory to provide access
        factory = DataStoreFactory.getDataStoreFactory("");

        //get the datastore for listeners
        store = factory.getDataStore(cacheName);

    }

    /**
     * set string value for key in listener store
     *
     * @param key
     * @param value
     */
    public void put(String key, String value) throws DetailedException {

        store.put(key, value);
    }

    /**
     * get string value for key in listener store
     *
     * @param key
     * @return
     * @throws DetailedException
     */
    public String get(String key) throws DetailedException {
        String returnvalue = null;

        if (store.containsKey(key)) {
            Object value = store.get(key, 4);
            if (value != null) {
                returnvalue = (String) value;
            }
        }

        return returnvalue;
    }

    /**
     * lock a key
     *
     * @param key
     * @throws DetailedException
     */
    public void lockEntry(String key) throws DetailedException {
        store.lockEntry(key, 5000);
    }

    /**
     * unlock a locked key
     *
     * @param key
     */
    public void unlockEntry(String key) {
        store.unlockEntry(key);
    }

    /**
     * return instance to datastore
     *
     * @return
     */
    public static ListenerStateAccess getListenerDataStore() throws DetailedException {

        ListenerStateAccess com = new ListenerStateAccess(LISTENER_STORE);
        return com;
    }
}
