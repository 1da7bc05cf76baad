package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;

/**
 * Gives access to the sandbox payment (the test payment of the back office's previews) module when the program holds it.
 */
public class GBPaymentSandboxModuleManager extends GBPaymentModuleManager {

    private static GBPaymentSandboxModuleManager sInstance;

    public static synchronized GBPaymentSandboxModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentSandboxModuleManager();
        }
        return sInstance;
    }

    private GBPaymentSandboxModuleManager() {
        super("com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge");
    }
}
