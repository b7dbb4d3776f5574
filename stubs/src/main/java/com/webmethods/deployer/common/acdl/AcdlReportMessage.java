// Stand-in for the webMethods Integration Server API: a message of a deployer report.
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage
{
	public enum MessageType
	{
		ERROR, WARNING, DELETE
	}

	private final MessageType type;
	private final String message;
	private final String assetName;
	private final String assetType;

	public AcdlReportMessage(MessageType type, String message)
	{
		this(type, message, null, null);
	}

	public AcdlReportMessage(MessageType type, String message, String assetName, String assetType)
	{
		this.type = type;
		this.message = message;
		this.assetName = assetName;
		this.assetType = assetType;
	}

	public String toString()
	{
		return type + ": " + message + (assetName == null ? "" : " [" + assetName + ", " + assetType + "]");
	}
}
