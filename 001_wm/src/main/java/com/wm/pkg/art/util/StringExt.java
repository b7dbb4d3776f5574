package com.wm.pkg.art.util;

import java.util.Enumeration;
import java.util.Vector;

public class StringExt {

	/**
	 * Returns a string where each item from the vector
	 * is added, followed by {@literal "suffix"}.
	 *
	 * Only the {@literal toString()} method must exist for each element.
	 *
	 * Vector and suffix may be null.
	 *
	 * @param v
	 * @param suffix
	 * @return
	 */
	public static String append(Vector v, String suffix) {
		// accomodate either (or both) null params
		StringBuffer buf = new StringBuffer();

		if (v != null) {
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				// The suffix also follows the last element, and a null element throws here.
				buf.append( ((Object)e.nextElement()).toString() + (suffix == null ? "" : suffix) );
			}
		}
		return buf.toString();
	}

        
    /**
	 * Join a string array into a single string with each
	 * element delimited by delim.
	 *
	 * @param s String array to join.
	 * @param delim Delimiter to use.
	 * @return The joined string, or null for a null or empty array.
	 */
	public static String join(String [] s, String delim) {
		if(s == null || s.length == 0) {
			return null;
		}

		// s[0] must not be null; later null elements are appended as "null", and a null delim
		// joins the elements with nothing between them.
		StringBuffer buffer = new StringBuffer(s[0]);
		for(int i = 1; i < s.length; i++) {
			if(delim != null) {
				buffer.append(delim);
			}
			buffer.append(s[i]);
		}

		return buffer.toString();
	}
        
	public static boolean isGUID(String guid) {
            if (guid == null) {
                return false;
            }
            int[] pos = StringExt.find(guid, '-');
            // Accepts exactly four '-' at indices 9, 14, 19 and 24; the length and the other
            // characters are not checked.
            return (pos.length == 4 && pos[0] == 9 && pos[1] == pos[0] + 5 && pos[2] == pos[1] + 5 && pos[3] == pos[2] + 5);
        }
        
	/**
	 * Returns the positions of all occurrences of a character.
	 */
	public static int[] find(String string, char c) {
            Vector vec = new Vector();
            int len = string.length();
            for (int i = 0; i < len; ++i) {
                if (c != string.charAt(i)) continue;
                vec.addElement(new Integer(i));
            }
            int[] positions = new int[vec.size()];
            Enumeration elements = vec.elements();
            int i = 0;
            while (elements.hasMoreElements()) {
                Integer position = (Integer)elements.nextElement();
                int n = i++;
                positions[n] = position.intValue();
            }
            return positions;
        }
        
	/**
	 * numberOfStrings below zero means no limit, and 1 returns the whole string. Any other limit n
	 * gives at most n elements, the last holding the rest. A limit of 0 stops after the first
	 * match, as 2 does.
	 */
	public static String[] split(String string, char delim, int numberOfStrings) {
		return split(string, "" + delim, numberOfStrings);
	}

    public static String[] split(String string, String delim, int numberOfStrings) {
        Vector v = new Vector();
        
        if (numberOfStrings == 1) {
            // a limit of one returns the whole string as the only element
            v.add(string);
            return StringExt.getStringArray(v);
        }
        
        int len = string.length();
        int start = 0;
        int current = 0;
        int dellen = delim.length();
        int matches = 1;

        // A delimiter of exactly one space means any run of whitespace: leading and trailing runs
        // are dropped and no empty strings are produced, so "a  b " gives ["a", "b"].
        if (delim.equals(" ")) {
            
            boolean inWS = true;
            
            for (int i = 0; i < len; i++) {

                if (inWS == true) {
                    if (Character.isWhitespace(string.charAt(i)) == true) {
                        start++;
                        continue;
                    }
                    else {
                        current = start + 1;
                        inWS = false;
                    }
                }
                else {
                    if (Character.isWhitespace(string.charAt(i)) == true) {

                        String str = string.substring(start, current);
                        v.add(str);

                         // go back into WS mode
                        inWS = true;

                        current++;
                        start = current;

                        // check max matches count
                        if (numberOfStrings >= 0
                                && ++matches >= numberOfStrings) {
                            break;
                        }

                        continue;
                    }
                    else {
                        current++;
                    }
                }             
            }
        }
        
        else {
            // current always equals i at the top of the loop. A match yields start..current, then
            // both skip past the delimiter. With "a::b" and "::", "a" is added and start becomes
            // 3.
            for (int i = 0; i < len; i++) {
                if (i + dellen <= len
                        && string.substring(i, i + dellen).equals(delim)) {
                    String str = string.substring(start, current);
                    v.add(str);

                    current = current + dellen - 1;
                    start = current + 1;
                    i = i + dellen - 1;

                    // check max matches count
                    if (numberOfStrings >= 0 && 
                            ++matches >= numberOfStrings) {
                        break;
                    }
                }
                current++;
            }
        }
        
        // add the remainder after the last match
        if (start < string.length()) {
            String finalStr = (string.length() == start) ? "" : string.substring(start);
            v.add(finalStr);
        }
	  
        return StringExt.getStringArray(v);
      
      
      }
    
	public static String[] split(String string, char delim) {
		return split(string, "" + delim, -1);
	}

	public static String[] split(String string, String delim) {

		return split(string, delim, -1);
	}

	public static boolean exists(String string) {
		return (empty(string) == false);
	}

    public static boolean empty(String string) {
      // A string of only whitespace is not empty.
      return (string == null || string.equals(""));
    }
    
	/**
	 * Converts an XML special character into its entity; any other
	 * character is returned as is.
	 *
	 * @param c
	 * @return
	 */
	public static String asXML(char c) {
            switch (c) {
                case '\"': {
                    return "&quot;";
                }
                case '&': {
                    return "&amp;";
                }
                case '\'': {
                    return "&apos;";
                }
                case '<': {
                    return "&lt;";
                }
                case '>': {
                    return "&gt;";
                }
            }
            return "" + c;
        }
        
	public static String asXML(String string) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < string.length(); ++i) {
                buf.append(StringExt.asXML(string.charAt(i)));
            }
            return buf.toString();
        }
        
	/**
	 * Remove a leading and/or a trailing double quote from a string. No other
	 * dequoting is implied.
	 *
	 * @param string
	 * @return
	 */
	public static String dequote(String string) {
            if (string == null) {
                return null;
            }
            int len = string.length();
            int start = string.startsWith("\"") ? 1 : 0;
            // len > start keeps a lone quote from making end less than start, so "\"" yields "".
            int end = string.endsWith("\"") && len > start ? len - 1 : len;
            return string.substring(start, end);
        }
        
        /**
     * Convert a vector into an array of String's.
     *
     * @param v vector of elements
     * @return String[] representation of the vector
     */
	public static String[] getStringArray(Vector v) {
        int nStrings = v.size();
        String[] strings = new String[nStrings];
        for (int i = 0; i < nStrings; i++) {
            // Every element must be a String, or this cast throws.
            strings[i] = (String) v.elementAt(i);
        }
        return strings;
    }
        
}
