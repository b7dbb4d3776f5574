package com.wm.adk.metadata;

import com.wm.lang.ns.NSRecord;

/**
 * The input or output document of a service or notification node, handed to
 * the template's <code>configureIOProperties</code> so that it can adjust it.
 */
public class PipelineRecordProperties
{
    private final NSRecord _record;

    private PipelineRecordProperties(NSRecord record)
    {
        _record = record;
    }

    /**
     * @param record the document, or null
     * @return the properties of the document, or null if there is no document
     */
    public static PipelineRecordProperties create(NSRecord record)
    {
        return (record == null) ? null : new PipelineRecordProperties(record);
    }

    /**
     * @return the document
     */
    public NSRecord getRecord()
    {
        return _record;
    }
}
