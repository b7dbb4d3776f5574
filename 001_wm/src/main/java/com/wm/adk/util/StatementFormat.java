package com.wm.adk.util;

import com.wm.adk.cci.record.WmRecord;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Vector;

/**
 * Splits a statement into static text and delimited field tokens and
 * formats it with values from a record.
 */
public class StatementFormat
{
	char b_delim;
	char e_delim;
	char escape;
	Vector tokenList;

	/**
	 * Constructor
	 */
	public StatementFormat(
		String statement,
		char begin_delim,
		char end_delim,
		char escape )
	{
		// A zero char selects the default, which is '%' for both delimiters and '\' for the
		// escape.
		b_delim = (begin_delim != 0 ) ? begin_delim : '%';
		e_delim = (end_delim != 0 ) ? end_delim : '%';
		this.escape = (escape != 0 ) ? escape : '\\';
		tokenList = preparse( statement );
	}

	public StatementFormat( String statement )
	{
		b_delim = '%';
		e_delim = '%';
		this.escape = '\\';
		tokenList = preparse( statement );
	}

	/**
	 * For "select %a% from t" the tokens are static "select ", field "a" and static " from t". A
	 * null statement throws NullPointerException.
	 */
	protected Vector preparse( String statement )
	{
		int index;
		int skip;
		String varName;

		Vector tokens = new Vector();

		index = 0;
		skip = 0;

		while ( (index = statement.indexOf(b_delim,skip )) != -1 )
			{
				if ( index > 0 )
					{
						if( statement.charAt( index-1 ) == escape )
							{
								skip = index + 1;			//Character is escaped
								continue;
							}
						tokens.addElement( new StatementToken( statement.substring( 0, index ), false, escape ) );
						statement = statement.substring(index);
						index = 0;
						skip = 0;
					}

				// x% -- this is not a formatter
				if ( statement.length() < 2 )
					{
						statement = "";
						break;
					}

				varName = null;

				// Must process coming in pointing as first character
				if ( statement.charAt(0) == b_delim )
					{
						index = statement.indexOf(e_delim,1);

						// When there is no closing delimiter, the remaining text, still starting
						// with the delimiter, is kept as static text.
						if ( index == -1 ) // No end marker
							break;

						// Check for escaped delim , %afadhfad\%...%
						if( index > 0 && statement.charAt(index-1) == escape )
							{
							    //handle case where escaped delim at end of delims;  %blah\%%
							    varName = statement.substring(1, index-1); 
					            int idx = statement.indexOf(e_delim,index+1);	 //look for next ending delim
					            if ( idx == -1 ) // No end marker
					            	break;
					            varName = varName + statement.substring(index, idx);
					            index = idx;
							}
						else
				         varName = statement.substring(1,index);
						if ( index < statement.length() - 1 )
							statement = statement.substring(index + 1);
						else
							// Nothing after the last ending delim, clear statement
							statement = "";
					}

				// Names are trimmed, so "% a %" becomes field "a".
				tokens.addElement( new StatementToken( varName.trim(), true, escape ) );
			}

		//If statement length is >0, there is something left at the end -- add as static string
		if(statement.length() > 0)
		    tokens.addElement( new StatementToken( statement, false, escape ) );

		return tokens;
	}

	public String format( WmRecord rec )
	{
		IData pipeline = rec.getIData();
		IDataCursor cursor = pipeline.getCursor();
		StatementToken st;
		String result = null;
		String value = null;

		getFieldList();
		for ( int i = 0; i < tokenList.size(); i++ )
			{
				st = (StatementToken) tokenList.elementAt(i);
				if ( st.isField() )
					{
						// A missing key or a null value becomes "".
						Object obj = cursor.first( st.getValue() ) ? cursor.getValue() : null;
						value = ( obj != null ) ? obj.toString() : "";
					}
				else
					value = st.getValue();

				// If there are no tokens, result stays null, so format returns null rather than
				// "".
				if ( result != null )
					result = result + value;
				else
					result = value;
			}

		cursor.destroy();

		return result;
	}

	public Vector getFieldList()
	{
		Vector fields = new Vector();
		StatementToken st;

		for ( int i = 0; i < tokenList.size(); i++ )
			{
				st = (StatementToken) tokenList.elementAt(i);
				if ( st.isField() )
					fields.addElement( st.getValue() );
			}

		return fields;
	}

	public Vector getTokenList()
	{
		// The live Vector is returned, not a copy.
		return tokenList;
	}
}
