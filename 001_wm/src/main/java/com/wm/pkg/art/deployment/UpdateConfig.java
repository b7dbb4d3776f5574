/*
 * Holds one update's name together with the names it requires and the names it voids. The File
 * constructor takes all three from UpdateFile. The IData constructor reads only "name" and leaves
 * both lists null. inVoidList tells whether this update voids a given name.
 */
package com.wm.pkg.art.deployment;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.error.DetailedException;

import java.io.File;
import java.io.IOException;

/**
 * UpdateConfig is use to track an updates information 
 */
class UpdateConfig {
	String _updateName;
	String[] _requireList;
	String[] _voidList;

	public UpdateConfig(File updateFile) throws DetailedException,IOException {
		UpdateFile uf = new UpdateFile(updateFile);
		_updateName = uf.getUpdateName();
		_requireList = uf.getUpdateRequireList();
		_voidList = uf.getUpdateVoidList();
	}

	public UpdateConfig(IData updateDetails)  throws DetailedException {
		_requireList = null;
		_voidList = null;
		IDataCursor idc = updateDetails.getCursor();
		try {
			// When "name" is absent, _updateName is still null at this point, so error 1018 is
			// always thrown.
			if(idc.first("name")) 
				_updateName = IDataUtil.getString(idc);
			else
				if(_updateName == null || _updateName.length() == 0)
					throw new DetailedException(114,
																			1018,
																			new String[] {"name"},
																			"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);	
		} finally {
			// The cursor is released in finally, even when the constructor throws.
			idc.destroy();
		}
	}

	public String[] getVoidList() {
		return _voidList;
	}

	public String[] getRequiresList() {
		return _requireList;
	}

	public String getUpdateName() {
		return _updateName;
	}

	/**
	 * Matching uses equals, so it is exact and case-sensitive. For example, with a void list of
	 * {"A","B"}, "B" gives true and "b" gives false. A null list gives false.
	 */
	boolean inVoidList(String updateName) {
		boolean retVal = false;
		if(_voidList != null) {
			for(int iter = 0; iter < _voidList.length; iter++) {
				if(_voidList[iter].equals(updateName)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
}
