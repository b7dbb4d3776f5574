package com.wm.adk.connection;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.WmAdapter;
import com.wm.adk.cci.connection.WmConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.info.ResourceAdapterMetadataInfoImpl;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.adk.util.AdapterUtil;
import com.wm.app.b2b.server.jca.LogDescriptor;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.metadata.BaseTemplate;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**  Managed Connection Factory - from which the application server can create
 *   connections that are managed.
 *   Base Class.  All methods *can* be over ridden
 */
public abstract class  WmManagedConnectionFactory 
	implements ManagedConnectionFactory, LogDescriptor, BaseTemplate
{

	protected ResourceAdapterMetaData	adapterMetaData	= null;
	protected PrintWriter		logWriter			= null;
	protected Class			managedConnectionClass	= null;

	protected WmAdapter	_adapter		= null;    //allow for reverse lookup
	private String		_nodeName		= null;
	private int			_nextConnectionId = 1;

	public static final int UNKNOWN_TRANSACTION_SUPPORT        = 0x0001;
	public static final int NO_TRANSACTION_SUPPORT             = 0x0002;
	public static final int LOCAL_TRANSACTION_SUPPORT          = 0x0004;
	public static final int XA_ONE_PHASE_TRANSACTION_SUPPORT   = 0x0008;
	public static final int XA_TWO_PHASE_TRANSACTION_SUPPORT   = 0x0010;


	private int getNextConnectionID()
	{
		return _nextConnectionId++;
	}

	public String getLoggableName()
	{ 
		return getNodeName();
	}

	public final String getNodeName()
	{
		return _nodeName;
	}

	public final void setNodeName(String nodeName)
	{ 
		_nodeName = nodeName;
	}

	public void _setWmAdapter(WmAdapter adapter)
	{
		_adapter = adapter;
	}

	public WmAdapter _getWmAdapter()
	{
		return _adapter;
	}


	public abstract void fillWmDescriptor(WmDescriptor desc, Locale l)
	   throws AdapterException;


	/** Return the resource adapter factory object for this adapter's 
	 *  <code>EIS</code>. Not supported by default.
	 *  
	 *  throws ResourceException always, unless overridden.
	 *  OVERRIDE METHOD TO RETURN AN INSTANCE OF A FACTORY
	 */
	public Object createConnectionFactory() throws ResourceException
	{
		throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR,
										"114.501",
										(new String[]	{"com.wm.adk.WmManagedConnectionFactory","Object createConnectionFactory()"}),
										null,
										(Throwable) null);
	}

	/** Return the resource adapter factory object for this adapter's <code>EIS</code> using
	 *  the passed in <code>ConnectionManager</code>.
	 *  @param conMgr ConnectionManager class.
	 *  @return a connection factory bound to the given connection manager and this managed connection factory.
	 */
	public Object createConnectionFactory(ConnectionManager conMgr) throws ResourceException
	{
		WmConnectionFactory cfactory =  new WmConnectionFactory();
		cfactory.setConnectionManager(conMgr);
		cfactory.setManagedConnectionFactory(this);
		return cfactory;
	}

	/** Set the log writer for this ManagedConnectionFactory instance. 
	 * OVER RIDE THIS METHOD IF DESIRED.
	 * @param out PrintWriter used for logging (can be null)
	 */

	public void setLogWriter(PrintWriter out) 
	{ 
		logWriter = out;
	}

	/** Return the log writer for this ManagedConnectionFactory instance. 
	 * @return log writer for this ManagedConnectionFactory instance.
	 * OVER RIDE THIS METHOD TO RETURN YOUR LOG WRITER IF DESIRED.
	 */
	public PrintWriter getLogWriter() { return logWriter; }

		
	/**
	 *  Creates a new managed connection for a <code>ManagedConnectionFactory</code>,
	 *  names it after this factory and initializes it if required.
	 */


	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) 
		throws ResourceException
	{
		WmManagedConnection connection =
			createManagedConnectionObject(subject, cxRequestInfo);

		connection.setFactory(this);
		connection.setLoggableName(getLoggableName() + "(" + getNextConnectionID()+ ")");

		if (connection.initializationRequired())
		{
			connection.initializeConnection(subject, cxRequestInfo);
		}
		return connection;
	}

	public abstract WmManagedConnection createManagedConnectionObject(
					Subject subject, ConnectionRequestInfo cxRequestInfo)
	  throws ResourceException;

	/** Provides the metadata for the adapter in general.
	  * @return An implementation of the ResourceAdapterMetaData interface that provides information about the adapter for this EIS. */

	public ResourceAdapterMetaData getAdapterMetaData() throws ResourceException
	{
		Locale l = AdapterUtil.getClientLocale();

		ResourceAdapterMetadataInfoImpl raminfo = new ResourceAdapterMetadataInfoImpl();
		fillResourceAdapterMetadataInfo(raminfo,l);
		return raminfo;
	}

	/** Fill the values for a new ResourceAdapterMetadataInfo
	 *  @param dest The ResourceAdapterMetadataInfo object to fill
	 *  @param l Specific locale the client side
	 */
	public abstract void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo dest,Locale l) throws AdapterException;

	/**
	 *  Returns a matched managed connection from the candidate set of
	 *  <CODE>ManagedConnection</CODE> objects.
	 *  @param connectionSet  candidate connection set.
	 *  @param subject caller's security information.
	 *  @param cxRequestInfo additional resource adapter specific connection request information.
	 */
	public ManagedConnection matchManagedConnections(
		Set connectionSet,
		Subject subject,
		ConnectionRequestInfo cxRequestInfo) {
		if (connectionSet != null) {
			Iterator iterator = connectionSet.iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					Object candidate = iterator.next();
					if (candidate instanceof WmManagedConnection) {
						WmManagedConnection connection = (WmManagedConnection) candidate;
						if (connection.connectionMatches(subject, cxRequestInfo))
							return connection;
					}
				}
			}
		}
		return null;
	}

	/**
	* Query the transaction support level for the adapter.
	* Over ride this method in the wmMCF implementation to set the transaction support level.
	* @return transaction support level.
	*/
	public int queryTransactionSupportLevel() {
		return UNKNOWN_TRANSACTION_SUPPORT;
	}

	public ConnectionRequestInfo getConnectionRequestInfo(
		ConnectionSpec connectionSpec) {
		// Not supported here: log the call and return null.
		ARTJLog.debugPlus(5, 1111, new String[] { "getConnectionRequestInfo", this.getClass().getName()});
		return null;
	}

	/* ************************************************
	 * Call back Methods
	 * ************************************************/

	/**
	 * Callback invoked when an adapter instance 
	 * is added to this adapter.
	 *
	 * @throws ResourceException Thrown when the processing could not be completed normally.
	 */
	public void initCallBack() throws ResourceException
	{
	}

	/**
	 * Callback invoked when the Integration 
	 * Server starts up this adapter.
	 *
	 * @throws ResourceException --	Thrown when the processing could not be completed normally.
	 */
	public void startupCallBack() throws ResourceException
	{ 
	}

	/* Called when the package is enabled.
	 */
	public void enableCallBack() throws ResourceException { }

	/**
	 * Callback invoked before the Integration 
	 * Server shuts down this adapter.
	 *
	 * @throws ResourceException -- Thrown when the processing could not be completed normally.
	 */
	public void shutdownCallBack() throws ResourceException { }

	/* Called before the package is disabled.
	 */
	public void disableCallBack() throws ResourceException { }

	/**
	 * Callback invoked when a new or changed 
	 * Adapter Notification is added.
	 */
	public void updateCallBack() throws ResourceException { }

	/**
	 * Callback invoked when an adapter 
	 * instance is deleted.
	 *
	 * @throws ResourceException -- Thrown when the processing could not be completed normally.
	 */
	public void deleteCallBack() throws ResourceException { }
}
