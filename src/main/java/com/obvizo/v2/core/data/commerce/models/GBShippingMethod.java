package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.languages.Languages;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shipping method of a shop, as an order offers it: {@code {"id": "7", "name": "Courier",
 * "price": 4.9, "shipping_type": "TRANSPORT", "delivery_min": 1, "delivery_max": 2,
 * "delivery_time_type": "DAYS", "delivery_slots": [...]}}.
 */
public class GBShippingMethod {

    /**
     * Unit of a delivery time.
     */
    public enum DeliveryTimeType {
        HOURS,
        DAYS
    }

    /**
     * How the order reaches the customer.
     */
    public enum ShippingType {
        PICKUP, ZIPCODE, TRANSPORT, UNKNOWN
    }

    public String id;
    public String name;
    public double price;
    public ShippingType shippingType;
    /* Delivery time bounds, 0 when not given */
    public int deliveryMin;
    public int deliveryMax;
    public DeliveryTimeType deliveryTimeType;
    public final List<GBDeliverySlots> deliverySlots = new ArrayList<>();

    public GBShippingMethod(JSONObject json) {
        id = json.optString("id");
        name = json.isNull("name") ? null : json.optString("name", null);
        price = json.optDouble("price", 0);
        shippingType = getType(json.optString("shipping_type", null));
        deliveryMin = json.optInt("delivery_min");
        deliveryMax = json.optInt("delivery_max");
        deliveryTimeType = "HOURS".equalsIgnoreCase(json.optString("delivery_time_type")) ? DeliveryTimeType.HOURS : DeliveryTimeType.DAYS;
        JSONArray slots = json.optJSONArray("delivery_slots");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            deliverySlots.add(new GBDeliverySlots(slots.optJSONObject(i)));
        }
    }

    /**
     * @return the type of that name, UNKNOWN if none
     */
    public static ShippingType getType(String name) {
        for (ShippingType type : ShippingType.values()) {
            if (type.name().equals(name != null ? name.toUpperCase(Locale.US) : null)) {
                return type;
            }
        }
        return ShippingType.UNKNOWN;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ShippingType getShippingType() {
        return shippingType;
    }

    /**
     * @return e.g. "Courier - 4.90 €", or the name alone when the method is free
     */
    public String getTitleWithPrice() {
        String title = name != null ? name : "";
        return price > 0 ? title + " - " + CommerceUtils.getFormattedPrice(price) : title;
    }

    /**
     * @return the delivery time, e.g. "Between 1 and 2 days"; "" when the method gives none
     */
    public String getDescriptionWithDelivery() {
        if (deliveryMin > 0 && deliveryMax > 0) {
            return Languages.getCommerceCheckoutDeliveryMinMaxShipping(deliveryMin, deliveryMax, deliveryTimeType);
        } else if (deliveryMin > 0) {
            return Languages.getCommerceCheckoutDeliveryMinShipping(deliveryMin, deliveryTimeType);
        } else if (deliveryMax > 0) {
            return Languages.getCommerceCheckoutDeliveryMaxShipping(deliveryMax, deliveryTimeType);
        }
        return "";
    }
}
