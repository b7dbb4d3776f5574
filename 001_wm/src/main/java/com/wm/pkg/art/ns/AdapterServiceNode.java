/*
 * Represents an adapter service in the namespace: it holds the adapter type, template name,
 * default connection name, record names and property settings, and runs the service against a
 * pipeline. invokeService gets the cached InteractionSpec, picks a connection name, looks up the
 * ConnectionResource and a Connection, and builds a CCI input record through the
 * RecordFactoryBridge. It then executes the interaction and writes the converted output back into
 * the pipeline. The InteractionSpec and RecordFactoryBridge are built lazily under the node's
 * lock, and changing the property settings clears the cached spec. toIData writes the keys that
 * updateService(IData) reads back.
 */
package com.wm.pkg.art.ns;

import com.wm.adk.cci.interaction.WmAdapterService;
import com.wm.adk.connection.WmConnectionSpec;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.pkg.art.deployment.AdapterType;
import com.wm.pkg.art.deployment.AdapterTypeManager;
import com.wm.pkg.art.error.ErrorManager;
import com.wm.pkg.art.j2eecaBridge.RecordFactoryBridge;
import com.wm.pkg.art.transaction.ConnectionState;
import com.wm.pkg.art.util.ClassHelper;
import com.wm.util.Values;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;

/**
 * The AdapterServiceNode is a {@link ARTNSService} implementation that represents a
 * WmAdapterService.
 */
public class AdapterServiceNode extends ARTNSService
{
	/**
	 * One service type shared by every instance and passed to the superclass by each constructor.
	 */
	public static final NSServiceType NODE_TYPE_ADAPTER_SERVICE = NSServiceType.create("AdapterService",null);
	/**
	 * Keys under which toIData stores the node state and updateService(IData) reads it;
	 * ADAPTER_NAME_KEY is only read, as a fallback when ADAPTER_TYPE is absent.
	 */
	public static final String PROPERTIES_KEY = "templateProperties";
	public static final String ADAPTER_NAME_KEY = "adapterName";
	public static final String CONNECTION_NAME_KEY = "connectionName";
	public static final String TEMPLATE_NAME_KEY = "serviceTemplateName";
	public static final String VERSION_KEY = "adapterServiceNodeVersion";
	public static final String INPUT_RECORD_NAME_KEY = "inputRecordName";
	public static final String OUTPUT_RECORD_NAME_KEY = "outputRecordName";
	public static final String ADAPTER_TYPE = "adapterType";
	/**
	 * Written under VERSION_KEY by toIData; the shown code never reads it back.
	 */
	public static final int VERSION_VALUE = 2;

	/**
	 * Record names default to the node name plus "Input" or "Output" when none is given or stored.
	 */
	private String _inputRecordName;
	private String _outputRecordName;
	/**
	 * Resolved lazily from the connection resource when it was not supplied or stored.
	 */
	private String _adapterTypeName;
	private String _defaultConnectionName;
	private String _templateName;
	/**
	 * Replacing these settings through updateService also clears _interactionSpec, which was built
	 * with the old values.
	 */
	private IData _metadataPropSettings;

	/**
	 * Lazily created by getRecordFactoryBridge and then reused for every record conversion.
	 */
	private RecordFactoryBridge _recordFactoryBridge;
	/**
	 * Cache filled by getInteractionSpec; null means it must be rebuilt from the template and
	 * current properties.
	 */
	private InteractionSpec _interactionSpec;

	private boolean isValidService = false;

  /**
   * Constructor
   */
  AdapterServiceNode(com.wm.app.b2b.server.Package pkg, NSName name)
  {
      super(pkg, name, NODE_TYPE_ADAPTER_SERVICE);
  }

	/**
	 * Constructor from stored node values
	 */
	AdapterServiceNode(com.wm.app.b2b.server.Package pkg, NSName name, Values values)
	{
		super(pkg, name, NODE_TYPE_ADAPTER_SERVICE);
		setNodeValues(values);
	}

