package com.obvizo.v2.commerce.module.payment;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Gives access to a payment module when the program holds it: the module is activated when its
 * bridge class can be loaded.
 */
public abstract class GBPaymentModuleManager {

    private static final String TAG = GBPaymentModuleManager.class.getSimpleName();

    private Object mBridge;

    /**
     * @param bridgeClass name of the class of the module's implementation
     */
    protected GBPaymentModuleManager(String bridgeClass) {
        try {
            mBridge = Class.forName(bridgeClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            GBLog.d(TAG, "no payment module " + bridgeClass + ": " + e);
        }
    }

    /**
     * @return true if the payment module can be used
     */
    public boolean isModuleActivated() {
        return mBridge != null;
    }

    /**
     * @return the module's implementation, as the module's interface T; null when the module is
     * not activated
     */
    @SuppressWarnings("unchecked")
    public <T> T getBridgeImplementation() {
        return (T) mBridge;
    }
}
