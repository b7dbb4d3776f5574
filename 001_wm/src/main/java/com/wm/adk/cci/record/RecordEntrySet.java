package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.pkg.art.data.IDataExt;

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
        return (data == null) ? 0 : IDataExt.size(data);
    }
}
