package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * One line of a {@link GBBag}: {@code {"quantity": 2, "created_at": "2026-05-01T10:00:00Z",
 * "is_offline": false, "variant": {...}}}. Its totals are the variant's prices times the quantity.
 */
public class GBBagVariant {

    private final GBVariant mVariant;
    private final String mCreatedAt;
    private final boolean mIsOffline;
    private int mQuantity;

    public GBBagVariant(JSONObject json) {
        JSONObject variant = json.optJSONObject("variant");
        mVariant = new GBVariant(variant != null ? variant : new JSONObject());
        mCreatedAt = json.isNull("created_at") ? null : json.optString("created_at", null);
        mIsOffline = json.optBoolean("is_offline");
        mQuantity = json.optInt("quantity");
    }

    public GBVariant getVariant() {
        return mVariant;
    }

    /**
     * @return when the line was put in the bag (ISO 8601, so that dates compare as texts), or null
     */
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * @return true when the product is no longer offered online
     */
    public boolean isOffline() {
        return mIsOffline;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public double getTotalPrice() {
        return mVariant.price * mQuantity;
    }

    /**
     * @return the variant's compare-at price times the quantity, 0 if it has none
     */
    public double getTotalStrikePrice() {
        return mVariant.compareAt * mQuantity;
    }
}
