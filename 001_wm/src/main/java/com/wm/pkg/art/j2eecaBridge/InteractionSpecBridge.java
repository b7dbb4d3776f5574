package com.wm.pkg.art.j2eecaBridge;

import com.wm.pkg.art.error.DetailedException;

import javax.resource.cci.InteractionSpec;

/**
 * This interface is used to abstract the creation of an InteractionSpec.
 *
 */
public interface InteractionSpecBridge {

   /**
    * Create the InteractionSpec.
    *
    * @param classname The classname of the InteractionSpec.
    * @param classloader The classloader to use. May be NULL. May be ignored.
    * @return A newly created InteractionSpec.
    * @throws DetailedException if errors occur
    */
   InteractionSpec createInteractionSpec(String classname,
    ClassLoader classloader)
    throws DetailedException;
}
