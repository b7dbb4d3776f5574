package com.wm.pkg.art.util;

import com.wm.app.audit.AuditException;
import com.wm.app.audit.IAuditRuntime;
import com.wm.app.b2b.server.InvokeState;

/**
 * Hides the boilerplate code required to properly acquire the correct <code>IAuditRuntime</code>.  
 * 
 * This is a kind of resource helper class.  The <code>close</code> method is called in a finally block
 * to maintain the context, pop context on the way out, and properly remove the <code>IAuditRuntime</code>
 * if its newly created.
 */
public class InvokeStateAuditRuntime
{
  private InvokeState   _invokeState = null;
  private IAuditRuntime _auditRt     = null;
  private boolean       _newAuditRt  = false;

  /**
   * Initialize the IAuditRuntime
   */
  public InvokeStateAuditRuntime() throws AuditException
  {
    _invokeState = InvokeState.getCurrentState();
    if ( _invokeState != null )
    {
      _auditRt = _invokeState.getAuditRuntime();
      if ( _auditRt == null )
      {
        _auditRt = _invokeState.initializeAuditRuntime();
        _newAuditRt = true;
      }
      _auditRt.pushContext();
    }
  }

  /**
   * If this IAuditRuntime was created then the close method will set the IAuditRuntime to null; it will then be garbage collected
   * 
   * If this IAuditRuntime was not created (we are using the initial one), then the close method will pop context and not
   * set IAuditRuntime to null
   */
  public void close()
  {
    if ( _newAuditRt )
      _invokeState.setAuditRuntime(null);   
    if ( _auditRt != null )
    {  
      _auditRt.popContext();
    }
  }
}
