package com.wm.pkg.art.j2eecaBridge;

import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;

import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;

/**
 * Bridge between Adapter Runtime's definition of Record and the Adapter's
 * definition of what should go inside the input/output records of their
 * InteractionSpec.
 * <p>
 * An implementation converts the IData that is the in-memory representation
 * of a Record instance into a Record obtained via the CCI RecordFactory, and
 * converts the output Record of an interaction back into an IData.
 *
 */
public interface RecordFactoryBridge {

    /**
     * The version string.
     */
    public static final String VERSION = "$Id: RecordFactoryBridge.java 4875 2009-02-19 06:59:47Z jdoe $";

    /**
     * Given the JavaService input as an IData object, and provided with a
     * RecordFactory instance, produce a Record instance that is compatible with
     * the input Record type as returned by the InteractionSpec.
     * <p>
     * Note that the InteractionSpec may also be provided so it may be used to
     * constrain an implementation of this method to particular InteractionSpec
     * implementation classes.
     *
     * @param recordFactory      a RecordFactory instance passed by the CCI
     *                           Connection instance. Do NOT assume any type
     *                           for it.
     * @param interactionSpec
     *                           an InteractionSpec instance. May be null.
     * @param inputData          an IData object serving as input to the
     *                           JavaService.
     * @return a Record instance compatible with the interactionSpec's
     *         input record.
     * @throws DetailedException if errors occur.
     */
    Record createInputRecord(
                RecordFactory recordFactory,
                InteractionSpec interactionSpec,
                IData inputData)
                throws DetailedException;

    /**
     * Given a Record instance returned by Interaction.execute(),
     * produce the IData what will be made visible in the JavaService's
     * outputs .
     * <p>
     * Note that the interactionSpec that was used to produce the record is
     * also passed as input to this method - just in case implementers of this
     * interface choose to decode the Record based on which InteractionSpec
     * instance was used.
     *
     * @param interactionSpec an instance of InteractionSpec as provided
     *                        to Interaction.execute(). May be null.
     * @param outputRecord    an instance of a Record as returned by
     *                        Interaction.execute(). May be null. Do not
     *                        assume anything about the type.
     * @return the IData result of the given output and InteractionSpec.
     * May be null.
     * @throws DetailedException if errors occur.
     */
    IData createOutputData(
                InteractionSpec interactionSpec,
                Record outputRecord)
                throws DetailedException;
}
