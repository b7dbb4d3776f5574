package com.wm.pkg.art.j2eecaBridge;

import com.wm.pkg.art.error.DetailedException;
import com.wm.pkg.art.util.ClassHelper;

import javax.resource.cci.InteractionSpec;

/**
 * Default InteractionSpecBridge implementation.
 *
 */
public class InteractionSpecBridgeImpl
   implements InteractionSpecBridge {

   /**
    * createInteractionSpec.
    * <p>
    * Create the InteractionSpec by instantiating the named class.
    *
    * @param classname Classname.
    * @param classloader Classloader.
    * @return the InteractionSpec.
    * @throws DetailedException  if error occurs
    */
   @Override
   public InteractionSpec createInteractionSpec(String classname,
    ClassLoader classloader)
    throws DetailedException {

      return (InteractionSpec)
      ClassHelper.newInstance(classname, classloader);
   }
}
