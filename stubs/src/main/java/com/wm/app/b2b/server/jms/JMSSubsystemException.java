// Stand-in for the webMethods Integration Server API: the JMS subsystem failed.
package com.wm.app.b2b.server.jms;

public class JMSSubsystemException extends Exception
{
}
