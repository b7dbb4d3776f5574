/*
 * IOSpec adapts data between the Integration Server pipeline and one adapter template, steered by
 * flags in the template's ComplexMetadata, which the constructor loads. After the factory with
 * explicit records sets the input and output NSRecords, applyTemplateFeatures reshapes them in
 * place: it marks password fields, wraps or unwraps the signature under a named record, and adds
 * or removes the optional $connectionName field. At run time getInputFromPipeline builds the
 * template's input and putOutputToPipeline writes the result back. Each chooses between passing
 * the whole pipeline, using the single wrapper record, or copying only the fields the signature
 * declares.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.metadata.ComplexTemplate;
import com.wm.util.Values;

/**
 * This class carries out pre and post-processing of input from and output to the pipeline and compensates for
 * differences between the formats that templates expect their metadata to be in and the formats required
 * by the IS namespace.
 */
public class IOSpec {

    private final String _adapterTypeName;
    private final String _templateName;
    private final String _inputRecName;
    private final String _outputRecName;
    private final ComplexMetadata _metadata;

    private NSRecord _inputSpec;
    private NSRecord _outputSpec;

    private IOSpec(String adapterTypeName, String templateName, String inputRecName, String outputRecName) throws DetailedException {
        _adapterTypeName = adapterTypeName;
        _templateName = templateName;
        _inputRecName = inputRecName;
        _outputRecName = outputRecName;

        // The metadata is fetched once per instance, and every pipeline and spec method below
        // branches on its flags.
        _metadata = TemplateDataManager.getManager().getMetaData(_adapterTypeName, _templateName, null);
    }

    public static IOSpec createIOSpec(
        String adapterName,
        String templateName,
        String inputRecName,
        String outputRecName,
        NSRecord inputSpec,
        NSRecord outputSpec
    ) throws DetailedException {
        IOSpec spec = new IOSpec(adapterName, templateName, inputRecName, outputRecName);
        // The records are stored by reference, so the later wrap, unwrap and field changes alter
        // the caller's NSRecord objects too.
        spec._inputSpec = inputSpec;
        spec._outputSpec = outputSpec;
        return spec;
    }

    public static IOSpec createIOSpec(
        String adapterName,
        String templateName,
        String inputRecName,
        String outputRecName,
        IData nodeConfiguration
    ) throws DetailedException {
        // The node configuration is not used; the input and output specs stay unset.
        IOSpec spec = new IOSpec(adapterName, templateName, inputRecName, outputRecName);
        return spec;
    }

    public NSRecord getInputSpec() {
        return _inputSpec;
    }

    public NSRecord getOutputSpec() {
        return _outputSpec;
    }

    public String getOverrideConnectionName(IData pipeline) {
        String connName = null;
        // A value is read only when the input signature still declares $connectionName; after
        // applyTemplateFeatures has removed that field, this returns null even if the pipeline
        // holds the key.
        if (_inputSpec != null && _inputSpec.getFieldByName("$connectionName") != null) {
            IDataCursor cursor = pipeline.getCursor();
            connName = IDataUtil.getString(cursor, "$connectionName");
            cursor.destroy();
        }
        return connName;
    }

    public IData getInputFromPipeline(IData fullPipeline) {
        IData input = IDataFactory.create();

        // A full-pipeline template gets a copy of every pipeline entry. A wrapped template gets
        // the contents of the record named by _inputRecName. Any other template gets only the
        // fields the input signature lists.
        if (_metadata.isPassFullPipeline()) {
            IDataUtil.copy(fullPipeline, input);
        }
        else if (_metadata.isSignatureWrapped()) {
            IDataCursor pipeCursor = fullPipeline.getCursor();
            IDataUtil.copy(IDataUtil.getIData(pipeCursor, _inputRecName), input);
            pipeCursor.destroy();
        }
        else {
            copySigInfo(fullPipeline, input, _inputSpec);
        }
        return input;
    }

    public void putOutputToPipeline(IData fullPipeline, IData output) {
        if (_metadata.isPassFullPipeline()) {
            // Merging leaves pipeline entries that the output does not mention in place.
            IDataUtil.merge(output, fullPipeline);
        }
        else if (output == null) {
            // With a wrapped signature a null output still puts the wrapper key into the pipeline
            // with a null value; an unwrapped signature leaves the pipeline untouched.
            if (_metadata.isSignatureWrapped()) {
                IDataCursor cursor = fullPipeline.getCursor();
                IDataUtil.put(cursor, _outputRecName, null);
            }
        }
        else {
            if (_metadata.isSignatureWrapped()) {
                IDataCursor cursor = fullPipeline.getCursor();
                IDataUtil.put(cursor, _outputRecName, output);
            }
            else
                copySigInfo(output, fullPipeline, _outputSpec);
        }
    }

