package com.wm.adk.cci.interaction;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.data.IData;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.pkg.art.ns.AdapterServiceNode;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;

/**
 * Base class of adapter service templates.
 * <p>
 * An adapter service node creates an instance of the template, sets the
 * node's template properties on it (JavaBean properties) and runs it through
 * <code>Interaction.execute(service, inputRecord)</code> on a connection of the
 * node's connection alias, which calls {@link #execute(WmManagedConnection, WmRecord)}.
 * <p>
 * Adapters implement <code>execute</code> and the {@link ComplexTemplate} methods
 * (<code>populateMetadata</code>, <code>configureIOProperties</code>,
 * <code>inputRecordName</code>, <code>outputRecordName</code>). The template's
 * properties are its JavaBean properties, so public getters and setters of
 * a template are saved with the service node.
 */
public abstract class WmAdapterService
    implements InteractionSpec, ComplexTemplate
{
    /**
     * Set by the runtime: the service node that uses this template.
     *
     * @param node the adapter service node
     */
    public void _setNodeReference(AdapterServiceNode node)
    {
    }

    /**
     * Called before each run with the caller's pipeline, so that the template
     * may look at it. Does nothing by default.
     *
     * @param pipeline the service pipeline
     * @param inputRecordName the name of the service's input record
     * @throws ResourceException if the pipeline is not acceptable (ignored by the runtime)
     */
    public void accessPipeline(IData pipeline, String inputRecordName)
        throws ResourceException
    {
    }

    /**
     * Chooses the connection for a run. By default the service's own connection
     * (or the pipeline's <code>$connectionName</code>) is used.
     *
     * @param pipeline the service pipeline
     * @return the connection spec naming the connection node to use, or null
     * @throws ResourceException if the connection cannot be chosen
     */
    public WmConnectionSpec getConnectionSpec(IData pipeline)
        throws ResourceException
    {
        return null;
    }

    /**
     * Runs the service.
     *
     * @param connection the managed connection to run on
     * @param input the input record (the service's input from the pipeline)
     * @return the output record (may be null)
     * @throws ResourceException if the service fails; an
     *         <code>AdapterConnectionException</code> tells the runtime the
     *         connection is broken
     */
    public abstract WmRecord execute(WmManagedConnection connection, WmRecord input)
        throws ResourceException;
}
