package com.wm.adk.cci.record;

import com.wm.adk.ADKGLOBAL;
import com.wm.adk.error.AdapterException;
import com.wm.adk.util.IDataHelper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.resource.cci.MappedRecord;

/**
 * <code>WmRecord</code> is a <code>MappedRecord</code> backed by an
 * <code>IData</code>.
 */
public class WmRecord
    implements MappedRecord, IData
{
    // Fields
    //

    /** <code>MappedRecord</code>'s name. */
    protected String recordName;

    /**
     * A <code>String</code> value which serves as an label for the 
     * <code>MappedRecord</code> instance.
     */
    protected String shortDescription;

    /** <code>MappedRecord</code>'s content. */
    protected IData iData;

    /**
     * An <code>IDataCursor</code> over the <code>MappedRecord</code>'s
     * content.
     */
    protected IDataCursor recordIDataCursor = null;

    private boolean hasValidIData = false;

    // Constructors
    //

    /**
     * Constructs a <code>MappedRecord</code> instance.
     *
     * @param recordName A <code>String</code> value that describes 
     *        the record.
     * @param shortDescription A <code>String</code> value which serves as an label 
     * 		  for the <code>MappedRecord</code> instance.
     * @param iData An <code>IData</code> with value to be set in the 
     *        constructed record; a new empty one is used if null.
     */
    public WmRecord(String recordName, String shortDescription, IData iData) {
        this.recordName = recordName;
        this.shortDescription = shortDescription;

        if (iData == null) {
            iData = IDataFactory.create();
        }
        setIData(iData);
    }

    /**
     * Create a new, empty instance of <code>WmRecord</code> for use
     * within <code>Service</code> implementations.
     * 
     * @return A brand new instance of <code>WmRecord</code>.
     */
    public static WmRecord create() {
        return new WmRecord(null, null, null);
    }

    // Public methods
    //

    /**
     * Returns a new <code>WmRecord</code> with the same name, short
     * description and <code>IData</code> reference as this instance.
     *
     * @return     A clone of this instance.
     */
    public Object clone() {
        return new WmRecord(recordName, shortDescription, iData);
    }


    /**
     * Cleanup - calls the destroy() method before the
     * object gets GC'ed.
     *
     */
    public void finalize() throws Throwable {
        destroy();
    }

    public void destroy() {
        if (recordIDataCursor != null) {
            recordIDataCursor.destroy();
            recordIDataCursor = null;
        }
        iData = null;
        hasValidIData = false;
    }


    /**
     * Returns the <code>IData</code> instance associated with
     * this instance.
     */
    public IData getIData() {
        return iData;
    }

    /**
     * Changes the associated <code>IData</code> reference.
     */
    public void setIData(IData iData) {
        // If the WmRecord already has a valid IData then we have
        // to destroy the corresponding IDataCursor before we
        // change the IData reference
        if (recordIDataCursor != null) {
            recordIDataCursor.destroy();
            recordIDataCursor = null;
        }
        this.iData = iData;
        if (this.iData == null) {
            recordIDataCursor = null;
            hasValidIData = false;
        } else {
            recordIDataCursor = iData.getCursor();
            hasValidIData = true;
        }
    }

    // Method Overrides from " com.wm.data.IData " and " java.util.Map "
    //

    /**
     * Returns an <code>IDataCursor</code> tied to the data contained in
     * the instance.
     *
     * @return An <code>IDataCursor</code> tied to the data contained in
     *         the instance or null if not available.
     * @see com.wm.data.IData#getCursor()
     */
    public IDataCursor getCursor() {
        return hasValidIData ? iData.getCursor() : null;
    }

    /**
     * Returns an <code>IDataHashCursor</code> tied to the data contained
     * in the instance.
     *
     * @return An <code>IDataHashCursor</code> tied to the data contained
     *         in the instance or null if not available.
     * @see com.wm.data.IData#getHashCursor()
     */
    public IDataHashCursor getHashCursor() {
        return hasValidIData ? iData.getHashCursor() : null;
    }

    /**
     * Returns an <code>IDataIndexCursor</code> tied to the data contained in
     * the instance.
     *
     * @return An <code>IDataIndexCursor</code> tied to the data contained in
     *         the instance or null if not available.
     * @see com.wm.data.IData#getIndexCursor()
     */
    public IDataIndexCursor getIndexCursor() {
        return hasValidIData ? iData.getIndexCursor() : null;
    }

    /**
     * Returns an <code>IDataTreeCursor</code> tied to the data contained in
     * the instance.
     *
     * @return An <code>IDataTreeCursor</code> tied to the data contained in
     *         the instance or null if not available.
     * @see com.wm.data.IData#getTreeCursor()
     */
    public IDataTreeCursor getTreeCursor() {
        return hasValidIData ? iData.getTreeCursor() : null;
    }

    /**
     * Returns an <code>IDataSharedCursor</code> tied to the data contained in
     * the instance.
     *
     * @return An <code>IDataSharedCursor</code> tied to the data contained in
     *         the instance or null if not available.
     * @see com.wm.data.IData#getSharedCursor()
     */
    public IDataSharedCursor getSharedCursor() {
        return hasValidIData ? iData.getSharedCursor() : null;
    }

    /**
     * Get the name of the <code>MappedRecord</code> instance.
     *
     * @return <code>String</code> containing the name of this object.
     */
    public String getRecordName() {
        return recordName;
    }

    /**
     * Sets the name of the <code>MappedRecord</code> instance.
     *
     * @param name <code>String</code> that specifies a new name
     *             for the instance
     */
    public void setRecordName(String name) {
        this.recordName = name;
    }

    /**
     * Gets short description for the <code>MappedRecord</code> instance.
     *
     * @return the value of shortDescription property
     */
    public String getRecordShortDescription() {
        return shortDescription;
    }

    /**
     * Sets short description for the <code>MappedRecord</code> instance.
     *
     * @param description the new value of the shortDescription
     */
    public void setRecordShortDescription(String description) {
        this.shortDescription = description;
    }

    /**
     * Returns a collection view of the keys contained in the instance.
     *
     * @return  a set view of the keys contained in the instance.
     */
    public Set keySet() {
        return new IDataKeySet(iData);
    }

    /**
     * Returns a collection view of the values contained in the instance.
     *
     * @return  a collection view of the values contained in the instance.
     */
    public Collection values() {
        return new IDataValueCollection(iData);
    }

    /**
     * Returns a set view of the mappings contained in the instance.
     *
     * @return  a set view of the mappings contained in the instance.
     */
    public Set entrySet() {
        return new RecordEntrySet(iData);
    }

    /**
     * Returns <tt>true</tt> if the instance contains no key-value mappings.
     *
     * @return <tt>true</tt> if if the instance contains
     *         no key-value mappings.
     */
    public boolean isEmpty() {
        return IDataHelper.isEmpty(recordIDataCursor);
    }

    /**
     * Removes all of the key-value mappings from the instance.
     */
    public void clear() {
        IDataHelper.clear(recordIDataCursor);
    }

    /**
     * Returns the number of key-value mappings in the instance.
     *
     * @return  the number of key-value mappings in the instance.
     */
    public int size() {
        return IDataHelper.size(recordIDataCursor);
    }

    /**
     * Removes the mapping for this key from this record if
     * it's present.
     *
     * @param  key key whose mapping is to be removed from the
     *             instance.
     * @return previous value associated with specified key, or <tt>null</tt>
     *         if there was no mapping for key.
     */
    public Object remove(Object key) {
        Object val = null;
        if (hasValidIData) {
            if (recordIDataCursor.first((String) key)) {
                val = RecordUtils.valueToRecord(recordIDataCursor.getValue());
                recordIDataCursor.delete();
            } else {
                IDataHelper.unPositionCursor(recordIDataCursor);
            }
        }
        return val;
    }

    /**
     * Determines whether a specific element is present in the instance.
     *
     * @param key the element whose presence is to be tested.
     * @return  <tt>true</tt> if the specified element
     *            is present in the instance; <tt>false</tt> otherwise.
     */
    public boolean containsKey(Object key) {
        boolean found = (hasValidIData) && (recordIDataCursor.first((String)key));
        IDataHelper.unPositionCursor(recordIDataCursor);
        return found;
    }

    /**
     * Determines whether the instance contains a mapping
     * with the specified value.
     *
     * @param value the value whose presence is to be tested.
     * @return <tt>true</tt> if the instance maps one or more keys to the
     *         specified value.
     */
    public boolean containsValue(Object value) {
        boolean contains = RecordUtils.recordContainsValue(recordIDataCursor, value);
        IDataHelper.unPositionCursor(recordIDataCursor);
        return contains;
    }

    /**
     * Returns the value to which the specified key is mapped in the instance, or
     * <tt>null</tt> if the instance contains no mapping for this key.
     *
     * @param  key key whose associated value is to be returned.
     * @return the value to which this map maps the specified key, or
     *         <tt>null</tt> if the instance contains no mapping for
     *         this key.
     */
    public Object get(Object key) {
        Object value = null;
        if (hasValidIData) {
            if (recordIDataCursor.first((String) key)) {
                value = RecordUtils.valueToRecord(recordIDataCursor.getValue());
            }
            IDataHelper.unPositionCursor(recordIDataCursor);
        }
        return value;
    }

    /**
     * Associates the specified value with the specified key in the instance.
     * If the instance previously contained a mapping for this key, the old
     * value is replaced.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return previous value associated with specified key, or <tt>null</tt>
     *         if there was no mapping for key.
     *
     * @throws IllegalArgumentException if the instance has no valid
     *         <code>IData</code>
     */
    public Object put(Object key, Object value) {
        if (!hasValidIData) {
            throw new IllegalArgumentException();
        }
        Object oldValue = null;
        if (recordIDataCursor.first((String) key)) {
            oldValue = RecordUtils.valueToRecord(recordIDataCursor.getValue());
            recordIDataCursor.setValue(value);
        }
        else {
            recordIDataCursor.last();
            recordIDataCursor.insertAfter((String) key, value);
        }
        IDataHelper.unPositionCursor(recordIDataCursor);
        return oldValue;
    }

    /**
     * Replaces the content of the instance with the mappings of the
     * specified record, which must be a <code>WmRecord</code>.
     *
     * @param m Mappings to be stored in the instance.
     */
    public void putAll(Map m) {
        WmRecord t = (WmRecord) m;
        clear();
        IDataUtil.copy(t.iData, iData);
    }

    /**
     * Compares the specified object with this record for equality.
     * Returns <tt>true</tt> if the given object is a record with the same
     * name, short description and data, or is an <code>IData</code>
     * equal to this record's data.
     *
     * @param   obj to be compared for equality with this record.
     * @return  <tt>true</tt> if the object is equal to this record; <tt>false</tt>
     *          otherwise.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof WmRecord) {
            WmRecord recordObj = (WmRecord)obj;
            if ((recordName == recordObj.recordName || (recordName != null && recordObj.recordName != null && recordName.equals(recordObj.recordName))) &&
                (shortDescription == recordObj.shortDescription || (shortDescription != null && recordObj.shortDescription != null && shortDescription.equals(recordObj.shortDescription))) &&
                (iData == recordObj.iData || (iData != null && recordObj.iData != null && iData.equals(recordObj.iData))) ) {
                return true;
            }
        }
        else if (obj instanceof IData) {
            return (obj == iData || obj.equals(iData));
        }
        return false;
    }

    // Additional Methods
    //

    /**
     * Associates the specified int value with the specified key.
     *
     * @param key The key with which the value is to be associated.
     * @param value The value to be stored.
     */
    public void put(Object key, int value) {
        put(key, new Integer(value));
    }

    /**
     * Returns the int to which the specified key is mapped.
     *
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public int getInt(Object key) throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if (obj instanceof Number) {
            return ((Number)obj).intValue();
        } else if (obj instanceof String) {
            return Integer.parseInt((String)obj);
        } else if (obj != null) {
	    String[] args = {key.toString(), "Integer", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);

        }
        else {
	    String[] args = {key.toString(), "Integer"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Associates the specified float value with the specified key.
     *
     * @param key The key with which the value is to be associated.
     * @param value The value to be stored.
     */
    public void put(Object key, float value){
        put(key, new Float(value));
    }

    /**
     * Returns the float to which the specified key is mapped.
     *
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public float getFloat(Object key) throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof Number) {
            return ((Number)obj).floatValue();
        }
        else if(obj instanceof String){
            return Float.parseFloat((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "Float", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);
        }
        else {
	    String[] args = {key.toString(), "Float"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Associates the specified double value with the specified key.
     *
     * @param key The key with which the value is to be associated.
     * @param value The value to be stored.
     */
    public void put(Object key, double value){
        put(key, new Double(value));
    }

    /**
     * Returns the double to which the specified key is mapped.
     *
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public double getDouble(Object key) throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof Number) {
            return ((Number)obj).doubleValue();
        }
        else if(obj instanceof String){
            return Double.parseDouble((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "Double", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);
        }
        else {
	    String[] args = {key.toString(), "Double"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Associates the specified long value with the specified key.
     *
     * @param key The key with which the value is to be associated.
     * @param value The value to be stored.
     */
    public void put(Object key, long value){
        put(key, new Long(value));
    }

    /**
     * Returns the long to which the specified key is mapped.
     *
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public long getLong(Object key) throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof Number) {
            return ((Number)obj).longValue();
        }
        else if (obj instanceof String) {
            return Long.parseLong((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "Long", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);
        }
        else {
	    String[] args = {key.toString(), "Long"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Associates the specified short value with the specified key.
     *
     * @param key The key with which the value is to be associated.
     * @param value The value to be stored.
     */
    public void put(Object key, short value){
        put(key, new Short(value));
    }

    /**
     * Returns the short to which the specified key is mapped.
     *
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public short getShort(Object key) throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof Number) {
            return ((Number)obj).shortValue();
        }
        else if (obj instanceof String) {
            return Short.parseShort((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "Short", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);
        }
        else {
	    String[] args = {key.toString(), "Short"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Returns the BigDecimal to which the specified key is mapped.
     *
     * @param  key The key whose associated value is to be returned.
     * @return The value to which this map maps the specified key.
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public BigDecimal getBigDecimal(Object key)throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof BigDecimal) {
            return (BigDecimal)obj;
        }
        else if(obj instanceof String) {
            return new BigDecimal((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "BigDecimal", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);
        }
        else {
	    String[] args = {key.toString(), "BigDecimal"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);
        }
    }

    /**
     * Returns the BigInteger to which the specified key is mapped.
     *
     * @param  key The key whose associated value is to be returned.
     * @return The value to which this map maps the specified key.
     * @throws AdapterException if the key is not mapped or its value
     *         cannot be converted.
     */
    public BigInteger getBigInteger(Object key)throws NumberFormatException, AdapterException {
        Object obj = get(key);
        if(obj instanceof BigInteger) {
            return (BigInteger)obj;
        }
        else if(obj instanceof String){
            return new BigInteger((String)obj);
        }
        else if (obj != null) {
	    String[] args = {key.toString(), "BigInteger", obj.getClass().getName()};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.503", args, null, null);

        }
        else {
	    String[] args = {key.toString(), "BigInteger"};
            throw new AdapterException(ADKGLOBAL.ERROR_RESOURCE_BUNDLE_MGR, "114.504", args, null, null);

        }
    }
}
