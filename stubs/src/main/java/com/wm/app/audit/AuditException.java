// Stand-in for the webMethods Integration Server API: the audit runtime could not be set up.
package com.wm.app.audit;

public class AuditException extends Exception
{
}
