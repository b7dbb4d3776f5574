package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Live set view of the entries of an <code>IData</code>
 * (<code>RecordEntry</code> elements).
 */
public class RecordEntrySet
    extends AbstractSet
{
    private IData data;

    /**
     * @param data The data viewed; null is viewed as empty.
     */
    public RecordEntrySet(IData data)
    {
        this.data = data;
    }

    public Iterator iterator()
    {
        return new RecordEntrySetIterator(data);
    }

    public int size()
    {
        return RecordEntrySet.size(data);
    }

    /** Number of entries of the data (0 for null). */
    static int size(IData data)
    {
        if (data == null) {
            return 0;
        }
        IDataCursor c = data.getCursor();
        int n = 0;
        if (c.first()) {
            do {
                n++;
            } while (c.next());
        }
        c.destroy();
        return n;
    }
}
