package com.obvizo.v2.modules.externalStats;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

/**
 * Gives access to the external stats module when the program holds it: the module is activated
 * when its bridge class can be loaded.
 */
public class GBExternalStatsModuleManager {

    private static final String TAG = GBExternalStatsModuleManager.class.getSimpleName();
    private static final String BRIDGE_CLASS = "com.obvizo.v2.externalstats.module.implementations.GBExternalStatsModuleBridge";

    private static GBExternalStatsModuleManager sInstance;

    private IExternalStatsModuleInterface mBridge;

    public static synchronized GBExternalStatsModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBExternalStatsModuleManager();
        }
        return sInstance;
    }

    private GBExternalStatsModuleManager() {
        try {
            mBridge = (IExternalStatsModuleInterface) Class.forName(BRIDGE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            GBLog.d(TAG, "no external stats module: " + e);
        }
    }

    /**
     * @return true if the external stats module can be used
     */
    public boolean isModuleActivated() {
        return mBridge != null;
    }

    /**
     * @return the module's implementation, or null when it is not activated
     */
    public IExternalStatsModuleInterface getBridgeImplementation() {
        return mBridge;
    }
}
