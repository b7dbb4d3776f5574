package com.wm.pkg.art.j2eecaBridge;

import com.wm.adk.metadata.AdapterFeatureDescriptor;
import com.wm.data.IData;

/**
 * This class is used for connection manager property descriptors.
 */
public class ConnectionManagerPropertyDescriptor
   extends AdapterFeatureDescriptor {

   /**
    * getAsIData.
    *
    * @return IData.
    */
   public IData getAsIData() {
      return saveAsIData();
   }
}
