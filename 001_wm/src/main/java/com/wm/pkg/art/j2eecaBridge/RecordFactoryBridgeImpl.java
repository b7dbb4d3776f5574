package com.wm.pkg.art.j2eecaBridge;

import com.wm.adk.cci.record.WmRecord;
import com.wm.data.IData;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.coder.IDataCodable;

import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;

/**
 * Default RecordFactoryBridge implementation.
 *
 */
public class RecordFactoryBridgeImpl
    implements RecordFactoryBridge {

    /**
     * The Version for this implementation of RecordFactoryBridge.
     */
    public static final String VERSION = "$Id: RecordFactoryBridgeImpl.java 4875 2009-02-19 06:59:47Z jdoe $";

    /**
     * createInputRecord.
     * <p>
     * Given the JavaService input as an IData object, and provided with a
     * RecordFactory instance, produce a mapped Record that wraps the input
     * IData.
     *
     * @param recordFactory A RecordFactory instance passed by the CCI
     * Connection instance.
     * @param interactionSpec an InteractionSpec instance. May be null.
     * @param inputData an IData object serving as input to the JavaService.
     * @return a Record instance holding the input data.
     * @throws com.wm.pkg.art.error.DetailedException  on error.
     */
    @Override
    public Record createInputRecord(
        RecordFactory recordFactory,
        InteractionSpec interactionSpec,
        IData inputData)
        throws DetailedException {

        Record returnMe = null;

        //instantiate the mapped record, catching anything it may throw...
        try {
            returnMe = recordFactory.createMappedRecord(null);
        }
        catch (Throwable t) {
            throw new DetailedException(
                114,
                40,
                null,
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                inputData,
                t);
        }

        //Map it, don't copy...
        if (returnMe instanceof IDataCodable) {
            ((IDataCodable)returnMe).setIData(inputData);
        }
        else if (returnMe instanceof WmRecord) {
            ((WmRecord)returnMe).setIData(inputData);
        }
        else {
            //Unsupported record class...
            throw new DetailedException(
                114,
                41,
                new String[] {
                    (returnMe == null ? "<???>" : returnMe.getClass().getName())},
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                inputData,
                null);
        }

        return returnMe;

    }

    /**
     * createOutputData.
     * <p>
     * Given a Record instance returned by Interaction.execute(),
     * produce the IData what will be made visible in the JavaService's
     * outputs .
     *
     * @param interactionSpec InteractionSpec instance as provided to Interaction.execute(). May be null.
     * @param outputRecord an instance of a Record as returned by Interaction.execute(). May be
     *                     null.
     * @return the IData result of the given output and InteractionSpec.
     * May be null.
     * @throws DetailedException  on error.
     */
    @Override
    public IData createOutputData(
        InteractionSpec interactionSpec,
        Record outputRecord)
        throws DetailedException {

        IData returnMe = null;

        if (outputRecord == null) {
            //Do nothing...
        }
        else if (outputRecord instanceof WmRecord) {
            returnMe = ((WmRecord)outputRecord).getIData();
        }
        else if (outputRecord instanceof IData) {
            returnMe = (IData)outputRecord;
        }
        else if (outputRecord instanceof IDataCodable) {
            returnMe = ((IDataCodable)outputRecord).getIData();
        }
        else {
            //Unsupported record class...
            throw new DetailedException(
                114,
                42,
                new String[] { outputRecord.getClass().getName()},
                "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
                null,
                null);
        }

        return returnMe;
    }
}
