package com.wm.pkg.art.transaction;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.invoke.IServiceCompletionListener;
import com.wm.app.b2b.server.invoke.ServiceCompletionImpl;
import com.wm.data.IData;
import com.wm.pkg.art.AdapterRuntimeGlobals;
import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.error.DetailedServiceException;
import com.wm.pkg.art.error.DetailedSystemException;

import java.util.HashMap;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

class ServiceListener implements IServiceCompletionListener
{
    public void serviceSucceeded(IData pipeline) throws DetailedServiceException
    {
        try
        {
			ConnectionState st = ConnectionState.popConnectionState();
			if (st != null)
			{
				commit(st);
			}
        }
        catch (ISRuntimeException isr)
        {
            DetailedSystemException dsyx = new DetailedSystemException(117, 4033, new String[]{ isr.getLocalizedMessage() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", pipeline, isr);
            com.wm.pkg.art.error.ErrorManager.put(dsyx);
            throw dsyx;
        }
        catch (DetailedServiceException dex)
        {
            com.wm.pkg.art.error.ErrorManager.put(dex);
            throw dex;
        }
        catch (Throwable t)
        {
            DetailedServiceException dsx = DetailedServiceException.create(117, 4018, t.getLocalizedMessage(), pipeline, t);
            com.wm.pkg.art.error.ErrorManager.put(dsx);
            throw dsx;
        }
        finally
        {
            try
            {
                listenComplete();
            }
            catch (Throwable t)
            {
                DetailedServiceException dex = DetailedServiceException.create(117, 4035, new String[]{ t.getLocalizedMessage() }, pipeline, t);
                com.wm.pkg.art.error.ErrorManager.put(dex);
                throw dex;
            }
        }
    }

    public void serviceFailed(IData pipeline, IData errorInfo) throws DetailedServiceException
    {
        try
        {
			ConnectionState st = ConnectionState.popConnectionState();
			if (st != null)
			{
				rollback(st);
			}
        }
        catch (Throwable t)
        {
            DetailedServiceException dsx = DetailedServiceException.create(117, 4019, new String[]{ t.getLocalizedMessage() }, pipeline, t);
            com.wm.pkg.art.error.ErrorManager.put(dsx);
            throw dsx;
        }
        finally
        {
            try
            {
                listenComplete();
            }
            catch (Throwable t)
            {
                DetailedServiceException dex = DetailedServiceException.create(117, 4035, new String[]{ t.getLocalizedMessage() }, pipeline, t);
                com.wm.pkg.art.error.ErrorManager.put(dex);
                throw dex;
            }
        }
    }

    /**
     * If a connection is confirmed to have been opened at any time
     * during the service invocation, the current transaction is marked
     * rollback-only.
     * Calling rollback will recursively close all open connections of
     * every pending connection state.
     *
     * @exception javax.transaction.SystemException
     */
    void rollback(ConnectionState st) throws SystemException, DetailedException
    {
        if (st != null)
        {
            Transaction tx = null;
            try
            {
                tx = AdapterRuntimeGlobals.getTransactionManager().getTransaction();

                if (tx != null)
                {
                    AdapterRuntimeGlobals.getTransactionManager().setRollbackOnly();
                }
            }
            catch (Throwable t)
            {
                throw new DetailedException(117, 4026, new String[]{ t.getLocalizedMessage() }, "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
            }
            finally
            {
                st.closeAllConnections(false);
            }

            rollback(ConnectionState.popConnectionState());
        }
    }

    /**
     * Recursively closes the connections of every pending connection state.
     *
     * @exception javax.transaction.SystemException
     */
    void commit(ConnectionState st) throws DetailedException, RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, DetailedServiceException
    {
        if (st != null)
        {
            st.closeAllConnections(false);
            commit(ConnectionState.popConnectionState());
        }
    }

    private static HashMap _listenerCache = new HashMap();

    /**
     * Starts listening for a service completion.
     * Each time a service begins, listen() will be called to register a listener.
     * When the service completes, whether it is successful or has failed, listenComplete()
     * will be called to remove the listener from the cache.
     *
     * If a listener is already registered, it will merely return that listener.
     *
     * @see com.wm.pkg.art.transaction.ServiceListener#listenComplete
     * @return The listener
     */
    static synchronized ServiceListener listen() throws com.wm.util.ServerException
    {

        ServiceListener sl = (ServiceListener)_listenerCache.get(Thread.currentThread());

        if (sl == null)
        {
            sl = new ServiceListener();
            ServiceCompletionImpl.getInstance().addListener(sl);

            final Object key = Thread.currentThread();
            _listenerCache.put(key, sl);
        }

        return sl;
    }

    /**
     * The listener that listen() has registered for this thread is cleared
     * from the cache, together with the connection cache.
     */
    static synchronized void listenComplete()
    {
        final Object key = Thread.currentThread();
        _listenerCache.put(key, null);

        ConnectionStateCache.clearConnectionCache();
    }


    public int getPriorityID() { return 0; }

}
