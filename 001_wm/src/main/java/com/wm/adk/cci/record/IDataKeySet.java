package com.wm.adk.cci.record;

import com.wm.data.IData;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Live set view of the keys of an <code>IData</code>.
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
        };
    }

    public int size()
    {
        return RecordEntrySet.size(data);
    }
}
