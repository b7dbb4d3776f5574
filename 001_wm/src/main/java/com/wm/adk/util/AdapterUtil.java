package com.wm.adk.util;

import com.wm.pkg.art.admin.ARTAdmin;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Utility class with some convenience methods.
 */
public class AdapterUtil {

    private static boolean isWindows = false;
    private static boolean isSolaris = false;
    private static boolean isUnix = false;
    private static boolean isHpux = false;
    private static boolean isAix = false;

    static {
        // The OS flags are computed once, when the class loads, and stay fixed for the life of the
        // JVM. The prefix tests are case-sensitive.
        String osname = System.getProperty( "os.name" );
        isWindows = osname.startsWith( "Windows" );
        isSolaris = osname.startsWith( "Solaris" ) || osname.startsWith( "SunOS" );
        // Anything that is not Windows counts as Unix. A Solaris, HP-UX or AIX host therefore
        // reports both its own flag and isUnix as true.
        isUnix = !osname.startsWith( "Windows" );
        isHpux = osname.startsWith( "HP-UX" );
        isAix = osname.startsWith( "AIX" );
    }

    /**
     * The private constructor prevents instances, so only the static methods are used.
     */
    private AdapterUtil()
    {
        super();
    }

    /**
     * Determines if the server machine is running Windows.
     * 
     * @return true if running Windows, false otherwise.
     */
    public static boolean isWindows()
    {
        return isWindows;
    }

    /**
     * Determines if the server machine is running Solaris.
     * 
     * @return true if running Solaris, false otherwise.
     */
    public static boolean isSolaris()
    {
        return isSolaris;
    }

    /**
     * Determines if the server machine is running UNIX flavor.
     * 
     * @return true if running UNIX, false otherwise.
     */
    public static boolean isUnix()
    {
        return isUnix;
    }

    /**
     * Determines if the server machine is running HP-UX.
     * 
     * @return true if running HP-UX, false otherwise.
     */
    public static boolean isHpux()
    {
        return isHpux;
    }

    /**
     * Determines if the server machine is running AIX.
     * 
     * @return true if running AIX, false otherwise.
     */
    public static boolean isAix()
    {
        return isAix;
    }

    /**
     * Get the client locale from the user session (Thread).
     * 
     * @return the session locale
     */
    public static Locale getClientLocale()
    {
        return ARTAdmin.getSessionLocale();
    }

    /**
     * @return server locale
     */
    public static Locale getServerLocale()
    {	
        // This is the JVM default locale and can differ from the client session locale.
        return Locale.getDefault();
    }

    /**
     * Parses the provided String representation of a locale and returns a
     * Locale object. The locale information is expected to be in the format:
     * language_country_variant.<br>
     * If locale information is missing the parse will return a null.
     * 
     * @param val a string representing a locale, delimited with underscores.
     * @return a locale object
     */
    public static Locale parseLocaleString(String val)
    {
        // Tokens include the underscores, so an empty part shows up as an extra "_". "en_US" gives
        // en/US, "en__POSIX" gives en with an empty country and variant POSIX, and "_US" gives an
        // empty language. Null returns null, and "" returns null because nextToken throws.
        String variant = "";
        String language = "";
        String country = "";
        Locale result = null;

        if ( val != null )
        {
            try
            {
                // locale strings are separated by underscores
                StringTokenizer s = new StringTokenizer( val, "_", true );
                language = s.nextToken();
                if ( language.equals( "_" ) )
                {
                    // We have a null language, reset the value.
                    language = "";
                }
                else
                {
                    //must be an underscore :-)
                    if ( s.hasMoreTokens() )
                    {
                        s.nextToken();
                    }
                }

                if ( s.hasMoreTokens() )
                {
                    country = s.nextToken();
                }
                if ( country.equals( "_" ) )
                {
                    // We have a null country, reset the value.
                    country = "";
                }
                else if ( s.hasMoreTokens() )
                {
                    // skip the underscore before the variant
                    s.nextToken();
                }

                if ( s.hasMoreTokens() )
                {
                    // Only one variant token is kept, so "en_US_A_B" gives the variant "A".
                    variant = s.nextToken();
                }

                result = new Locale( language, country, variant );
            }
            catch ( Throwable t )
            {
                // If anything fails return null.
            }
        }
        return result;
    }
}
