package com.wm.adk.notification;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.error.AdapterConnectionException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ComplexMetadata;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.app.b2b.server.dispatcher.DispatchFacade;
import com.wm.app.b2b.server.dispatcher.exceptions.DupeMsgException;
import com.wm.app.b2b.server.dispatcher.exceptions.PersistenceException;
import com.wm.app.b2b.server.indoubtresolver.jdbc.MessageHistoryJDBCHandler;
import com.wm.app.b2b.server.jms.JMSSubsystemException;
import com.wm.app.b2b.server.jms.ResourceUnavailableException;
import com.wm.app.b2b.server.jms.producer.ProducerFacade;
import com.wm.app.store.TSDupeMsgException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.log.ARTJLog;
import com.wm.pkg.art.ns.NotificationManager;
import com.wm.pkg.art.ns.NotificationNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.resource.ResourceException;

/**
* This abstract class represents a WmNotification that produces a
* publishable document.  It produces a publish transaction
*/
public abstract class WmAsynchronousNotification extends WmNotification {

   public static final int ART_RESERVED_MSG_ID_CHARS = 36;
	
	// Check if the listener is configured using JMS connection details.
	// If yes, then return map of JMS connection details.
	// Else, return NULL.
	private Map isJMSConfigured() throws AdapterException {
		boolean isJMSConfigured = false;
		Map JMSDetails = null;

		try {
			NotificationNode node = NotificationManager.getManager()
					.getNotificationNode(_notificationNodeName.getFullName());
			isJMSConfigured = node.isJMSConfigured();
			if (isJMSConfigured) {
				String destinationType = node.getJMSDestinationType();
				JMSDetails = new HashMap();
				JMSDetails.put("ConnectionAliasName",
						node.getJMSConnectionAliasName());
				JMSDetails.put("DestinationName", node.getJMSDestinationName());
				JMSDetails.put("DestinationType", new Integer(destinationType
						.toString()));
			}
		} catch (Throwable t) {
			String[] args = { _notificationNodeName.getFullName(),
					t.getMessage() };
			throw new AdapterException(116,
					3010, args,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
		}
		return JMSDetails;
	}

    /**
    * Publishes the record through JMS when the notification is configured for it,
    * otherwise through the dispatcher.
    */
    public void doNotify(WmRecord rec) throws IllegalArgumentException, AdapterException {
        if (rec == null)
            throw new IllegalArgumentException();

		Map jmsDetails = isJMSConfigured();
		
		if (jmsDetails != null)
			publishToProducer(rec, null, jmsDetails);
		else
			publishToDispatcher(rec, null);

        // Pass notification event to interested pub/sub callback services on the event bus
        sendEventToEventBus(rec.getIData());
    }
    
    /**
    * Publishes the record with a user defined message id through JMS when the
    * notification is configured for it, otherwise through the dispatcher.
    */	
    public void doNotify(WmRecord rec, String msgID) throws IllegalArgumentException, AdapterException {
        if (msgID == null)
            throw new IllegalArgumentException();
        if (rec == null)
            throw new IllegalArgumentException();
            
        int adapterMax = adapterMaxMessageIdLen();
        if (msgID.length() > adapterMax)
            throw new AdapterException(116,
                                       3108,
                                       new String[] {msgID, Integer.toString(adapterMax)},
                                       "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);

		Map jmsDetails = isJMSConfigured();

		if (jmsDetails != null)
           publishToProducer(rec, msgID, jmsDetails);
		else
		   publishToDispatcher(rec, msgID);
           
        // Pass notification event to interested pub/sub callback services on the event bus
        sendEventToEventBus(rec.getIData());
    }
    
    /**
    * Returns the maximum length of user defined msgId that can be set when
    * publishing an event
    * @return the maximum length for user defined message ids
    */
    public int adapterMaxMessageIdLen()
        {
        int maxMsgIdLen = 
            MessageHistoryJDBCHandler.UUID_COLUMN_SIZE;
        
        maxMsgIdLen = maxMsgIdLen - ART_RESERVED_MSG_ID_CHARS;
         
        return maxMsgIdLen;
        }

    /**
    * @return null, publications have no input record
    */
    @Override
    public final String inputRecordName()
        {
    	   return null;
        }

    /**
    * @return the node name of the publication outbound record type
    */
    @Override
    public final String outputRecordName() {
        return _pubRecNodeName.getNodeName().toString();
    }

    /**
    * Sets the properties of the published document; only traces the call by default.
    */
    protected void setDocumentProperties(PipelineRecordProperties po) throws ResourceException {
        ARTJLog.debugPlus(5, 1111, new String []{"setDocumentProperties", nodeNameOrUnknown()});
    }
    
    /**
    * Sets the document properties on the output record; connection errors are ignored.
    */
    @Override
    public void configureIOProperties(PipelineRecordProperties pi, PipelineRecordProperties po) throws ResourceException {
        try {
            setDocumentProperties(po);
        } catch (AdapterConnectionException ace) {

        }
    }
    
    
    /**
    * Populates the metadata and disables passing the full pipeline.
    */
    @Override
    public final void populateMetadata(ComplexMetadata md, Locale l)
        throws ResourceException {
        super.populateMetadata(md, l);
        md.setPassFullPipeline(false);
    }

	/*
	 * private routine to publish notifications to the dispatcher
	 */
   private void publishToDispatcher(WmRecord data, String msgID) throws AdapterException {
      try {
         // Trace the fact that we're sending the notification.
			ARTJLog.logDebugPlus(1, 3505, 116,
             new String[] { (_notificationNodeName == null ? "???" : _notificationNodeName.getFullName()),
				                (msgID == null ? " " : msgID), _UUID});
            // Attempt the send; but if the message is indicated as a duplicate,
            // do nothing else.
            if (msgID == null) {
               DispatchFacade.publish(_pubRecNodeName, data.getIData(), _localPublish);
            } else { 
               DispatchFacade.publish(_pubRecNodeName, _UUID+msgID, data.getIData(), _localPublish);
            }
         } catch (DupeMsgException dme) {
            // leave a trace and eat this exception
            ARTJLog.logDebugPlus(1, 3506, 116, 
                                 new String[] { (_notificationNodeName == null ? "???" : _notificationNodeName.getFullName()),
                                                (msgID == null ? " " : msgID), _UUID});
         } catch (Throwable t) {
            // check if the wrapped exception is a DupeMessage timestamp exception
   
            boolean eatit = false;
            
            if (t instanceof PersistenceException) {
                Throwable t2 = ((PersistenceException) t).getWrappedException();
                if ((t2 != null) && (t2 instanceof TSDupeMsgException)){
                    // leave a trace and eat this exception
                    eatit=true;
                    ARTJLog.logDebugPlus(1, 3506, 116, 
                                 new String[] { (_notificationNodeName == null ? "???" : _notificationNodeName.getFullName()),
                                                (msgID == null ? " " : msgID), _UUID});
                }
            }
      
            if (!eatit) {
                // throw it on up
                String[] args = {_notificationNodeName.getFullName(), t.getMessage() };
                throw new AdapterException(116,
                                       3010,
                                       args, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
            }
         }
	}

	/*
	 * private routine to publish notifications using JMS
	 */

	private void publishToProducer(WmRecord data, String msgID, Map jmsDetails)  throws AdapterException {

		IData returnedHeader = null;
		try {
            ARTJLog.logDebugPlus(1, 3505, 116,
             new String[] { (_notificationNodeName == null ? "???" : _notificationNodeName.getFullName()),
				                (msgID == null ? " " : msgID), _UUID});			
			data.getIData();
			String aliasName	= jmsDetails.get("ConnectionAliasName").toString();
			String destinationName	= jmsDetails.get("DestinationName").toString();
			int	destinationType	= new Integer(jmsDetails.get("DestinationType").toString()).intValue();

			
			IData body = null;
			IDataCursor 		propertiesCur = null;
	
			//create the header, properties and body documents
			IData header = IDataFactory.create();
			IData properties = IDataFactory.create();
			body = IDataFactory.create();
			 
			header.getCursor();
			IDataCursor 		bodyCur = body.getCursor();
			propertiesCur = properties.getCursor();
			
			/********************** 
			 * Construct the body *
			 **********************/
			
			try {
				bodyCur.first();
			 if(msgID != null){
					propertiesCur.first();
					IDataUtil.put(propertiesCur, 
								"uuid",
								_UUID+msgID);
				}						
				IDataUtil.put(bodyCur,
											"data",
											data.getIData());
	
	
			}	finally {
			
			 if(msgID != null){
					propertiesCur.destroy();
				}
			bodyCur.destroy();				
			}
		if (msgID == null) {
			 returnedHeader = ProducerFacade.send(aliasName, destinationName, destinationType, header, properties,body, false);
		 
		  }
		else {
			returnedHeader = ProducerFacade.send(aliasName, destinationName, destinationType, header,  properties,body, false);
			}
		} catch (ResourceUnavailableException rue) {
		   String[] args = {_notificationNodeName.getFullName(), rue.getMessage() };
		   throw new AdapterException(116,
									  3010,
									  args, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, rue);
		} catch (JMSSubsystemException dme) {
		   String[] args = {_notificationNodeName.getFullName(), dme.getMessage() };
		   throw new AdapterException(116,
									  3010,
									  args, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, dme);
		} catch (Throwable t) {
			// check if the wrapped exception is a DupeMessage timestamp exception

			  boolean eatit = false;
		   
			 if (t instanceof PersistenceException) {
				 Throwable t2 = ((PersistenceException) t).getWrappedException();
				 if ((t2 != null) && (t2 instanceof TSDupeMsgException)){
						 // leave a trace and eat this exception
						 eatit=true;
						 ARTJLog.logDebugPlus(1, 3506, 116, 
												  new String[] { (_notificationNodeName == null ? "???" : _notificationNodeName.getFullName()),
																 (msgID == null ? " " : msgID), _UUID});
				 }
			 }
	   
			 if (!eatit) {
				 // throw it on up
				 String[] args = {_notificationNodeName.getFullName(), t.getMessage() };
				 throw new AdapterException(116,
										3010,
										args, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
			 }
		}
	 }
}
