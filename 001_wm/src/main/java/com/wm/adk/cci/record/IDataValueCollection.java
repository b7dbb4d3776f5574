package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Live collection view of the values of an <code>IData</code>; nested
 * <code>IData</code> values are returned as <code>WmRecord</code>s.
 * Removing through the iterator removes the entry from the
 * <code>IData</code>.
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
            public void remove() { entries.remove(); }
        };
    }

    public int size()
    {
        return RecordEntrySet.size(data);
    }

    public boolean contains(Object value)
    {
        if (data == null) {
            return false;
        }
        IDataCursor c = data.getCursor();
        boolean found = RecordUtils.recordContainsValue(c, value);
        c.destroy();
        return found;
    }
}
