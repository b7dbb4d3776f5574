package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.util.Values;

/**
 * <code>ARTNSService</code> object is a service style node in namespace.  
 * It assumes that derived classes performs the actual service invocation, but
 * supports the public contract needed to declare a service signature.
 * 
 * @see com.wm.app.b2b.server.BaseService
 */
public abstract class ARTNSService extends BaseService {
	
	/**
	 * current version is 1.
	 */
	public static final int CURRENT_VERSION = 1;
	
	/**
	 * Maintains statistical information about the service.
	 */
	protected ServiceStatistics statistics;
	
	public ARTNSService(com.wm.app.b2b.server.Package pkg, NSName name, NSServiceType type) {
		super(pkg, name, type);
		statistics = new ServiceStatistics();
	}
	
	/** 
     * Invokes the service, catching exceptions and implementing statistical tracking.
     */
	public IData baseInvoke(IData pipeline) throws Exception {

		InvocationStatistics stats = statistics.beginInvocation();
		try {
			invokeService(pipeline);
			statistics.endInvocation(stats, pipeline);
			return pipeline;

		} catch (DetailedServiceException  de) {
			statistics.endInvocation(stats, pipeline, de);
			throw de;
			
		}catch (ISRuntimeException re) {
			statistics.endInvocation(stats, pipeline, re);
			throw re;
			
		} catch (Throwable t) {
			statistics.endInvocation(stats, pipeline, t);
			throw DetailedServiceException.create(t.getMessage(), pipeline, t);
		}
	}
	
	/** 
     * Values variant of the invocation, delegating to the tracked <code>IData</code> invocation.
     */
	public com.wm.util.Values baseInvoke(com.wm.util.Values pipe) throws Exception {
		IData id = baseInvoke((IData) pipe);
		if (id != null && id instanceof com.wm.util.Values) {
			return (com.wm.util.Values) id;
		} else {
			return Values.use(id);
		}
	}
	
	 /**
     * This method must be overriden by derived classes to be invoked by the base
     * class when the service is executed.
     * 
     * @params pipeline IData pipeline used for invocation
     * @throws DetailedServiceException
     */
	public abstract void invokeService(IData pipeline) throws DetailedServiceException;
	
	/**
     * Returns the data representation of this NS node.
     *
     * @return an <code>IData</code> that contains the underlying data
     * @see com.wm.data.IData
     */
	@Override
	public IData getAsData() {
		return getValues();
	}

    /**
     * Sets the data representation of this NS node.
     *
     * @param an <code>IData</code> that contains node data 
     * @see com.wm.data.IData
     */
	public void setFromData(IData ivals) {
		setValues(ARTNSNode.iDataToValues(ivals));
	}
	
	 /**
     * Sets the node values and updates the service from the unencoded node properties.
     * <p/>
     * <b>Note: </b>Derived class should always call the value in parent prior to implementing
     * any functionality.
     * 
     * @param v, namespace information serialized in Values
     * @see com.wm.pkg.art.ns.ARTNSNode#setValues
     */ 
	@Override
	public void setValues(Values v) {
		super.setValues(v);
		IDataCursor cursor = v.getCursor();

		// get the extraneous IRTService Propeties
		IData properties = IDataUtil.getIData(cursor, ARTNSNode.KEY_IRTNODE_PROPERTIES);

		cursor.destroy();
		updateService(properties);
	}

	// setNodeValues: like setValues, but reads the encoded node properties,
	// falling back to the unencoded ones.
	@Override
	public void setNodeValues(Values v) {
		super.setNodeValues(v);
		IDataCursor cursor = v.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, ARTNSNode.KEY_IRTNODE_PROPERTY_ENC);
		IData properties = null;
		if (encodedProperties == null) {
			// no encoded properties, use the unencoded ones
			properties = IDataUtil.getIData(cursor, ARTNSNode.KEY_IRTNODE_PROPERTIES);
		}
		cursor.destroy();
		
		IData nodeProperties = null;
		if (encodedProperties != null) {
			nodeProperties = ARTNSNode.stringToIDataNodeProperties(encodedProperties);
		} else {
			nodeProperties = properties;
		}

		updateService(nodeProperties);
	}
	
	/**
	 * Returns the current set of values for this node, along with any other
	 * information defined by the plugin.
	 */
	@Override
	public Values getValues() {
		Values v = super.getValues();
		IDataCursor c = v.getCursor();
		IDataUtil.put(c, "node_type", getNodeTypeObj().getType()); // must be
																	// done as
																	// string
		IDataUtil.put(c, ARTNSNode.KEY_IRTNODE_VERSION, String.valueOf(CURRENT_VERSION));
		IDataUtil.put(c, ARTNSNode.KEY_IRTNODE_PROPERTIES, ARTNSNode.iDataToValues(toIData()));
		c.destroy();
		return v;
	}
	
	/**
	 * Returns the node values, with the node properties stored in encoded form.
	 */
	@Override
	public Values getNodeValues() {
		Values v = super.getNodeValues();
		IDataCursor c = v.getCursor();
		IDataUtil.put(c, "node_type", getNodeTypeObj().getType());
		IDataUtil.put(c, ARTNSNode.KEY_IRTNODE_VERSION, String.valueOf(CURRENT_VERSION));
		IDataUtil.put(c, ARTNSNode.KEY_IRTNODE_PROPERTY_ENC, ARTNSNode.iDataNodePropertiesToString(toIData()));
		c.destroy();
		return v;
	}

    
	/**
     * This method must be overriden by derived classes to update their state given
     * a new set of values.  This method is called whenever the values are set on the underlying node.
     * 
     * Example derived class usage
     * <pre><code>
     * protected void updateService(IData properties) {
     *    IDataCursor dc = properties.getCursor();
     *    _sampleProperty = IDataUtil.getString(dc, "sample");
     *   dc.destroy();
     * }
     * </code></pre>
     * 
     */
	protected abstract void updateService(IData properties);
	
	/**
	 * This method must be overriden by derived classes to return properties from their
	 * state to be persisted as NS properties.  This occurs
	 * when the values are requested from this node.
	 */
	protected abstract IData toIData();
	
	/**
	 * Returns statistical information about the service.
	 * 
	 * @return <code>IData</code> statistics about the service
	 */
	public IData getStatisticData() {
		return statistics.getData();
	}
	
	
	public synchronized boolean isRegistered() {
		return isRegistered;
	}

	private boolean isRegistered = false;
	
	@Override
	public synchronized boolean register() {
		super.register();
		initAcl();
		isRegistered = true;
		return registerIrtService();
	}
	
	@Override
	public synchronized boolean unregister() {
		super.unregister();
		isRegistered = false;
		return unregisterIrtService();
	}
	
    /**
     * Invoked by ARTnsService during namespace registration.
     *
     * @return success indication
     */
	protected abstract boolean registerIrtService();
	
	/**
     * Invoked by ARTnsService during namespace unregistration.
     *
     * @return success indication
     */
	protected abstract boolean unregisterIrtService();
	
	
}
