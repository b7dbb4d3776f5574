package com.wm.pkg.art.util;

import com.wm.data.IDataFactory;
import com.wm.pkg.art.error.DetailedException;

/**
 * Utility functions to help in the marshalling and un-marshalling of
 * data types between the external system and IData.
 */
public class DataTypeUtil
{
	public static boolean isArrayType(String type)
	{
		return type != null && type.length() > 0 && type.charAt(0) == '[';
	}
	
	/**
	 * Converts the string to a basic data type (i.e., an Integer, a String, a Boolean, etc.)  The 
	 * list of acceptable input data types that this method will convert are shown below
	 * 
	 *  int - will be converted to and returned as an Integer object 
	 *  short - will be converted to and returned as a Short object
	 *  long - will be converted to and returned as a Long object
	 *  boolean - will be converted to and returned as a Boolean object
	 *  float - will be converted to and returned as a Float object
	 *  double - will be converted to and returned as a Double object
	 *  char - will be converted to and returned as a Character object
	 *  java.lang.Boolean - will be converted to and returned as a Boolean object
	 *  java.lang.Character - will be converted to and returned as a Character object
	 *  java.lang.Double - will be converted to and returned as a Double object
	 *  java.lang.Float - will be converted to and returned as a Float object
	 *  java.lang.Integer - will be converted to and returned as a Integer object
	 *  java.lang.Long - will be converted to and returned as a Long object
	 *  java.lang.Short - will be converted to and returned as a Short object
	 *  java.lang.String - will be returned as was passed in (i.e., as a String object)
	 * 
	 * For any other type a DetailedException is thrown.
	 */
	public static Object stringToBasicDataType(String thevalue,		// the String value that will be converted
							 				   String datatype)		// the target data type
		throws DetailedException
	{
		if (thevalue == null || datatype == null)
		{
			throw new DetailedException(
					114,
					50,
					null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					IDataFactory.create(
							   new Object[][] {{ "datatype", datatype },
											   { "value", thevalue }}),
					null);
		}
		
		try
		{
			if (datatype.startsWith("java.lang.")) 
			{
				int offset = "java.lang.".length();
	
				if (datatype.regionMatches(offset, "Boolean", 0, "Boolean".length()))
					return new java.lang.Boolean(thevalue);
				if (datatype.regionMatches(offset, "Character", 0, "Character".length()))
					return new java.lang.Character(thevalue.charAt(0));
				if (datatype.regionMatches(offset, "Double", 0, "Double".length()))
					return new java.lang.Double(thevalue);
				if (datatype.regionMatches(offset, "Float", 0, "Float".length()))
					return new java.lang.Float(thevalue);
				if (datatype.regionMatches(offset, "Integer", 0, "Integer".length()))
					return new java.lang.Integer(thevalue);
				if (datatype.regionMatches(offset, "Long", 0, "Long".length()))
					return new java.lang.Long(thevalue);
				if (datatype.regionMatches(offset, "Short", 0, "Short".length()))
					return new java.lang.Short(thevalue);
				if (datatype.regionMatches(offset, "String", 0, "String".length()))
					return thevalue;
			}
			else if (datatype.equals("boolean"))
				return new java.lang.Boolean(thevalue);
			else if (datatype.equals("char"))
				return new java.lang.Character(thevalue.charAt(0));
			else if (datatype.equals("double"))
				return new java.lang.Double(thevalue);
			else if (datatype.equals("float"))
				return new java.lang.Float(thevalue);
			else if (datatype.equals("int"))
				return new java.lang.Integer(thevalue);
			else if (datatype.equals("long"))
				return new java.lang.Long(thevalue);
			else if (datatype.equals("short"))
				return new java.lang.Short(thevalue);
		}
		catch (Throwable t)
		{
			throw new DetailedException(
					114,
					51,
					new String[] {datatype},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					IDataFactory.create(
							   new Object[][] {{ "datatype", datatype },
											   { "value", thevalue }}),
					t);
		}
		throw new DetailedException(
				114,
				51,
				new String[] {datatype},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				IDataFactory.create(
						   new Object[][] {{ "datatype", datatype },
										   { "value", thevalue }}),
				null);		
	}
	
