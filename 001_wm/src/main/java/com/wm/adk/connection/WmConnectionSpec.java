package com.wm.adk.connection;

import javax.resource.cci.ConnectionSpec;

/** 
 * ConnectionSpec implementation. 
 */ 
public class WmConnectionSpec 
    implements ConnectionSpec
{
    // Fields
    //

    /** Connection node name. */
    private String _connectionNodeName = null;


    // Constructors
    //

    /**
     * Constructing a <code>ConnectionSpec</code>.
     */
    public WmConnectionSpec() 
    { 
    } 

    /** 
     * Constructing a <code>ConnectionSpec</code>.
     *
     * @param connectionNodeName Connection node name.
     */ 
    public WmConnectionSpec(String connectionNodeName) { 
        this._connectionNodeName = connectionNodeName;
    } 


    // Public methods
    //

    /** 
     * Returns the connection node name.
     *
     * @return Connection node name.
     */ 
    public String getConnectionNodeName() { 
        return this._connectionNodeName;
    } 

    /** 
     * Sets the ConnectionSpec instance's connection node name value.
     *
     * @param connectionNodeName Connection node name.
     */ 
    public void setConnectionNodeName(String connectionNodeName) { 
        this._connectionNodeName = connectionNodeName;
    } 
}
