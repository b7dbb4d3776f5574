package com.wm.adk.util;

/**
 * A piece of a parsed statement: either static text or a field name,
 * with escape characters removed.
 */
public class StatementToken
{
	protected boolean isField;
	protected String value;

	/**
	 * Constructor
	 */
	public StatementToken( String valueIn, boolean isField, char escape_char )
	{
        this.isField = isField;
        int skip = 0;
        int index = 0;
        String tmpStr = "";
        while((index = valueIn.indexOf(escape_char, skip))>-1) {
        	if (index>0 && index< valueIn.length()-1) {
                //using valueIn.length()-1 catches case where last char of delimiting pair is escaped; don't strip out
        		 skip = index+1; 		//increment skip
        		 tmpStr = valueIn.substring(0, index);
        		 valueIn =  tmpStr + valueIn.substring(index+1);
        	}
        	else {
        		 skip = index+1;
        	}
        
        }
		
		value = valueIn;
	}

	public String getValue()
	{
		return value;
	}
	public boolean isField()
	{
		return isField;
	}
}
