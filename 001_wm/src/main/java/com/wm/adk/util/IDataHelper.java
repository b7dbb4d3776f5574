package com.wm.adk.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;

import java.util.Hashtable;

/**
 * This class contains convenience methods to work with IData objects.
 */
public class IDataHelper extends IDataUtil
  {

	/**
	 * Creates an IData object and populates it with the contents of
	 * specified Hashtable.
	 * @param h Hashtable to initially populate the IData.
	 * @return an IData object which contains the contents of specified
	 * Hashtable.
	 */
	public static IData toIData(Hashtable h)
	  {
		if (h != null) 
	    return new Values(h);
	  	else
	    return new Values();
	  };

	/**
	 * Converts given IData to a Hashtable.
	 * @param d IData object that you want to be
	 * converted to a Hashtable.
	 * @return a Hashtable containing the contents of specified IData.
	 */
	public static Hashtable toHashtable(IData d)
	  {
      Hashtable h = new Hashtable();
      if (d != null) {
		IDataCursor cursor = d.getCursor();
		if (cursor.first())
		  {
			do
			  {
			  	cursor.getKey();
				h.put(cursor.getKey(),cursor.getValue());
			  } while (cursor.next());
		  }
	   }
      return h;
	  };

	  /**
		* Creates a Values object and populates it with the contents of
		* specified IData.
		* @param d IData to be converted to a Values.
		* @return a Values object which contains the contents of 
		* specified IData.
		*/
	  public static Values toValues(IData d)
		{
		  if (d == null) return null;
		  if (d instanceof Values) return (Values)d;
		  Values v = new Values();
		  IDataUtil.copy(d,v);
		  return v;
		};

	 // Intentionally does nothing.
	 public static void unPositionCursor(IDataCursor cursor)
	  {
	  }

	/**
	 * Determines if given IDataCursor is empty.
	 * @param cursor IDataCursor to be checked.
	 * @return <code>true</code> if supplied IDataCursor is empty,
	 * <code>false</code> otherwise.
	 */
	public static boolean isEmpty(IDataCursor cursor)
	  {
		boolean isEmpty = true;
		if (cursor != null)
		  {
			isEmpty = !cursor.first();
		  }
		unPositionCursor(cursor);
		return isEmpty;
	  }

	 public static void clear(IDataCursor cursor)
		{

		 if (cursor != null)
			{
			   while ( cursor.first() ) cursor.delete();
			}
		unPositionCursor(cursor);
		}
	 
   public static String getIDataStringBody(IDataCursor cursor,String name)
     {
       String s = null;
       IData d = getIData(cursor,name);
       if (d != null) {
		 s = ValuesEmulator.getString(d,"*body");
       }
       return s;
     }

	public static  Object getNext(IDataCursor cursor, String name)
	  {
		if(cursor.next(name))
		  return cursor.getValue();
		return null;
	  }

   public static String getNextString(IDataCursor cursor,String name)
	  {
      if (cursor.next(name)) return IDataUtil.getString(cursor);
      return null;
	  }

	public static String[] getNextStringArray(IDataCursor cursor, String name)
	  {
		if (cursor.next(name))	  return IDataUtil.getStringArray(cursor);
		return null;
	  }

	 /**
		* Returns the next value whose key is the specified key value.
		* If the value is not an IData object, a null is returned.
		* @param cursor IDataCursor to be used.
		* @param name key name for the IData value you want returned.
		* @return the next IData value whose key is specified name.
		*/
	  public static IData getNextIData(IDataCursor cursor,String name)
		{
		  if(cursor.next(name)) return IDataUtil.getIData(cursor);
		  return null;
		};

	  /**
		* Returns the next value whose key is the specified key value.
		* If the next value is not an IData[] object, a null is returned.
		* @param cursor IDataCursor to be used.
		* @param name key name for the IData var you want returned.
		* @return the IData[] next value whose key is specified name.
		*/
	  public static IData[] getNextIDataArray(IDataCursor cursor,String name)
		{
		  if (cursor.next(name))
		  {
			Object o		= cursor.getValue();
			if (o instanceof IData[])	return (IData[])o;
		  }
		  return null;
		};

   public static boolean isFirstEqualTo(IDataCursor cursor, String name, String value)
	  {
		String val = getString(cursor, name);
		return val ==value || (val != null && value != null && val.equals(value));
	  }

  public static boolean isNextEqualTo(IDataCursor cursor, String name, String value)
	 {
	   String val = getNextString(cursor, name);
	   return val ==value || (val != null && value != null && val.equals(value));
	 }

  //----------------------------------------------------
  // Non-Static Convenience methods to do things easier.
  //----------------------------------------------------
    
  public IData iData = null;
  public IDataCursor cursor = null;
  protected boolean cursorAvailable = false;

  public IDataHelper(IData data) 
    {
      this.iData = data;
      init();
    }

  void init() 
    {
      if (iData != null) {
        cursor = iData.getCursor();
        cursorAvailable = true;
      }
    }

  public void destroy() 
    {
      if (cursor != null) {
        cursor.destroy();
        cursor = null;
      }
      cursorAvailable = false;
    }

  public void finalize() 
    {
      destroy();
    }

  public Hashtable toHashtable() 
    {
      return IDataHelper.toHashtable(iData);
    }
  
  public Values toValues() 
    {
      return IDataHelper.toValues(iData);
    }
  
  public Object get(String name) 
    {
      if (cursorAvailable) return IDataHelper.get(cursor, name);
      return null;
    }
  
  public Object getNext(String name) 
    {
      if (cursorAvailable) return IDataHelper.getNext(cursor, name);
      return null;
    }
  
  public String getString(String name) 
    {
      if (cursorAvailable) return IDataHelper.getString(cursor, name);
      return null;
    }
  
  public String getNextString(String name) 
    {
      if (cursorAvailable) return IDataHelper.getNextString(cursor, name);
      return null;
    }
  
  public int getInt(String name, int def) 
    {
      if (cursorAvailable) return IDataHelper.getInt(cursor, name, def);
      return def;
    }
  
  public String[] getStringArray(String name) 
    {
      if (cursorAvailable) return IDataHelper.getStringArray(cursor, name);
      return null;
    }
  
  public String[] getNextStringArray(String name) 
    {
      if (cursorAvailable) return IDataHelper.getNextStringArray(cursor, name);
      return null;
    }
  
  public IData getIData(String name) 
    {
      if (cursorAvailable) return IDataHelper.getIData(cursor, name);
      return null;
    }
  
  public IData getNextIData(String name) 
    {
      if (cursorAvailable) return IDataHelper.getNextIData(cursor, name);
      return null;
    }
  
  public IData[] getIDataArray(String name) 
    {
      if (cursorAvailable) return IDataHelper.getIDataArray(cursor, name);
      return null;
    }
  
  public IData[] getNextIDataArray(String name) 
    {
      if (cursorAvailable) return IDataHelper.getNextIDataArray(cursor, name);
      return null;
    }
  
  public void put(String name, Object val) 
    {
      if (cursorAvailable) IDataHelper.put(cursor, name, val);
    }
  
  public boolean isFirstEqualTo(String name, String value) 
    {
      if (cursorAvailable) return IDataHelper.isFirstEqualTo(cursor, name, value);
      return false;
    }
  
  public boolean isNextEqualTo(String name, String value) 
    {
      if (cursorAvailable) return IDataHelper.isNextEqualTo(cursor, name, value);
      return false;
    }

   // Deep clone, falling back to a shallow clone if that fails.
   public static IData cloneIData(IData data )
   {
   	  IData tempIData = null;
   	  try {
   	  	tempIData = IDataUtil.deepClone(data);
   	  }
   	  catch(Exception ex) {
   	  	tempIData = IDataUtil.clone(data);
   	  }
   	  return tempIData;
   }
  };
