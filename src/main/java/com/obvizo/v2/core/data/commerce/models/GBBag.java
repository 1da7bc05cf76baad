package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shopping bag of the current user, as the commerce API answers it: {@code {"items": [...],
 * "subtotal": 13.0}} (see {@link GBBagVariant} for the items).
 */
public class GBBag {

    private final List<GBBagVariant> mItems = new ArrayList<>();
    private final Double mSubtotalValue;

    public GBBag(JSONObject json) {
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                mItems.add(new GBBagVariant(item));
            }
        }
        mSubtotalValue = json.has("subtotal") ? json.optDouble("subtotal") : null;
    }

    public List<GBBagVariant> getItems() {
        return mItems;
    }

    /**
     * @return the sum of the lines the shop can sell, null if the answer had none
     */
    public Double getSubtotalValue() {
        return mSubtotalValue;
    }

    /**
     * @return false when the bag already holds as many units of the variant as its tracked stock,
     * true otherwise (also when the variant is not in the bag)
     */
    public boolean hasVariantMoreStock(String variantId) {
        for (GBBagVariant item : mItems) {
            GBVariant variant = item.getVariant();
            if (variant != null && variant.getId() != null && variant.getId().equals(variantId)) {
                return variant.stock < 0 || item.getQuantity() < variant.stock;
            }
        }
        return true;
    }
}
