package com.obvizo.v2.core.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import com.obvizo.v2.data.Settings;

/**
 * Commerce source of a section, read from the section's "commerceSource" settings node.
 */
public class GBCommerceSource {

    private final String mCollectionId;

    /**
     * @param commerceSourceNode the "commerceSource" node; null gives an empty collection id
     */
    public GBCommerceSource(JsonNode commerceSourceNode) {
        mCollectionId = Settings.getString(commerceSourceNode, "collectionId", "");
    }

    /**
     * @return id of the product collection the section shows, "" if the section has none
     */
    public String getCollectionId() {
        return mCollectionId;
    }
}
