package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the entries of an <code>IData</code>, in order, returning
 * <code>RecordEntry</code> objects.
 */
public class RecordEntrySetIterator
    implements Iterator
{
    private IData data;

    /** Positioned on the last returned entry (unpositioned before the first). */
    private IDataCursor cursor;

    /** Number of entries returned so far (= index of the next one). */
    private int returned = 0;

    /**
     * @param data The data to iterate; null is iterated as empty.
     */
    public RecordEntrySetIterator(IData data)
    {
        this.data = data;
        this.cursor = (data == null) ? null : data.getCursor();
    }

    public boolean hasNext()
    {
        if (cursor == null) {
            return false;
        }
        IDataCursor ahead = cursor.getCursorClone();
        try {
            return (returned == 0) ? ahead.first() : ahead.next();
        } finally {
            ahead.destroy();
        }
    }

    public Object next()
    {
        if (cursor == null) {
            throw new NoSuchElementException();
        }
        boolean moved = (returned == 0) ? cursor.first() : cursor.next();
        if (!moved) {
            throw new NoSuchElementException();
        }
        RecordEntry entry = new RecordEntry(data, returned, cursor.getKey(), cursor.getValue());
        returned++;
        return entry;
    }
}