    public void applyNodeSpecificConstraints(ComplexTemplate instance) throws DetailedException {
        try {
            instance.configureIOProperties(
                PipelineRecordProperties.create(_inputSpec),
                PipelineRecordProperties.create(_outputSpec));
        }
        catch (Throwable t) {
            // Any failure in the template's configuration, not only checked exceptions, is
            // reported as a DetailedException that carries the template name and the original
            // cause.
            throw new DetailedException(114,
                245,
                new String[]{_templateName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t);
        }
    }

    public void applyTemplateFeatures() throws DetailedException {
        // Update the password field in record
        updatePasswordTypeFieldDef(_inputSpec);

        // $connectionName is kept outside the input wrapper, so it stays at the top level where
        // getOverrideConnectionName reads it; the output wrapper excludes nothing.
        if (_metadata.isSignatureWrapped()) {
            wrap(_inputSpec, _inputRecName, "$connectionName");
            wrap(_outputSpec, _outputRecName, null);
        }
        else {
            unwrap(_inputSpec, _inputRecName);
            unwrap(_outputSpec, _outputRecName);
        }

        // The lookup runs after wrapping or unwrapping, so it only finds a top-level
        // $connectionName.
        NSField existingConnField = null;
        if (_inputSpec != null) {
            existingConnField = _inputSpec.getFieldByName("$connectionName");
        }

        if (_metadata.isShowConnectionName()) {
            // The field is added only when absent, so calling this again does not duplicate it.
            if (existingConnField == null && _inputSpec != null) {
                NSField connNameField = new NSField(Namespace.current(), NSRecord.TYPE, "$connectionName", 1, 0);
                connNameField.setNillable(false);
                connNameField.setOptional(true);
                _inputSpec.addField(connNameField);
            }
        }
        else {
            if (existingConnField != null && _inputSpec != null) {
                _inputSpec.removeField(existingConnField);
            }
        }
    }

    /**
     * Update the password field definition of a NSRecord which is for a data flow editor
     *
     * @param record the NSRecord to be updated
     */
    private void updatePasswordTypeFieldDef(final NSRecord record) {
        if (record == null) {
            return;
        }
        final NSField[] fields = record.getFields();
        for (int i = 0; i < fields.length; i++) {
            // Nested records are searched first, and then the record field's own name is still
            // checked against the metadata.
            if (fields[i] instanceof NSRecord) {
                updatePasswordTypeFieldDef((NSRecord)fields[i]);
            }
            // Update the hints
            String fname = fields[i].getName();
            if (fname != null) {
                boolean isPassword = false;
                try {
                    // A descriptor lookup that throws AdapterException counts as not a password,
                    // so the field keeps its hints.
                    if (_metadata.getParameterDescriptor(fname) != null) {
                        isPassword = _metadata.getParameterDescriptor(fname).isPassword();
                    }
                } catch (AdapterException ae) {
                }
                if (isPassword) {
                    IData hints = fields[i].getHints();
                    // Existing hints are kept and only field_password is added, for example a
                    // field named pwd whose descriptor is a password gains field_password=true
                    // beside its other hints.
                    if (hints == null) {
                        hints = IDataFactory.create();
                    }
                    ValuesEmulator.put(hints, "field_password", "true");
                    fields[i].setHints(Values.use(hints));
                }
            }
        }
    }


    private void wrap(NSRecord record, String wrapperName, String excludeName) {
        // Returning when the wrapper already exists keeps repeat calls from nesting it twice. For
        // example, {a, b, $connectionName} wrapped as W with $connectionName excluded becomes
        // {$connectionName, W{a, b}}, with W appended last.
        if(record == null || record.getFieldByName(wrapperName) != null){
            return;
        }
        NSRecord wrapper = new NSRecord(Namespace.current(), wrapperName, 0);
        // The field array is taken before the loop, so removing fields from the record does not
        // disturb the iteration.
        NSField[] fields = record.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(excludeName)) {
                continue;
            }
            wrapper.addField(fields[i]);
            record.removeField(fields[i]);
        }
        record.addField(wrapper);
    }

    private void unwrap(NSRecord record, String wrapperName) {
        if (record == null) {
            return;
        }
        // Unwrapping reverses wrap, for example {x, W{a, b}} becomes {x, a, b}; a record without
        // the wrapper is left as it is.
        NSRecord wrapper = (NSRecord) record.getFieldByName(wrapperName);
        if (wrapper == null) {
            return;
        }
        NSField[] fields = wrapper.getFields();
        for (int i = 0; i < fields.length; i++) {
            record.addField(fields[i]);
        }
        record.removeField(wrapper);
    }

    private void copySigInfo(IData srcPipe, IData dstPipe, NSRecord sigSpec) {
        if (sigSpec == null || dstPipe == null)
            return;

        // A null source is replaced by an empty document, so no field matches and nothing is
        // copied.
        if (srcPipe == null)
            srcPipe = IDataFactory.create();

        IDataCursor dest = dstPipe.getCursor();
        IDataCursor source = srcPipe.getCursor();

        NSField[] fields = sigSpec.getFields();
        for (int i = 0; i < fields.length; i++) {
            String fname = fields[i].getName();

            // $connectionName is never copied, because it is connection routing data and not part
            // of the template's signature data.
            if ("$connectionName".equals(fname) == true)
                continue;

            // Only the first entry with a matching key is copied, and signature fields absent from
            // the source are skipped without adding a key.
            if (source.first(fname) == false)
                continue;

            // Positioning at the end makes each insert an append, so copied fields follow the
            // signature's order and are added as new entries rather than overwriting same-named
            // keys.
            dest.last();
            dest.insertAfter(fname, source.getValue());
        }

        dest.destroy();
        source.destroy();
    }

} // IOSpec
