package com.obvizo.v2.core.data.models;

/**
 * A product of the app that the user can subscribe to, known in the store by its store id.
 */
public class GBAppInfoProduct {

    private final String mProductStoreId;

    /**
     * @param productStoreId the product's id in the store, null when it has none there
     */
    public GBAppInfoProduct(String productStoreId) {
        mProductStoreId = productStoreId;
    }

    public String getProductStoreId() {
        return mProductStoreId;
    }
}
