package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Live set view of the keys of an <code>IData</code>. Removing a key
 * removes its entry from the <code>IData</code>.
 */
public class IDataKeySet
    extends AbstractSet
{
    private IData data;

    /**
     * @param data The data viewed; null is viewed as empty.
     */
    public IDataKeySet(IData data)
    {
        this.data = data;
    }

    public Iterator iterator()
    {
        final RecordEntrySetIterator entries = new RecordEntrySetIterator(data);
        return new Iterator() {
            public boolean hasNext() { return entries.hasNext(); }
            public Object next() { return ((RecordEntry) entries.next()).getKey(); }
            public void remove() { entries.remove(); }
        };
    }

    public int size()
    {
        return RecordEntrySet.size(data);
    }

    public boolean contains(Object key)
    {
        if (data == null || !(key instanceof String)) {
            return false;
        }
        IDataCursor c = data.getCursor();
        boolean found = c.first((String) key);
        c.destroy();
        return found;
    }

    public boolean remove(Object key)
    {
        if (data == null || !(key instanceof String)) {
            return false;
        }
        IDataCursor c = data.getCursor();
        boolean found = c.first((String) key);
        if (found) {
            c.delete();
        }
        c.destroy();
        return found;
    }
}
