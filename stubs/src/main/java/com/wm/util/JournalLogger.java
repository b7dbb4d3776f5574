// Stand-in for the webMethods Integration Server API: the server journal log.
package com.wm.util;

import java.util.Arrays;

/**
 * Prints a line to stderr for errors and warnings (severity below 4); debug lines only when the
 * system property "wm.journal.debug" is "true". Messages are printed as
 * "[facility.minor] arguments" since the host's message texts are not part of the stand-in.
 */
public class JournalLogger
{
	protected JournalLogger()
	{
	}

	private static boolean debug()
	{
		return Boolean.getBoolean("wm.journal.debug");
	}

	private static String args(Object a)
	{
		if (a == null) return "";
		if (a instanceof Object[]) return Arrays.deepToString((Object[]) a);
		return String.valueOf(a);
	}

	private static void print(String level, int minor, int facility, String args)
	{
		System.err.println("[" + level + " " + facility + "." + minor + "] " + args);
	}

	public static boolean isLogEnabled(int unused, int facility, int severity)
	{
		return severity < 4 || debug();
	}

	public static boolean isLogEnabledDebugPlus(int level, int minor, int facility)
	{
		return debug();
	}

	public static void log(int minor, int facility, int severity)
	{
		log(minor, facility, severity, (Object[]) null);
	}

	public static void log(int minor, int facility, int severity, Object[] args)
	{
		if (severity < 4) print(severity < 3 ? "error" : "warning", minor, facility, args(args));
		else if (debug()) print("debug", minor, facility, args(args));
	}

	public static void logDebugPlus(int level, int minor, int facility)
	{
		if (debug()) print("debug" + level, minor, facility, "");
	}

	public static void logDebugPlus(int level, int minor, int facility, Object arg)
	{
		if (debug()) print("debug" + level, minor, facility, args(arg));
	}

	public static void logDebugPlus(int level, int minor, int facility, Object arg1, Object arg2)
	{
		if (debug()) print("debug" + level, minor, facility, args(arg1) + ", " + args(arg2));
	}

	public static void logDebugPlus(int level, int minor, int facility, Object[] args)
	{
		if (debug()) print("debug" + level, minor, facility, args(args));
	}

	public static void logError(int minor, int facility, Object arg)
	{
		print("error", minor, facility, args(arg));
	}

	public static void logError(int minor, int facility, Object[] args)
	{
		print("error", minor, facility, args(args));
	}

	public static void logWarning(int minor, int facility, Object arg)
	{
		print("warning", minor, facility, args(arg));
	}

	public static void logWarning(int minor, int facility, Object[] args)
	{
		print("warning", minor, facility, args(args));
	}
}
