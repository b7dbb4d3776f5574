package com.wm.adk.cci.record;

import com.wm.data.IData;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Live collection view of the values of an <code>IData</code>; nested
 * <code>IData</code> values are returned as <code>WmRecord</code>s.
 */
public class IDataValueCollection
    extends AbstractCollection
{
    private IData data;

    /**
     * @param data The data viewed; null is viewed as empty.
     */
    public IDataValueCollection(IData data)
    {
        this.data = data;
    }

    public Iterator iterator()
    {
        final RecordEntrySetIterator entries = new RecordEntrySetIterator(data);
        return new Iterator() {
            public boolean hasNext() { return entries.hasNext(); }
            public Object next() { return ((RecordEntry) entries.next()).getValue(); }
        };
    }

    public int size()
    {
        return RecordEntrySet.size(data);
    }
}
