// Stand-in for the webMethods Integration Server API: exceptions that give their message in a chosen locale.
package com.wm.util;

import java.util.Locale;

public interface SpecifiedLocale
{
	String getLocalizedMessage(Locale locale);
}
