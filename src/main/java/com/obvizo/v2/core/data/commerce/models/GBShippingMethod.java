package com.obvizo.v2.core.data.commerce.models;

/**
 * Shipping method of a shop.
 */
public class GBShippingMethod {

    /**
     * Unit of a delivery time.
     */
    public enum DeliveryTimeType {
        HOURS,
        DAYS
    }
}
