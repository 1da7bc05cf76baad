package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;

/**
 * Gives access to the Google Pay payment module when the program holds it.
 */
public class GBPaymentGPayModuleManager extends GBPaymentModuleManager {

    private static GBPaymentGPayModuleManager sInstance;

    public static synchronized GBPaymentGPayModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentGPayModuleManager();
        }
        return sInstance;
    }

    private GBPaymentGPayModuleManager() {
        super("com.obvizo.v2.payment.googlepay.module.GBPaymentGPayModuleBridge");
    }
}
