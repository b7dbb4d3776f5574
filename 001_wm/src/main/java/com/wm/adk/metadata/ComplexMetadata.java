package com.wm.adk.metadata;

import com.wm.adk.error.AdapterException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.metadata.ComplexTemplate;

import java.util.Locale;

/**
 * The metadata of a service or notification template: what the template
 * fills in <code>populateMetadata</code> (display texts, parameters) plus the
 * flags that shape the signature of the nodes made from it.
 * <ul>
 * <li>passFullPipeline: the service gets the whole pipeline as input and its
 * output is merged into the pipeline;</li>
 * <li>signatureWrapped: input and output are documents named after the node's
 * input and output records;</li>
 * <li>showConnectionName: the input has an optional <code>$connectionName</code>
 * field that overrides the node's connection.</li>
 * </ul>
 * All flags are false unless the template sets them.
 */
public class ComplexMetadata
    extends BaseMetadata
{
    private boolean _passFullPipeline = false;

    private boolean _signatureWrapped = false;

    private boolean _showConnectionName = false;

    public ComplexMetadata()
    {
    }

    /**
     * Builds the metadata of a template: discovers its parameters (its JavaBean
     * properties below the ADK base classes), then lets it populate the metadata.
     *
     * @param template the template instance
     * @param locale the locale of the texts; the default locale if null
     * @return the metadata
     * @throws DetailedException 114.1114 if the parameters cannot be discovered or the
     *         template fails to populate the metadata
     */
    public static ComplexMetadata create(ComplexTemplate template, Locale locale)
        throws DetailedException
    {
        String className = template.getClass().getName();
        ComplexMetadata metadata = new ComplexMetadata();
        metadata.setClassName(className);
        try {
            metadata.getParameters().discoverParameters(template, adkBaseClass(template.getClass()));
            template.populateMetadata(metadata, (locale == null) ? Locale.getDefault() : locale);
        } catch (DetailedException de) {
            throw de;
        } catch (Throwable t) {
            throw new DetailedException(114, 1114, new String[] { className },
                                        AdapterRuntimeGlobals.ERROR_RESOURCE_BUNDLE, t);
        }
        return metadata;
    }

    /**
     * The nearest superclass of a template class that belongs to the ADK
     * (com.wm.adk): its properties and those above are not template parameters.
     */
    private static Class adkBaseClass(Class templateClass)
    {
        for (Class c = templateClass.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (c.getName().startsWith("com.wm.adk.")) {
                return c;
            }
        }
        return null;
    }

    public boolean isPassFullPipeline()
    {
        return _passFullPipeline;
    }

    public void setPassFullPipeline(boolean passFullPipeline)
    {
        _passFullPipeline = passFullPipeline;
    }

    public boolean isSignatureWrapped()
    {
        return _signatureWrapped;
    }

    public void setSignatureWrapped(boolean signatureWrapped)
    {
        _signatureWrapped = signatureWrapped;
    }

    public boolean isShowConnectionName()
    {
        return _showConnectionName;
    }

    public void setShowConnectionName(boolean showConnectionName)
    {
        _showConnectionName = showConnectionName;
    }

    /**
     * @param name a parameter name
     * @return the descriptor of the parameter, or null if there is none
     * @throws AdapterException not thrown by this implementation
     */
    public AdapterFeatureDescriptor getParameterDescriptor(String name)
        throws AdapterException
    {
        return (name == null) ? null : getParameters().getAdapterParameter(name);
    }

    /**
     * @return description, displayName, TemplateURL, isPassFullPipeline,
     *         isSignatureWrapped, isShowConnectionName, then the parameters and
     *         index maps as written by {@link AdapterParameters#saveIntoPipeline}
     */
    public IData toIData()
    {
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.last();
        cursor.insertAfter("description", getDescription());
        cursor.insertAfter("displayName", getDisplayName());
        cursor.insertAfter("TemplateURL", getTemplateURL());
        cursor.insertAfter("isPassFullPipeline", Boolean.valueOf(_passFullPipeline));
        cursor.insertAfter("isSignatureWrapped", Boolean.valueOf(_signatureWrapped));
        cursor.insertAfter("isShowConnectionName", Boolean.valueOf(_showConnectionName));
        cursor.destroy();
        AdapterParameters.saveIntoPipeline(getParameters(), data);
        return data;
    }
}
