// Stand-in for the webMethods Integration Server API: an asset could not be handled by the deployer.
package com.wm.app.b2b.server.deployer;

public class DeployerException extends Exception
{
}
