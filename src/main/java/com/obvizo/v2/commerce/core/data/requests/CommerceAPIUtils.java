package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.CommonConstants;

/**
 * Addresses the shop's payment pages send the user back to: a link of the app's own scheme.
 */
public class CommerceAPIUtils {

    /**
     * @return e.g. "myshop://payment/callback"; the API adds the order's query to it
     */
    public static String getCommercePaymentBaseUrl() {
        return CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "payment/callback";
    }

    /**
     * @return true when a payment page sends the user back to the app with that address
     */
    public static boolean isRedirectionUrlCallback(String url) {
        return url != null && !CommonConstants.DEEP_LINKING_CUSTOM_SCHEME.isEmpty() && url.startsWith(getCommercePaymentBaseUrl());
    }
}