	/**
	 * Converts the string to the named array data type.  The named array holds
	 * a number of basic data types (i.e., Integer, String, Boolean, etc.)
	 */
	public static Object stringToBasicDataTypeArray(String thevalue,
	 											    String datatype)
		throws DetailedException
	{
		return stringArrayToBasicDataTypeArray(new String[] {thevalue}, datatype);
	}
	
	/** 
	 * Converts an array of Strings to an array of basic data types (i.e., an int array, a String
	 * array, a Boolean array, etc.)  The possible input data types are shown below.
	 * 
	 * [I - will be converted to and returned as an int[] object
	 * [J - will be converted to and returned as a long[] object
	 * [Z - will be converted to and returned as a boolean[] object
	 * [F - will be converted to and returned as a float[] object
	 * [S - will be converted to and returned as a short[] object
	 * [D - will be converted to and returned as a double[] object
	 * [C - will be converted to and returned as a char[] object
	 * [Ljava.lang.String; - will be returned as is
	 * [Ljava.lang.Boolean; - will be converted to and returned as a Boolean[] object
	 * [Ljava.lang.Character; - will be converted to and returned as a Character[] object
	 * [Ljava.lang.Double; - will be converted to and returned as a Double[] object
	 * [Ljava.lang.Float; - will be converted to and returned as a Float[] object
	 * [Ljava.lang.Integer; - will be converted to and returned as a Integer[] object
	 * [Ljava.lang.Long; - will be converted to and returned as a Long[] object
	 * [Ljava.lang.Short; - will be converted to and returned as a Short[] object
	 * 
	 * All other classes will cause a DetailedException to be thrown.
	 */
	public static Object stringArrayToBasicDataTypeArray(String[] thevalues,
														 String   datatype)
	 throws DetailedException
	{
		/*
		 * check if the datatype is null.  If so, throw an exception
		 */
		if (datatype == null)
		{
			throw new DetailedException(
					114,
					53,
					null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					IDataFactory.create(
							   new Object[][] {{ "datatype", datatype },
											   { "values", thevalues }}),
					null);					
		}
			
		try
		{
			if (datatype.length() == 2 && datatype.charAt(0) == '[')
			{
				char nameletter = datatype.charAt(1);
			
				if (nameletter == 'I')
					return stringArrayToPrimativeIntArray(thevalues);
				else if (nameletter == 'Z')
					return stringArrayToPrimativeBooleanArray(thevalues);
				else if (nameletter == 'F')
					return stringArrayToPrimativeFloatArray(thevalues);
				else if (nameletter == 'D')
					return stringArrayToPrimativeDoubleArray(thevalues);
				else if (nameletter == 'S')
					return stringArrayToPrimativeShortArray(thevalues);
				else if (nameletter == 'J')
					return stringArrayToPrimativeLongArray(thevalues);
				else if (nameletter == 'C')
					return stringArrayToPrimativeCharArray(thevalues);				
			}
			else if (datatype.startsWith("[Ljava.lang.")) 
			{
				int offset = "[Ljava.lang.".length();
	
				if (datatype.regionMatches(offset, "Boolean", 0, "Boolean".length()))
					return stringArrayToBooleanArray(thevalues);
				if (datatype.regionMatches(offset, "Character", 0, "Character".length()))
					return stringArrayToCharArray(thevalues);
				if (datatype.regionMatches(offset, "Double", 0, "Double".length()))
					return stringArrayToDoubleArray(thevalues);
				if (datatype.regionMatches(offset, "Float", 0, "Float".length()))
					return stringArrayToFloatArray(thevalues);
				if (datatype.regionMatches(offset, "Integer", 0, "Integer".length()))
					return stringArrayToIntegerArray(thevalues);
				if (datatype.regionMatches(offset, "Long", 0, "Long".length()))
					return stringArrayToLongArray(thevalues);
				if (datatype.regionMatches(offset, "Short", 0, "Short".length()))
					return stringArrayToShortArray(thevalues);
				if (datatype.regionMatches(offset, "String", 0, "String".length()))
					return thevalues;
			}		
		}
		catch (DetailedException de)
		{
			throw de;
		}
		catch (Throwable tt)
		{
			throw new DetailedException(
					114,
					55,
					new String[] {datatype},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
					IDataFactory.create(
							   new Object[][] {{ "datatype", datatype },
											   { "values", thevalues }}),
					tt);
		}

		throw new DetailedException(
				114,
				54,
				new String[] {datatype},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				IDataFactory.create(
						   new Object[][] {{ "datatype", datatype },
										   { "values", thevalues }}),
				null);                     						
	}

	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Integer (i.e., simple int)
	*/
	public static int[] stringArrayToPrimativeIntArray(String[] intValues)
		throws DetailedException
	{
		if (intValues == null)
			return null;
		
		int[] ints = new int[intValues.length];
		
		for(int i = 0;i < intValues.length;i++)
		{
			try
			{
				ints[i] = Integer.parseInt(intValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						56,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", intValues }}),
						t);
			}
		}
		
		return ints;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Long (i.e., simple long)
	*/
	public static long[] stringArrayToPrimativeLongArray(String[] longValues)
		throws DetailedException
	{
		if (longValues == null)
			return null;
				
		long[] longs = new long[longValues.length];
		
		for(int i = 0;i < longValues.length;i++)
		{
			try
			{
				longs[i] = Long.parseLong(longValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						57,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", longValues }}),
						t);
			}
		}
		
		return longs;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Float (i.e., simple Float)
	*/
	public static float[] stringArrayToPrimativeFloatArray(String[] floatValues)
		throws DetailedException
	{
		if (floatValues == null)
			return null;
				
		float[] floats = new float[floatValues.length];
		
		for(int i = 0;i < floatValues.length;i++)
		{
			try
			{
				floats[i] = Float.parseFloat(floatValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						58,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", floatValues }}),
						t);	
			}
		}
		
		return floats;	
	}
		
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Double (i.e., simple double)
	*/
	public static double[] stringArrayToPrimativeDoubleArray(String[] doubleValues)
		throws DetailedException
	{
		if (doubleValues == null)
			return null;
				
		double[] doubles = new double[doubleValues.length];
		
		for(int i = 0;i < doubleValues.length;i++)
		{
			try
			{
				doubles[i] = Double.parseDouble(doubleValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						59,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", doubleValues }}),
						t);			
			}
		}
		
		return doubles;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Boolean (i.e., simple boolean)
	*/
	public static boolean[] stringArrayToPrimativeBooleanArray(String[] booleanValues)
		throws DetailedException
	{
		if (booleanValues == null)
			return null;
				
		boolean[] booleans = new boolean[booleanValues.length];
		
		for(int i = 0;i < booleanValues.length;i++)
		{
			try
			{
				booleans[i] = java.lang.Boolean.valueOf(booleanValues[i]).booleanValue();
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						60,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", booleanValues }}),
						t);						
			}
		}
		
		return booleans;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Short (i.e., simple short)
	*/
	public static short[] stringArrayToPrimativeShortArray(String[] shortValues)
		throws DetailedException
	{
		if (shortValues == null)
			return null;
				
		short[] shorts = new short[shortValues.length];
		
		for(int i = 0;i < shortValues.length;i++)
		{
			try
			{
				shorts[i] = Short.parseShort(shortValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						61,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", shortValues }}),
						t);												
			}
		}
		
		return shorts;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a primative Character (i.e., simple char)
	*/
	public static char[] stringArrayToPrimativeCharArray(String[] charValues)
		throws DetailedException
	{
		if (charValues == null)
			return null;
				
		char[] chars = new char[charValues.length];
		
		for(int i = 0;i < charValues.length;i++)
		{
			try
			{
				chars[i] = charValues[i].charAt(0);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						62,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", charValues }}),
						t);															
			}
		}
		
		return chars;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Integer (i.e., an Object)
	*/
	public static Integer[] stringArrayToIntegerArray(String[] intValues)
		throws DetailedException
	{
		if (intValues == null)
			return null;
		
		Integer[] ints = new Integer[intValues.length];
		
		for(int i = 0;i < intValues.length;i++)
		{
			try
			{
				ints[i] = new Integer(intValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						63,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", intValues }}),
						t);
			}
		}
		
		return ints;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Long (i.e., an Object)
	*/
	public static Long[] stringArrayToLongArray(String[] longValues)
		throws DetailedException
	{
		if (longValues == null)
			return null;
				
		Long[] longs = new Long[longValues.length];
		
		for(int i = 0;i < longValues.length;i++)
		{
			try
			{
				longs[i] = new Long(longValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						64,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", longValues }}),
						t);
			}
		}
		
		return longs;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Float (i.e., an Object)
	*/
	public static Float[] stringArrayToFloatArray(String[] floatValues)
		throws DetailedException
	{
		if (floatValues == null)
			return null;
				
		Float[] floats = new Float[floatValues.length];
		
		for(int i = 0;i < floatValues.length;i++)
		{
			try
			{
				floats[i] = new Float(floatValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						65,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", floatValues }}),
						t);	
			}
		}
		
		return floats;	
	}
		
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Double (i.e., an Object)
	*/
	public static Double[] stringArrayToDoubleArray(String[] doubleValues)
		throws DetailedException
	{
		if (doubleValues == null)
			return null;
				
		Double[] doubles = new Double[doubleValues.length];
		
		for(int i = 0;i < doubleValues.length;i++)
		{
			try
			{
				doubles[i] = new Double(doubleValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						66,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", doubleValues }}),
						t);			
			}
		}
		
		return doubles;
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Boolean (i.e., an Object)
	*/
	public static Boolean[] stringArrayToBooleanArray(String[] booleanValues)
		throws DetailedException
	{
		if (booleanValues == null)
			return null;
				
		Boolean[] booleans = new Boolean[booleanValues.length];
		
		for(int i = 0;i < booleanValues.length;i++)
		{
			try
			{
				booleans[i] = java.lang.Boolean.valueOf(booleanValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						67,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", booleanValues }}),
						t);						
			}
		}
		
		return booleans;	
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Short (i.e., an Object)
	*/
	public static Short[] stringArrayToShortArray(String[] shortValues)
		throws DetailedException
	{
		if (shortValues == null)
			return null;
				
		Short[] shorts = new Short[shortValues.length];
		
		for(int i = 0;i < shortValues.length;i++)
		{
			try
			{
				shorts[i] = new Short(shortValues[i]);
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						68,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", shortValues }}),
						t);												
			}
		}
		
		return shorts;	
	}
	
	/**
	* Wraps a String array in a Basic data type array where the basic data type
	* is a non-primative Character (i.e., an Object)
	*/
	public static Character[] stringArrayToCharArray(String[] charValues)
		throws DetailedException
	{
		if (charValues == null)
			return null;
				
		Character[] chars = new Character[charValues.length];
		
		for(int i = 0;i < charValues.length;i++)
		{
			try
			{
				chars[i] = new Character(charValues[i].charAt(0));
			}
			catch (Throwable t)
			{
				throw new DetailedException(
						114,
						69,
						null,
						"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
						IDataFactory.create(
								   new Object[][] {{ "values", charValues }}),
						t);															
			}
		}
		
		return chars;	
	}			
					
	/**
	 * Wraps a boolean primative array in a String array
	 */	
	public static String[] booleanArrayToStringArray(boolean[] booleanValues)
	{
		if (booleanValues == null)
			return null;

		String[] booleans = new String[booleanValues.length];

		for (int i = 0;i < booleanValues.length;i++)
		{
			booleans[i] = String.valueOf(booleanValues[i]);
		}
		
		return booleans;
	}	
	 
	/**
	 * Wraps a int primative array in a String array
	 */
	public static String[] intArrayToStringArray(int[] intValues)
	{
		if (intValues == null)
			return null;

		String[] ints = new String[intValues.length];

		for (int i = 0;i < intValues.length;i++)
		{
			ints[i] = String.valueOf(intValues[i]);
		}
		
		return ints;
	}
	
	/**
	 * Wraps a short primative array in a String array
	 */	
	public static String[] shortArrayToStringArray(short[] shortValues)
	{
		if (shortValues == null)
			return null;

		String[] shorts = new String[shortValues.length];

		for (int i = 0;i < shortValues.length;i++)
		{
			shorts[i] = String.valueOf(shortValues[i]);
		}
		
		return shorts;
	}	
	
	/**
	 * Wraps a long primative array in a String array
	 */	
	public static String[] longArrayToStringArray(long[] longValues)
	{
		if (longValues == null)
			return null;

		String[] longs = new String[longValues.length];

		for (int i = 0;i < longValues.length;i++)
		{
			longs[i] = String.valueOf(longValues[i]);
		}
		
		return longs;
	}	
	
	/**
	 * Wraps a float primative array in a String array
	 */	
	public static String[] floatArrayToStringArray(float[] floatValues)
	{
		if (floatValues == null)
			return null;

		String[] floats = new String[floatValues.length];

		for (int i = 0;i < floatValues.length;i++)
		{
			floats[i] = String.valueOf(floatValues[i]);
		}
		
		return floats;
	}	
	
	/**
	 * Wraps a double primative array in a String array
	 */	
	public static String[] doubleArrayToStringArray(double[] doubleValues)
	{
		if (doubleValues == null)
			return null;

		String[] doubles = new String[doubleValues.length];

		for (int i = 0;i < doubleValues.length;i++)
		{
			doubles[i] = String.valueOf(doubleValues[i]);
		}
		
		return doubles;
	}	
	
	/**
	 * Wraps a char primative array in a String array
	 */		
	public static String[] charArrayToStringArray(char[] charValues)
	{
		if (charValues == null)
			return null;

		String[] chars = new String[charValues.length];

		for (int i = 0;i < charValues.length;i++)
		{
			chars[i] = String.valueOf(charValues[i]);
		}
		
		return chars;
	}		
	
	/**
	 * Wraps a basic datatype array in a String array
	 */
	public static String[] basicDataTypeArrayToStringArray(Object theobject) throws DetailedException
	{
		if (theobject == null)
			return null;

		final String temp = theobject.getClass().getName();
		
		if (temp.length() == 2 && temp.charAt(0) == '[')
		{
			char nameletter = temp.charAt(1);
		
			if (nameletter == 'I')
				return intArrayToStringArray((int[])theobject);
			else if (nameletter == 'Z')
				return booleanArrayToStringArray((boolean[])theobject);
			else if (nameletter == 'F')
				return floatArrayToStringArray((float[])theobject);
			else if (nameletter == 'D')
				return doubleArrayToStringArray((double[])theobject);
			else if (nameletter == 'S')
				return shortArrayToStringArray((short[])theobject);
			else if (nameletter == 'J')
				return longArrayToStringArray((long[])theobject);
			else if (nameletter == 'C')
				return charArrayToStringArray((char[])theobject);				
		}
		else if (temp.startsWith("[Ljava.lang.")) 
		{
			int offset = "[Ljava.lang.".length();

			if (temp.regionMatches(offset, "String", 0, "String".length()))
				return (String[])theobject;
			if (temp.regionMatches(offset, "Boolean", 0, "Boolean".length()) ||
				temp.regionMatches(offset, "Character", 0, "Character".length()) ||	
				temp.regionMatches(offset, "Double", 0, "Double".length()) ||				
				temp.regionMatches(offset, "Float", 0, "Float".length()) ||
				temp.regionMatches(offset, "Integer", 0, "Integer".length()) ||
				temp.regionMatches(offset, "Long", 0, "Long".length()) ||				
				temp.regionMatches(offset, "Short", 0, "Short".length()))
			{
				Object[] oarray = (Object[])theobject;			
				final String[] s = new String[oarray.length];
			
				for (int i = 0;i < oarray.length;i++)
				{
					try
					{
						s[i] = oarray[i].toString();						
					}
					catch (Throwable t)
					{
						throw new DetailedException(
								114,
								51,
								null,
								"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
								IDataFactory.create(
										   new Object[][] {{ "values", theobject }}),
								t);					
					}
				}
					
				return s;
			}
		}

		throw new DetailedException(
				114,
				51,
				new String[] {theobject.getClass().getName()},
				"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle",
				IDataFactory.create(
						   new Object[][] {{ "values", theobject }}),
				null);                     		
	}
}
