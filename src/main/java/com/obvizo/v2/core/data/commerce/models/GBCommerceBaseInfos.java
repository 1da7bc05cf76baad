package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Commerce settings of a shop (currency, price format, checkout options, the shop's address…), as
 * the commerce API answers them: a JSON object whose keys are the field names below, e.g.
 * {@code {"currency": "EUR", "price_format": "#,##0.00 ¤", "company_visibility": "OPTIONAL",
 * "commerce_address": {"street": "…", "zipcode": "…", "city": "…", "country": "FR"},
 * "geo_code": {"lat": 48.85, "lng": 2.35}, "datetime_format": {"date_format": "dd/MM/yyyy",
 * "hour_format": "HH:mm"}}}.
 */
public class GBCommerceBaseInfos {

    /**
     * Whether a checkout field is asked for; a missing or unknown value is HIDDEN.
     */
    public enum FieldVisibility {
        HIDDEN, OPTIONAL, MANDATORY;

        static FieldVisibility fromJson(JSONObject json, String key) {
            try {
                return valueOf(json.optString(key).toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return HIDDEN;
            }
        }
    }

    /**
     * Postal address of the shop (its pickup place).
     */
    public static class CommerceAddress {
        public String street;
        public String zipcode;
        public String city;
        /* ISO code of the country, null if none */
        public String country;

        CommerceAddress(JSONObject json) {
            street = json.optString("street");
            zipcode = json.optString("zipcode");
            city = json.optString("city");
            country = json.isNull("country") ? null : json.optString("country");
        }

        /**
         * @return the address on one line, e.g. "12 rue Haute, 75001 Paris"
         */
        @Override
        public String toString() {
            return street + ", " + zipcode + " " + city;
        }
    }

    /**
     * Position of the shop.
     */
    public static class GeoCode {
        public double lat;
        public double lng;

        GeoCode(JSONObject json) {
            lat = json.optDouble("lat", 0);
            lng = json.optDouble("lng", 0);
        }
    }

    /**
     * Date and hour patterns (java.text.SimpleDateFormat) in which the shop writes dates.
     */
    public static class GBCommerceDateTimeFormat {
        public String dateFormat;
        public String hourDateFormat;

        GBCommerceDateTimeFormat(JSONObject json) {
            dateFormat = json.optString("date_format", "dd/MM/yyyy");
            hourDateFormat = json.optString("hour_format", "HH:mm");
        }
    }

    /* ISO 4217 code of the shop's currency, e.g. "EUR" */
    public String currency;
    /* java.text.DecimalFormat pattern of a price, in which ¤ stands for the currency's symbol */
    public String price_format;
    public String legal_name;
    public Boolean guest_order_enabled;
    public boolean delivery_slots_enabled;
    public boolean discountsCodeAvailable;
    public FieldVisibility customer_note_visibility;
    public FieldVisibility company_visibility;
    public FieldVisibility vat_number_visibility;
    public FieldVisibility phone_number_visibility;
    public CommerceAddress commerce_address;
    public GeoCode geo_code;
    public GBCommerceDateTimeFormat gbCommerceDateTimeFormat;

    /**
     * @param json the commerce API's answer; missing fields take their default
     */
    public GBCommerceBaseInfos(JSONObject json) {
        currency = json.optString("currency");
        price_format = json.optString("price_format", "#,##0.00 ¤");
        legal_name = json.optString("legal_name");
        guest_order_enabled = json.optBoolean("guest_order_enabled");
        delivery_slots_enabled = json.optBoolean("delivery_slots_enabled");
        discountsCodeAvailable = json.optBoolean("discountsCodeAvailable");
        customer_note_visibility = FieldVisibility.fromJson(json, "customer_note_visibility");
        company_visibility = FieldVisibility.fromJson(json, "company_visibility");
        vat_number_visibility = FieldVisibility.fromJson(json, "vat_number_visibility");
        phone_number_visibility = FieldVisibility.fromJson(json, "phone_number_visibility");
        commerce_address = new CommerceAddress(json.optJSONObject("commerce_address") != null ? json.optJSONObject("commerce_address") : new JSONObject());
        geo_code = new GeoCode(json.optJSONObject("geo_code") != null ? json.optJSONObject("geo_code") : new JSONObject());
        gbCommerceDateTimeFormat = new GBCommerceDateTimeFormat(json.optJSONObject("datetime_format") != null ? json.optJSONObject("datetime_format") : new JSONObject());
        taxes_included = json.optBoolean("taxes_included", true);
        shipping_taxes = json.optBoolean("shipping_taxes", false);
        terms_of_service = json.optString("terms_of_service");
        JSONArray types = json.optJSONArray("shipping_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            shipping_types.add(GBShippingMethod.getType(types.optString(i)));
        }
    }

    /* ---- Checkout ---- */

    /* Whether the prices include the taxes (else the taxes are added at checkout) */
    public boolean taxes_included;
    /* Whether the shipping costs bear taxes */
    public boolean shipping_taxes;
    /* The shop's terms of sale, which a checkout accepts */
    public String terms_of_service;

    /* ---- Fast checkout ---- */

    /* Types of the shop's shipping methods, e.g. [PICKUP, TRANSPORT] */
    public final List<GBShippingMethod.ShippingType> shipping_types = new ArrayList<>();

    /**
     * @return true when the shop ships otherwise than by carrier (pickup, delivery by zip code):
     * its checkout then asks for the shipping type first, on the fast checkout's one screen
     */
    public boolean isFastCheckout() {
        for (GBShippingMethod.ShippingType type : shipping_types) {
            if (type == GBShippingMethod.ShippingType.PICKUP || type == GBShippingMethod.ShippingType.ZIPCODE) {
                return true;
            }
        }
        return false;
    }
}
