package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A line of a {@link GBOrder}: the variant with its product, as in the bag, and the line's
 * quantity and totals: {@code {"quantity": 2, "total_price": 13.0, "total_strike_price": 0,
 * "variant": {...}}}.
 */
public class GBVariantOrder extends GBVariant {

    private final int mQuantity;
    private final double mTotalPrice;
    private final double mTotalStrikePrice;

    public GBVariantOrder(JSONObject json) {
        super(json.optJSONObject("variant"));
        mQuantity = json.optInt("quantity");
        mTotalPrice = json.optDouble("total_price", price * mQuantity);
        mTotalStrikePrice = json.optDouble("total_strike_price", compareAt * mQuantity);
    }

    public int getQuantity() {
        return mQuantity;
    }

    public double getTotalPrice() {
        return mTotalPrice;
    }

    /**
     * @return the compare-at price of the line, 0 if the variant has none
     */
    public double getTotalStrikePrice() {
        return mTotalStrikePrice;
    }

    /**
     * @return each option's name with the value the variant has, in their order; null when the
     * variant has no options
     */
    public Map<String, String> getNameToValueOptionMap() {
        if (option_values.isEmpty()) {
            return null;
        }
        Map<String, String> options = new LinkedHashMap<>();
        for (OptionValue value : option_values) {
            options.put(value.name, value.value);
        }
        return options;
    }
}
