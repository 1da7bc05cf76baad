package com.obvizo.v2.modules.commerce;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Gives access to the commerce module when the app has it. The commerce module is not part of
 * this build, so it is never activated and has no implementation.
 */
public class GBCommerceModuleManager {

    private static GBCommerceModuleManager sInstance;

    public static synchronized GBCommerceModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBCommerceModuleManager();
        }
        return sInstance;
    }

    /**
     * @return true if the commerce module can be used; always false in this build
     */
    public boolean isModuleActivated() {
        return false;
    }

    /**
     * @return the module's implementation, or null when it is not activated (always, in this build)
     */
    public ICommerceModuleInterface getBridgeImplementation() {
        return null;
    }
}
