package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A product variant read from the commerce API's JSON. Subclasses read the fields they need from
 * the same object.
 */
public class GBVariant {

    /* "id" of the variant; null if absent */
    protected final String id;

    /**
     * @param jsonObject the variant's JSON object; null gives a variant without id
     */
    public GBVariant(JSONObject jsonObject) {
        id = jsonObject != null && jsonObject.has("id") && !jsonObject.isNull("id") ? jsonObject.optString("id") : null;
    }
}
