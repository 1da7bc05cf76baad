package com.obvizo.v2.modules.commerce;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Gives access to the commerce module when the program holds it: the module is activated when
 * its bridge class can be loaded.
 */
public class GBCommerceModuleManager {

    private static final String TAG = GBCommerceModuleManager.class.getSimpleName();
    private static final String BRIDGE_CLASS = "com.obvizo.v2.commerce.module.implementations.GBCommerceModuleBridge";

    private static GBCommerceModuleManager sInstance;

    private ICommerceModuleInterface mBridge;

    public static synchronized GBCommerceModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBCommerceModuleManager();
        }
        return sInstance;
    }

    private GBCommerceModuleManager() {
        try {
            mBridge = (ICommerceModuleInterface) Class.forName(BRIDGE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            GBLog.d(TAG, "no commerce module: " + e);
        }
    }

    /**
     * @return true if the commerce module can be used
     */
    public boolean isModuleActivated() {
        return mBridge != null;
    }

    /**
     * @return the module's implementation, or null when it is not activated
     */
    public ICommerceModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
