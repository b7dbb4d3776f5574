/*
 * Holds the metadata for one adapter parameter: its name, labels, type, grouping, field-map and
 * tree links, length limits, default value and UI flags. A descriptor can be seeded from a
 * JavaBeans PropertyDescriptor and then filled in through setters. AdapterParameters builds,
 * renames and collects these descriptors during introspection. toString renders a readable
 * multi-line dump, and saveAsIData exports the same data as an IData record with a nested
 * "properties" record. Length limits use -1 for "unset", and only flags that are true and limits
 * that are set are written to either output.
 */
package com.wm.adk.metadata;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.beans.PropertyDescriptor;

public class AdapterFeatureDescriptor
{
  // name of the property
  private String _name;

  // brief description of item
  private String _description;

  // display name of the property
  private String _displayName;

  // type of parameter
  private String _type;

  // name of group
  private String _groupName;

  // source of a group description
  private String _groupURL;

  // pipeline variable assigned to parameter
  private String _useParam;

  // name of the field map
  private String _fieldMap;

  // resource domain of field map
  private String _resourceDomain;

  // name of tuple object (linked property)
  private String _tupleName;

  // minimum length if type is String
  private int _minStringLength = -1;

  // maximum length of type is String
  private int _maxStringLength = -1;

  // minimum length if type is a sequence
  private int _minSeqLength = -1;

  // maximum length if type is a sequence
  private int _maxSeqLength = -1;

  // string identifier of tree object
  private String _treeName;

  // string identifier of tree delimiter
  private String _treeDelimiter;

  // default value of a parameter
  private String _defaultValue;

  // default value of a parameter as an object
  private Object _defaultObject;

  // true if the field is a password
  private boolean _password;

  // true if the field is read only
  private boolean _readOnly;

  // true if the field is hidden
  private boolean _hidden;

  // true if the field is required
  private boolean _required;

  // true if the field will fill the entire width of its container
  private boolean _fill;

  // true if the field is a multiline entry for a string field
  private boolean _multiline;

  // true if the field is a primary key
  private boolean _key;

  // true if the field is a primitive type.
  private boolean _primitive;

  // true if the field is a field map and variable indices are not appended
  // to the name
  private boolean _disableAppendAll;

  /**
   * Leaves every string null, every length limit at -1 and every flag false, so callers must at
   * least set a name before using getDisplayName or the exports.
   */
  public AdapterFeatureDescriptor()
  {
  }

