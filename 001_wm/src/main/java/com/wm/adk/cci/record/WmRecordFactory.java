package com.wm.adk.cci.record;

import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * RecordFactory implementation which supports creation of a
 * <code>WmRecord</code> object.
 */
public class WmRecordFactory
    implements RecordFactory
{
    /**
     * The singleton factory instance.
     */
    protected static WmRecordFactory _factoryInstance = null;


    // Public methods
    //		

    /**
     * In a non-managed environment (non-application server, native), we don't
     * have the ability to use the Connection and the RecordFactory produced
     * from ConnectionFactory.getRecordFactory().
     *
     * Hence, the WmRecordFactory will be a static class to support the
     * factory creation directly using WmRecordFactory.getFactory().
     */
    public static WmRecordFactory getFactory()
    {
        if(_factoryInstance == null) {
            synchronized (WmRecordFactory.class) {
                if (_factoryInstance == null) {
                    _factoryInstance = new WmRecordFactory();
                }
            }
        }
        return _factoryInstance;
    } 

    /**
     * Indexed records are not supported.
     *
     * @param recordName <code>String</code> that specifies a unique name 
     *        for the record.
     * @return never returns normally.
     * @throws UnsupportedOperationException always.
     */
    public IndexedRecord createIndexedRecord(String recordName)
    {
        // We currently do not support the IndexedRecord implementation, so 
        // we're throwing an UnsupportedOperationException here.
        throw new UnsupportedOperationException();
    }

    /**
     * Create a <code>MappedRecord</code> instance.
     *
     * @param recordName <code>String</code> that specifies a unique name for
     *        the record.
     * @return <code>MappedRecord</code> instance that has been constructed.
     */
    public MappedRecord createMappedRecord(String recordName)
    {
        return new WmRecord(recordName, null, null);
    }

    /**
     * Creates an <code>WmRecord</code> instance.
     *
     * @param recordName A string specifying a unique name for the record.
     * @return <code>WmRecord</code> instance that has been constructed.
     */
    public WmRecord createWmRecord(String recordName) {
        return new WmRecord(recordName, null, null);
    }

}
