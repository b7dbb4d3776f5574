// Stand-in for the webMethods Integration Server API: the message store found a duplicate message.
package com.wm.app.store;

public class TSDupeMsgException extends Exception
{
}
