// Stand-in for the webMethods Integration Server API: a service could not be set up.
package com.wm.app.b2b.server;

public class ServiceSetupException extends Exception
{
}
