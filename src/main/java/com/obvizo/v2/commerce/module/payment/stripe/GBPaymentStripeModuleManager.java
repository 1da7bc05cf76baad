package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;

/**
 * Gives access to the card payment (Stripe) module when the program holds it.
 */
public class GBPaymentStripeModuleManager extends GBPaymentModuleManager {

    private static GBPaymentStripeModuleManager sInstance;

    public static synchronized GBPaymentStripeModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBPaymentStripeModuleManager();
        }
        return sInstance;
    }

    private GBPaymentStripeModuleManager() {
        super("com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge");
    }
}