	/**
	 * Constructor from adapter, template, connection and property settings
	 */
	AdapterServiceNode(com.wm.app.b2b.server.Package pkg, NSName name, String adapterName, String templateName, String defaultConnectionName, IData metadataPropSettings)
	{
		super(pkg, name, NODE_TYPE_ADAPTER_SERVICE);

		_adapterTypeName = adapterName;
		_templateName = templateName;

		// Must come after the super call, because the defaults are derived from the node name.
		_inputRecordName = createDefaultInputRecordName();
		_outputRecordName = createDefaultOutputRecordName();

		// skipNulls is false, so both values are stored even when null.
		updateService(defaultConnectionName, metadataPropSettings, false);
	}

	/**
	 * Get the name of the adapter type
	 */
	public String getAdapterTypeName()
	{
		// On lookup failure the stack trace is printed and null is returned, so the next call
		// tries the lookup again.
		if (_adapterTypeName == null){
			try{
				_adapterTypeName = getConnectionResource(null).getAdapterTypeName();
			}catch(com.wm.pkg.art.error.DetailedException dse){
				dse.printStackTrace();
			}
		}

		return _adapterTypeName;
	}

  /**
   * Get the metadata property settings of this service
   */
  public IData getMetadataPropertySettings()
  {
      return _metadataPropSettings;
  }

  /**
   * Get the name of the connection node that this service uses
   */
  public synchronized String getConnectionName()
  {
      return _defaultConnectionName;
  }

  /**
   * Get the name of the InteractionSpec template used for this service
   */
  public String getInteractionSpecName()
  {
      return _templateName;
  }

  /**
   * Get the name of the input record
   */
  public String getInputRecordName()
  {
     return _inputRecordName;
  }

  /**
   * Get the name of the output record
   */
  public String getOutputRecordName()
  {
     return _outputRecordName;
  }

	/**
	 * Checks a proposed signature: it applies the template features, sets the new properties on a
	 * template instance and applies the node-specific constraints to it. Any exception from these
	 * steps propagates before the signature is touched. With applyToNode false the call only
	 * validates. Only the template instance receives mdPropSettings; _interactionSpec is not
	 * changed here.
	 */
	public void adjustServiceSignature(NSRecord inputRecordDef, NSRecord outputRecordDef, com.wm.data.IData mdPropSettings, boolean applyToNode) throws com.wm.pkg.art.error.DetailedException
	{
		//
		//	Apply rules to the input and output
		//
		IOSpec tempSpec =  IOSpec.createIOSpec(getAdapterTypeName(), getInteractionSpecName(),
																													getInputRecordName(), getOutputRecordName(), inputRecordDef, outputRecordDef);
		tempSpec.applyTemplateFeatures();

		//
		//	Create a temp InteractionSpec and apply the new property settings
		//
		WmAdapterService instance = (WmAdapterService) TemplateDataManager.getManager().getTemplate(getAdapterTypeName(), getInteractionSpecName());

		ClassHelper.setDataNodeProperties(instance, mdPropSettings);

		instance._setNodeReference(this);	// needs to be present when applying the constraints

		tempSpec.applyNodeSpecificConstraints(instance);

		if (applyToNode)
			setSignature(new NSSignature(inputRecordDef, outputRecordDef));
	}

