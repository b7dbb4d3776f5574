package com.wm.pkg.art.j2eecaBridge;

import com.wm.pkg.art.error.DetailedException;

import javax.transaction.TransactionManager;

/*
 * This interface is used to set the transaction manager properties.
 *
 */
public interface TransactionManagerPropertiesBridge {

    /**
     * This method should set the transaction timeout seconds in the given transaction manager
     * object.
     *
     * @param transactionTimeoutSeconds Transaction timeout in seconds.
     * @param tranManager A transaction manager object.
     * @throws DetailedException if an error occurs.
     */
    void setTransactionTimeoutSeconds(
        Integer transactionTimeoutSeconds,
        TransactionManager tranManager
    )
    throws DetailedException;


    /**
     * This method should return a newly-created Transaction Manager.
     *
     * @param transactionTimeoutSeconds Transaction timeout in seconds.
     * @return The transaction manager object.
     * @throws DetailedException if an error occurs.
     */
    TransactionManager createTransactionManager(
        Integer transactionTimeoutSeconds
    )
    throws DetailedException;
}
