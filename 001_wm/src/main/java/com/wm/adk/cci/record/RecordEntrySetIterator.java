package com.wm.adk.cci.record;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the entries of an <code>IData</code>, in order, returning
 * <code>RecordEntry</code> objects. <code>remove()</code> deletes the last
 * returned entry from the <code>IData</code>.
 */
public class RecordEntrySetIterator
    implements Iterator
{
    private IData data;

    /** Positioned on the last returned entry (unpositioned before the first). */
    private IDataCursor cursor;

    /** Number of entries returned so far (= index of the next one). */
    private int returned = 0;

    private boolean canRemove = false;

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
        canRemove = true;
        return entry;
    }

    public void remove()
    {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        canRemove = false;
        cursor.delete();
        returned--;
        // put the cursor back on the entry before the deleted one
        cursor.destroy();
        cursor = data.getCursor();
        if (returned > 0) {
            cursor.first();
            for (int i = 1; i < returned; i++) {
                cursor.next();
            }
        }
    }
}
