package com.obvizo.v2.classicV3.module.googleplaybilling;

import com.obvizo.v2.classicV3.module.googleplaybilling.interfaces.IGooglePlayBillingModuleInterface;
import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Gives access to the Google Play billing module when the program holds it: the module is
 * activated when its bridge class can be loaded.
 */
public class GBGooglePlayBillingModuleManager {

    private static final String TAG = GBGooglePlayBillingModuleManager.class.getSimpleName();
    private static final String BRIDGE_CLASS = "com.obvizo.v2.googleplaybilling.module.GBGooglePlayBillingModuleBridge";

    private static GBGooglePlayBillingModuleManager sInstance;

    private IGooglePlayBillingModuleInterface mBridge;

    public static synchronized GBGooglePlayBillingModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBGooglePlayBillingModuleManager();
        }
        return sInstance;
    }

    private GBGooglePlayBillingModuleManager() {
        try {
            mBridge = (IGooglePlayBillingModuleInterface) Class.forName(BRIDGE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            GBLog.d(TAG, "no Google Play billing module: " + e);
        }
    }

    /**
     * @return true if the Google Play billing module can be used
     */
    public boolean isModuleActivated() {
        return mBridge != null;
    }

    /**
     * @return the module's implementation, or null when it is not activated
     */
    public IGooglePlayBillingModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