	/**
	 * Invoke the service by operating on the input pipeline
	 *
	 * @param pipeline The pipeline for invoking the service
	 * @throws com.wm.pkg.art.error.DetailedServiceException
	 * @throws com.wm.pkg.art.error.DetailedSystemException
	 */
	public void invokeService(IData pipeline) throws com.wm.pkg.art.error.DetailedServiceException, com.wm.pkg.art.error.DetailedSystemException
	{
		InteractionSpec	service	= null;
		String						connectionName		= null;
		WmConnectionSpec connectionSpec 	= null;
		IOSpec						ioSpec						= null;
		ConnectionResource connResource = null;
		Connection 				connection 				= null;

		try
		{
			try
			{
				// use the reference to retrieve the service
				service = getInteractionSpec();
			}
			catch(Throwable t)
			{
				// Any failure while building the spec becomes service exception 4021, carrying the
				// node name and template name.
				throw com.wm.pkg.art.error.DetailedServiceException.create(117, 4021, new String[] {getNSName().toString(), getInteractionSpecName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
			}

			if (service instanceof com.wm.adk.cci.interaction.WmAdapterService)
			{
				// Gives the service the pipeline before the connection is chosen; any exception
				// here is ignored and the invocation continues.
				try
				{
					((com.wm.adk.cci.interaction.WmAdapterService)service).accessPipeline(pipeline, getInputRecordName());
				}
				catch(Exception careOfInCaseInvokeSvcFails)
				{
				}
			}

			if (service instanceof com.wm.adk.cci.interaction.WmAdapterService)
			{
				// Connection name precedence: a spec from the pipeline, then the IOSpec override,
				// then the stored default. For example, with no spec and no override, the default
				// connection is used.
				connectionSpec = ((WmAdapterService)service).getConnectionSpec(pipeline);

				if (connectionSpec != null)
					connectionName = connectionSpec.getConnectionNodeName();
			}

			ioSpec = IOSpec.createIOSpec(getAdapterTypeName(), getInteractionSpecName(), getInputRecordName(), getOutputRecordName(), getSignature().getInput(), getSignature().getOutput());

			if (connectionName == null)
				connectionName = ioSpec.getOverrideConnectionName(pipeline);

			//use the service connectionName if overriding name is not provided
			if(connectionName == null || connectionName.length() == 0) {
				connectionName = getConnectionName();
			}

			connResource = getConnectionResource(connectionName);

			// Throws when the chosen connection does not fit this adapter type and template.
			connResource.validForAdapterService(getAdapterTypeName(), getInteractionSpecName(), getNSName().getFullName() );

			connection 	= getConnection(connResource, connectionSpec);

			Record inputRecord = null;

			try{
				//get data from pipeline
				IData inputData = ioSpec.getInputFromPipeline(pipeline);

				//create the CCI input record
				inputRecord = createInputRecord(connResource, service, inputData);
			}catch(Throwable t){
				// An AdapterException is unwrapped to its adapter service exception, and the
				// failure is reported as service exception 4037.
				Throwable nestedException = t;

				if(t instanceof com.wm.adk.error.AdapterException){
					nestedException = ((com.wm.adk.error.AdapterException)t).getAdapterServiceException();
				}

				throw com.wm.pkg.art.error.DetailedServiceException.create(117,
			  														4037,
			  														new String [] {getNSName().toString()}, pipeline, nestedException);
			}

			Interaction interaction = connection.createInteraction();

			// A null interaction is reported as service exception 4001 rather than failing later
			// on execute.
			if (interaction == null)
				throw com.wm.pkg.art.error.DetailedServiceException.create(117, 4001, getNSName().toString(), pipeline);

			Record outputRecord = interaction.execute(service, inputRecord);

			//create IData from wm output record
			IData outputData = createOutputData(service, outputRecord);

			ioSpec.putOutputToPipeline(pipeline, outputData);
		}
		catch (com.wm.pkg.art.error.DetailedServiceException dse)
		{
			// Rethrown as is so that the generic branch below does not rewrap it as 4002.
			throw dse;
		}
		catch(Throwable t)
		{
			Throwable nestedException = t;

			if(t instanceof com.wm.adk.error.AdapterException){
				nestedException = ((com.wm.adk.error.AdapterException)t).getAdapterServiceException();
			}

			// Connection failures and system exceptions are first handed to the connection
			// resource's handler. If the handler itself throws, that failure goes to ErrorManager
			// and 4024 is thrown with the original cause. Otherwise a system exception is rethrown
			// unchanged, and an AdapterConnectionException is wrapped as system exception 4002.
			if ((t instanceof AdapterConnectionException) || (t instanceof com.wm.pkg.art.error.DetailedSystemException))
			{
				try {
					//adapter service exception
					handleRetriableException(t, connResource, connection, connectionSpec);
				} catch (Throwable t2) {
					// put the connection retrial exception to error manager
					ErrorManager.put(t2);

					// report the failure with the adapter's original exception as the nested cause
					throw new com.wm.pkg.art.error.DetailedSystemException(117, 4024, new String[] {getNSName().toString(), getConnectionName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", pipeline, nestedException);
				}

				if(t instanceof com.wm.pkg.art.error.DetailedSystemException)
					throw (com.wm.pkg.art.error.DetailedSystemException)t;
				else
					throw new com.wm.pkg.art.error.DetailedSystemException(117,
	  				  														4002,
																			  new String [] {getNSName().toString()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", pipeline, nestedException);
			}

			// Every other failure becomes service exception 4002, with any AdapterException
			// already unwrapped.
			throw com.wm.pkg.art.error.DetailedServiceException.create(117, 4002, getNSName().toString(), pipeline, nestedException);
		}
	}

	/**
	 * Get the connection object for this service
	 */
	public Connection getConnection(String connectionName, WmConnectionSpec spec) throws com.wm.pkg.art.error.DetailedException
	{
		// A null connectionName resolves to the node's default connection inside
		// getConnectionResource.
		ConnectionResource connResource = getConnectionResource(connectionName);

		return getConnection(connResource, spec);
	}

	/**
	 * Get the connection node this service depends on
	 */
	public NSReference[] getDependencies()
	{
		// Declares a single dependency, on the default connection node, so it follows renames
		// handled by nodeChanged.
		NSName				adapterNSName	=	NSName.create(getConnectionName());
		NSReference[] dependencies;

		dependencies = new NSReference[1];

		dependencies[0] = new NSReference(adapterNSName, "Adapter Connection Data");

		return dependencies;
	}

  /**
   * Update the connection name when the connection node has been renamed
   */
  public synchronized boolean nodeChanged(NSName oldName, NSName newName)
  {
      // Compares the old name's string form with the stored connection name. On a match, only the
      // connection name is replaced: the null properties argument is skipped because skipNulls is
      // true, so the settings and cached spec stay.
      if (oldName.toString().equals(getConnectionName()))
      {
				updateService(newName.getFullName(), null, true);

      		return true;
      }
      else
      {
		  return false;
      }
  }

  protected com.wm.data.IData toIData()
  {
      // getAdapterTypeName may trigger a connection lookup if the type is still unknown. The
      // cursor is destroyed once all the keys are written.
      IData data = IDataFactory.create();

      IDataCursor cursor = data.getCursor();

      IDataUtil.put(cursor, TEMPLATE_NAME_KEY, getInteractionSpecName());
      IDataUtil.put(cursor, CONNECTION_NAME_KEY, getConnectionName());
      IDataUtil.put(cursor, PROPERTIES_KEY, getMetadataPropertySettings());
      IDataUtil.put(cursor, VERSION_KEY, new Integer(VERSION_VALUE));

      IDataUtil.put(cursor, ADAPTER_TYPE, getAdapterTypeName());
      IDataUtil.put(cursor, INPUT_RECORD_NAME_KEY, getInputRecordName());
      IDataUtil.put(cursor, OUTPUT_RECORD_NAME_KEY, getOutputRecordName());

			cursor.destroy();

      return data;
  }

	/**
	 * With skipNulls false, both arguments are stored even when null. With skipNulls true, null
	 * arguments leave their fields untouched. For example, ("connB", null, true) changes only the
	 * connection name.
	 */
	protected void updateService(String defaultConnectionName, com.wm.data.IData metadataPropSettings, boolean skipNulls)
	{
		if (defaultConnectionName != null || skipNulls == false)
			_defaultConnectionName = defaultConnectionName;

	  if (metadataPropSettings != null || skipNulls == false)
		{
	  	// Cleared because the cached spec carries the old properties; the next getInteractionSpec
	  	// rebuilds it.
	  	_interactionSpec = null;	// uncache the old interactionspec
	    _metadataPropSettings = metadataPropSettings;
	  }
	}

	/**
	 * Type, template and record names are filled only when still null, so values set by a
	 * constructor win over stored ones.
	 */
	protected synchronized void updateService(IData data)
	{
		IDataCursor cursor = data.getCursor();

		if (_adapterTypeName == null)
			_adapterTypeName = IDataUtil.getString(cursor, ADAPTER_TYPE);

		if (_adapterTypeName == null)
			_adapterTypeName = IDataUtil.getString(cursor, ADAPTER_NAME_KEY);	// check for older version

		if (_templateName == null)
    	_templateName = IDataUtil.getString(cursor, TEMPLATE_NAME_KEY);

		if (_inputRecordName == null)
		{
     	_inputRecordName = IDataUtil.getString(cursor, INPUT_RECORD_NAME_KEY);

     	if (_inputRecordName == null)
     	{
				_inputRecordName = createDefaultInputRecordName();
			}
    }

		if (_outputRecordName == null)
		{
    	_outputRecordName = IDataUtil.getString(cursor, OUTPUT_RECORD_NAME_KEY);

    	if (_outputRecordName == null)
    	{
				_outputRecordName = createDefaultOutputRecordName();
    	}
    }

		// Connection name and properties are always overwritten here, even with null, because
		// skipNulls is false.
		updateService(IDataUtil.getString(cursor, CONNECTION_NAME_KEY), IDataUtil.getIData(cursor, PROPERTIES_KEY), false);

		cursor.destroy();

		// Runs after the connection name has been set, because getConnectionResource(null) looks
		// up the stored default connection.
		if(_adapterTypeName == null)
		try{
			_adapterTypeName =  getConnectionResource(null).getAdapterTypeName();
		}catch(com.wm.pkg.art.error.DetailedException dse){
			dse.printStackTrace();
		}
	}

  /**
   * Register this node to the specified ARTServiceManager
   */
  protected boolean registerIrtService()
  {
      AdapterServiceManager manager = AdapterServiceManager.getManager();

      // Caches the node in the singleton manager; always returns true.
      manager.cacheNode(this);

      return true;
  }

  /**
   * Unregister this node from the specified ARTServiceManager
   */
  protected boolean unregisterIrtService()
  {
      AdapterServiceManager manager = AdapterServiceManager.getManager();

      manager.uncacheNode(this);

      return true;
  }

	/**
	 * Get the specified InteractionSpec for this service
	 */
	InteractionSpec getInteractionSpec() throws com.wm.pkg.art.error.DetailedException
	{
		// Double check: the outer test avoids locking once the spec is cached, and the inner test
		// stops two threads from both building it.
		if (_interactionSpec == null)
		{
			synchronized(this)
			{
				if (_interactionSpec == null)
				{
					String specName = getInteractionSpecName();

					// Throws DetailedException 4006 when the adapter type is unknown; the stored
					// property settings are then applied to the new spec.
					_interactionSpec = getAdapterType().createInteractionSpec(specName);

					//  Set the  metadata properties from the service node onto the interactionSpec
					IData properties = getMetadataPropertySettings();

					ClassHelper.setDataNodeProperties(_interactionSpec, properties);
				}
			}

	    	// The node reference is attached outside the lock, and only on a call that found the
	    	// cache empty.
	    	if (_interactionSpec instanceof WmAdapterService)
	    	{
				WmAdapterService svc = (WmAdapterService)_interactionSpec;

				// set up node reference
				svc._setNodeReference( this );
			}
		}

		return _interactionSpec;
	}

	/**
	 * Get the connection for the specified properties
	 */
	private Connection getConnection(ConnectionResource connectionResource, WmConnectionSpec connectionSpec) throws com.wm.pkg.art.error.DetailedException
	{
		Connection connection = null;
		// Captured before the lookup so every 4049 error can name the connection.
		String connectionName = connectionResource.getConnectionName();

		try
		{
			ConnectionState connectionState = ConnectionState.getConnectionState();
			connection = connectionState.getConnection(connectionResource, connectionSpec);
			// A null connection from ConnectionState is reported as 4049 instead of being
			// returned.
			if(connection == null)
				throw new com.wm.pkg.art.error.DetailedException(117, 4049, new String[] {connectionName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle");

			return connection;

		}catch(com.wm.pkg.art.error.DetailedException de){
			throw de;
		}
		catch(com.wm.pkg.art.error.DetailedSystemException dse)
		{
			throw dse;
		}
		catch(Throwable t)
		{
			throw new com.wm.pkg.art.error.DetailedException(117, 4049, new String[] {connectionName}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", t);
		}
	}

	/**
	 * Process retriable exception.
	 *
	 * @throws com.wm.pkg.art.error.DetailedException
	 */
	private void handleRetriableException(Throwable t, ConnectionResource connResource, Connection conn, WmConnectionSpec connectionSpec) throws com.wm.pkg.art.error.DetailedException
	{
		// Adapter connection exceptions and system exceptions take different handler overloads;
		// the system form passes true. Other exception types are ignored.
		if(t instanceof AdapterConnectionException)
			connResource.handleAdapterConnectionException((AdapterConnectionException)t, conn, connectionSpec);
		else if(t instanceof com.wm.pkg.art.error.DetailedSystemException)
			connResource.handleAdapterConnectionException((com.wm.pkg.art.error.DetailedSystemException)t, true, conn, connectionSpec);
	}

	private AdapterType getAdapterType() throws com.wm.pkg.art.error.DetailedException
	{
		AdapterType atype = AdapterTypeManager.getAdapterType( getAdapterTypeName() );

	    // A type name unknown to AdapterTypeManager, including a null one, fails with 4006.
	    if( atype == null )
	    	throw new com.wm.pkg.art.error.DetailedException(117,
	    													 4006, new String[] {getAdapterTypeName()}, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);

		return atype;
	}

	private RecordFactoryBridge getRecordFactoryBridge() throws com.wm.pkg.art.error.DetailedException
	{
		// Same double-check pattern as getInteractionSpec. When the adapter type has no bridge,
		// 4007 is thrown and the field stays null, so a later call asks again.
		if (_recordFactoryBridge == null){
			synchronized(this){
				if (_recordFactoryBridge == null){
					_recordFactoryBridge = getAdapterType().getRecordFactoryBridge();

					if (_recordFactoryBridge == null)
						throw new com.wm.pkg.art.error.DetailedException(117, 4007, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
				}
			}
		}

		return _recordFactoryBridge;
	}

	private Record createInputRecord(ConnectionResource connResource, InteractionSpec interactionSpec, IData inputData) throws com.wm.pkg.art.error.DetailedException
	{
		RecordFactory recordFactory = null;

		// Each missing step has its own code: 4008 for no connection factory, 4009 when
		// getRecordFactory throws, 4010 for a null factory, and 4007 for no bridge.
		ConnectionFactory connectionFactory = connResource.getConnectionFactory();

		if (connectionFactory == null)
			throw new com.wm.pkg.art.error.DetailedException(117,
																														4008,
		  																												null,
		  																												"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
		  																												inputData, null);

		try
		{
			recordFactory = connectionFactory.getRecordFactory();
		}
		catch( Throwable t )
		{
			throw new com.wm.pkg.art.error.DetailedException(117,
				  											 4009,
				  											 null,
				  											 "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				  											 inputData, t);
		}

		if (recordFactory == null)
			throw new com.wm.pkg.art.error.DetailedException(117, 4010, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", inputData, null);

		RecordFactoryBridge bridge = getRecordFactoryBridge();

		if (bridge == null)
			throw new com.wm.pkg.art.error.DetailedException(117, 4007, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", inputData, null);

		// The bridge converts the pipeline data into a CCI record shaped for this InteractionSpec.
		return bridge.createInputRecord(recordFactory, interactionSpec, inputData);
	}

	private IData createOutputData(InteractionSpec interactionSpec, Record outputRecord) throws com.wm.pkg.art.error.DetailedException
	{
		RecordFactoryBridge bridge = getRecordFactoryBridge();

		if (bridge == null)
			throw new com.wm.pkg.art.error.DetailedException(117, 4007, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);

		// The reverse of createInputRecord: the bridge turns the CCI output record into IData for
		// the pipeline.
		return bridge.createOutputData(interactionSpec, outputRecord);
	}

	private ConnectionResource getConnectionResource(String connName) throws com.wm.pkg.art.error.DetailedException
	{
		ConnectionResource resource	= null;

		// Holds the node lock, which the synchronized getConnectionName also uses.
		synchronized(this)
		{
			try{
				// A null name means the node's default connection.
				if(connName == null)
					connName = getConnectionName();
				ConnectionDataNode node = ConnectionDataNodeManager.getConnectionDataNode(connName);
				if (node != null){
					resource = node.getConnectionResource();
				}
			}catch(com.wm.pkg.art.error.DetailedException de){
				throw de;
			}

			// Both an unknown connection node and a node without a resource end up as 4005.
			if (resource == null)
				throw new com.wm.pkg.art.error.DetailedException(117, 4005, null, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}

		return resource;
	}

	private String createDefaultInputRecordName()
	{
		// For a node named getOrder this yields "getOrderInput".
		return getNSName().getNodeName() + "Input";
	}

	private String createDefaultOutputRecordName()
	{
		// For a node named getOrder this yields "getOrderOutput".
		return getNSName().getNodeName() + "Output";
	}
}
