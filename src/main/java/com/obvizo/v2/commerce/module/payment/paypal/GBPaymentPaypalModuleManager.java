/*
 * Keeps a single PayPal module manager, made on the first getInstance call; its base constructor
 * tries once to load the bridge class by name, and isModuleActivated and getBridgeImplementation
 * report that one attempt.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;

/**
 * Gives access to the PayPal payment module when the program holds it.
 */
public class GBPaymentPaypalModuleManager extends GBPaymentModuleManager {

    private static GBPaymentPaypalModuleManager sInstance;

    public static synchronized GBPaymentPaypalModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentPaypalModuleManager();
        }
        return sInstance;
    }

    private GBPaymentPaypalModuleManager() {
        // If this class can't be loaded, the base constructor only logs it, and the manager stays
        // with no module.
        super("com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge");
    }
}