  /**
   * Copies only the name, type and primitive flag from the bean descriptor; description, display
   * name and group stay null. The type comes from Class.getName, so arrays get JVM names such as
   * "[I" or "[Ljava.lang.String;", which AdapterParameters.sequenceToStrings matches on.
   */
  public AdapterFeatureDescriptor(PropertyDescriptor old)
  {
    _name = old.getName();
    // A property with a getter but no setter is marked read-only; AdapterParameters.addProperty
    // can clear this later if another descriptor of the same name has a setter.
    if (old.getWriteMethod() == null)
    {
      _readOnly = true;
    }
    _type = old.getPropertyType().getName();
    _primitive = old.getPropertyType().isPrimitive();
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Falls back to the system name, so a descriptor without a display name still gets a label in
   * toString and saveAsIData; it is null only when the name is null too.
   */
  public String getDisplayName()
  {
    if (_displayName == null)
    {
      return _name;
    }
    return _displayName;
  }

  public void setDisplayName(String displayName)
  {
    _displayName = displayName;
  }

  public void setHidden(boolean hidden)
  {
    _hidden = hidden;
  }

  public void setRequired(boolean required)
  {
    _required = required;
  }

  public void setTreeDelimiter(String delimiter)
  {
    _treeDelimiter = delimiter;
  }

  public void setReadOnly(boolean readOnly)
  {
    _readOnly = readOnly;
  }

  public void setPassword(boolean password)
  {
    _password = password;
  }

  public boolean isPassword()
  {
    return _password;
  }

  public void setFill(boolean fill)
  {
    _fill = fill;
  }

  public void setMultiline(boolean multiline)
  {
    _multiline = multiline;
  }

  public void setKey(boolean key)
  {
    _key = key;
  }

  public void setMinStringLength(int value)
  {
    _minStringLength = value;
  }

  public void setMaxStringLength(int length)
  {
    _maxStringLength = length;
  }

  public void setMinSeqLength(int length)
  {
    _minSeqLength = length;
  }

  public void setMaxSeqLength(int length)
  {
    _maxSeqLength = length;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getType()
  {
    return _type;
  }

  public void setGroupURL(String name)
  {
    _groupURL = name;
  }

  public void setGroupName(String name)
  {
    _groupName = name;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setUseParam(String name)
  {
    _useParam = name;
  }

  public void setResourceDomain(String name)
  {
    _resourceDomain = name;
  }

  public String getResourceDomain()
  {
    return _resourceDomain;
  }

  public void setFieldMap(String name)
  {
    _fieldMap = name;
  }

  public String getFieldMap()
  {
    return _fieldMap;
  }

  public void setTupleName(String name)
  {
    _tupleName = name;
  }

  public String getTupleName()
  {
    return _tupleName;
  }

  public void setTreeName(String name)
  {
    _treeName = name;
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }

  public void setDefaultValue(String value)
  {
    _defaultValue = value;
  }

  public void setDefaultObject(Object value)
  {
    _defaultObject = value;
  }

  public void setDescription(String text)
  {
    _description = text;
  }

  /**
   * Joins the field map and resource domain into one label. For example, field map "cols" with
   * domain "db" gives "cols: db", "cols" alone gives "cols:", and domain "db" alone gives "db". It
   * returns null when neither is set, which is why the exports skip or pass null for it.
   */
  public String getMapAndResourceDomain()
  {
    if (_fieldMap != null && _resourceDomain != null)
      return _fieldMap + ": " + _resourceDomain;
    else if (_fieldMap != null)
      return _fieldMap + ":";
    else
      return _resourceDomain;
  }

  public void setDisableAppendAll(boolean mode)
  {
    _disableAppendAll = mode;
  }

  public boolean getDisableAppendAll()
  {
    return _disableAppendAll;
  }

    /**
     * Builds the dump with one indented "key = value" line per set attribute, after a header line
     * holding the name and display name.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();
	
	buf.append("    parameter name      = " + _name);
	buf.append(" (" + getDisplayName() + ")");
	buf.append("\n");

	if (_description != null) {
	    buf.append("        description     = " + _description + "\n");
	}

	// The flags line is written only when at least one of these six flags holds; the flags inside
	// the block are then listed in a fixed order.
	if (_hidden || _readOnly || _password || _multiline || _key || _fill) {
	    buf.append("        flags           =");
		if (_fill) {
		    buf.append(" fill");
		}
		if (_required) {
		    buf.append(" required");
		}
		if (_hidden) {
		    buf.append(" hidden");
		}
		if (_readOnly) {
		    buf.append(" readOnly");
		}
		if (_password) {
		    buf.append(" password");
		}
		if (_multiline) {
		    buf.append(" multiline");
		}
		if (_key) {
		    buf.append(" key");
		}
		if (_disableAppendAll) {
		    buf.append(" disableAppendAll");
		}

		buf.append("\n");
	    }
	    
	    buf.append("        type            = " + _type + "\n");
	    if (_groupURL != null) {
		buf.append("        groupURL         = " + _groupURL + "\n");
	    }
	    if (_groupName != null) {
		buf.append("        group           = " + _groupName + "\n");
	    }
	    if (getMapAndResourceDomain() != null) {
		buf.append("        resourceDomain       = " + getMapAndResourceDomain() + "\n");
	    }
	    if (_tupleName != null) {
		buf.append("        tupleName       = " + _tupleName + "\n");
	    }
	    if (_treeName != null) {
		buf.append("        treeName       = " + _treeName + "\n");
	    }
	    if (_treeDelimiter != null) {
		buf.append("        treeDelimiter  = " + _treeDelimiter + "\n");
	    }
	    if (_useParam != null) {
		buf.append("        useParam         = " + _useParam + "\n");
	    }
	    // -1 is the "not set" marker for all four length limits, matching their field
	    // initialisers, so a limit explicitly set to -1 is also omitted.
	    if (_minSeqLength != -1) {
		buf.append("        minSeqLength    = " + _minSeqLength + "\n");
	    }
	    if (_maxSeqLength != -1) {
		buf.append("        maxSeqLength    = " + _maxSeqLength + "\n");
	    }
	    if (_minStringLength != -1) {
		buf.append("        minStringLength = " + _minStringLength + "\n");
	    }
	    if (_maxStringLength != -1) {
		buf.append("        maxStringLength = " + _maxStringLength + "\n");
	    }
		if (_defaultValue != null) {
		    buf.append("        value           = " + _defaultValue + "\n");
		}

	    return buf.toString();
    }

    /**
     * Produces a flat record whose top-level keys always appear, even when their value is null,
     * followed by a nested "properties" record holding only the attributes that are set.
     * AdapterParameters.saveIntoPipeline copies this record into its "parameters" array.
     */
    public IData saveAsIData() {
	IData metadataPipeline = IDataFactory.create();
	IDataCursor cursor = metadataPipeline.getCursor();
	// Moving to the end of the empty record makes each insertAfter append, so the keys keep the
	// order written below.
	cursor.last();

	cursor.insertAfter("systemName", _name);
	cursor.insertAfter("displayName", getDisplayName());
	cursor.insertAfter("description", _description);
	cursor.insertAfter("parameterType", _type);
	cursor.insertAfter("groupURL", _groupURL);

	cursor.insertAfter("groupName", _groupName);
	cursor.insertAfter("tupleName", _tupleName);
	cursor.insertAfter("treeName", _treeName);
	cursor.insertAfter("treeDelimiter", _treeDelimiter);
	cursor.insertAfter("resourceDomain", getMapAndResourceDomain());

	IData propPipeline = IDataFactory.create();
	IDataCursor propCursor = propPipeline.getCursor();

	// Boolean flags are added only when true, so a reader must treat a missing key as false.
	if (_required) {
	    propCursor.insertAfter("isRequired", new Boolean(_required));
	}
	if (_hidden) {
	    propCursor.insertAfter("isHidden", new Boolean(_hidden));
	}
	if (_readOnly) {
	    propCursor.insertAfter("isReadOnly", new Boolean(_readOnly));
	}
	if (_fill) {
	    propCursor.insertAfter("isFill", new Boolean(_fill));
	}
	if (_password) {
	    propCursor.insertAfter("isPassword", new Boolean(_password));
	}
	if (_multiline) {
	    propCursor.insertAfter("isMultiline", new Boolean(_multiline));
	}
	if (_key) {
	    propCursor.insertAfter("isKey", new Boolean(_key));
	}
	
	// Length limits are stored as strings rather than numbers, and only when they differ from the
	// -1 marker.
	if (_minSeqLength != -1) {
	    propCursor.insertAfter("minSeqLength", String.valueOf(_minSeqLength));
	}
	if (_maxSeqLength != -1) {
	    propCursor.insertAfter("maxSeqLength", String.valueOf(_maxSeqLength));
	}
	if (_minStringLength != -1) {
	    propCursor.insertAfter("minStringLength", String.valueOf(_minStringLength));
	}
	if (_maxStringLength != -1) {
	    propCursor.insertAfter("maxStringLength", String.valueOf(_maxStringLength));
	}

	if (_useParam != null) {
	    propCursor.insertAfter("useParam", _useParam);
	}

	// The nested record is inserted after the descriptive keys and before defaultValue, so it sits
	// between them in the output.
	cursor.insertAfter("properties", propPipeline);

	// For password fields the real default is replaced by a fixed mask, so the exported metadata
	// never carries the stored value.
	if (_password) {
	    cursor.insertAfter("defaultValue", "********");
	} else {
	    cursor.insertAfter("defaultValue", _defaultValue);
	}

	// Both cursors are released only after every insert is done; the returned record and its
	// nested record stay usable.
	propCursor.destroy();
	cursor.destroy();

	return metadataPipeline;
    }

    /**
     * Holds the raw value read from the bean's getter by AdapterParameters.addProperty; introspect
     * uses it to choose between a plain default and recursive discovery.
     */
    protected Object getDefaultObject() {
	return _defaultObject;
    }

    /**
     * Only the PropertyDescriptor constructor sets this flag and no setter exists, so descriptors
     * built any other way report false.
     */
    protected boolean isPrimitive() {
	return _primitive;
    }
}
