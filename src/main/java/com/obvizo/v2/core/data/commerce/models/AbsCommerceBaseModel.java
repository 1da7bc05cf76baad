package com.obvizo.v2.core.data.commerce.models;

/**
 * A model of the shop that the commerce API identifies by an id, e.g. a product.
 */
public abstract class AbsCommerceBaseModel {

    /**
     * @return the model's id in the commerce API
     */
    public abstract String getId();
}
