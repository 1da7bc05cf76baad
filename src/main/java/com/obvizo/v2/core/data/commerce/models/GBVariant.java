package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product variant read from the commerce API's JSON, e.g. {@code {"id": "42010101", "price": 6.5,
 * "compare_at": 7.0, "stock": 12, "option_values": [{"name": "Size", "value": "Large"}], "media":
 * {"thumbnails": {...}}, "product": {...}}}. A stock of -1 means the stock is not tracked.
 * Subclasses read the fields they need from the same object.
 */
public class GBVariant {

    /**
     * Value the variant has for one of its product's options.
     */
    public static class OptionValue {
        public final String name;
        public final String value;

        OptionValue(JSONObject json) {
            name = json.optString("name");
            value = json.optString("value");
        }
    }

    /* "id" of the variant; null if absent */
    protected final String id;
    /* The object this variant was read from */
    private final JSONObject mJson;

    public GBProduct product;
    public GBMedia media;
    public double price;
    public double compareAt;
    /* Units left, -1 when the stock is not tracked */
    public int stock;
    public final List<OptionValue> option_values = new ArrayList<>();

    /**
     * @param jsonObject the variant's JSON object; null gives a variant without id
     */
    public GBVariant(JSONObject jsonObject) {
        id = jsonObject != null && jsonObject.has("id") && !jsonObject.isNull("id") ? jsonObject.optString("id") : null;
        mJson = jsonObject != null ? jsonObject : new JSONObject();
        JSONObject productJson = mJson.optJSONObject("product");
        product = productJson != null ? new GBProduct(productJson) : null;
        JSONObject mediaJson = mJson.optJSONObject("media");
        media = mediaJson != null ? new GBMedia(mediaJson) : null;
        price = mJson.optDouble("price", 0);
        compareAt = mJson.optDouble("compare_at", 0);
        stock = mJson.optInt("stock", -1);
        JSONArray values = mJson.optJSONArray("option_values");
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject value = values.optJSONObject(i);
            if (value != null) {
                option_values.add(new OptionValue(value));
            }
        }
    }

    /**
     * A variant of {@code product}, read from the product's "variants", which don't repeat it.
     */
    GBVariant(JSONObject jsonObject, GBProduct product) {
        this(jsonObject);
        this.product = product;
    }

    public String getId() {
        return id;
    }

    /**
     * @return true unless the stock is tracked and none is left
     */
    public boolean hasStock() {
        return stock != 0;
    }

    /**
     * @return the values of the options, e.g. "Size: Large, Crust: Dark"; "" if none
     */
    public String getOptionsText() {
        StringBuilder text = new StringBuilder();
        for (OptionValue value : option_values) {
            text.append(text.length() > 0 ? ", " : "").append(value.name).append(": ").append(value.value);
        }
        return text.toString();
    }

    /**
     * @return the option values in the order a right-to-left text reads them
     */
    public String getSelectedOptionsTextInRTL() {
        StringBuilder text = new StringBuilder();
        for (OptionValue value : option_values) {
            text.insert(0, value.name + ": " + value.value + (text.length() > 0 ? " ," : ""));
        }
        return text.toString();
    }

    /**
     * @return the variant's JSON with its product, as it was read
     */
    public JSONObject toJSONObject() {
        if (product != null && !mJson.has("product")) {
            try {
                return new JSONObject(mJson.toString()).put("product", product.toJSONObject());
            } catch (org.json.JSONException e) {
                return mJson;
            }
        }
        return mJson;
    }

    /* ---- Stats ---- */

    /**
     * @return the values of the options, as the stats report the variant (see {@link #getOptionsText()})
     */
    public String getOptionsTextStats() {
        return getOptionsText();
    }
}
