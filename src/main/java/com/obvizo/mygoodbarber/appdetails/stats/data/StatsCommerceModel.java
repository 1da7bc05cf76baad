/*
 * Parses a commerce statistics JSON response into public fields: sales figures, abandoned
 * checkouts, conversion rates, and top and flop product lists. Each metric is a StatsValue pair of
 * value and evolution that falls back to 0 when its JSON object or key is absent. The nested types
 * each build themselves from a possibly null sub-object. timestamp records when the model was
 * built. For a null response, timestamp is the only field set and all the others stay null.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsCommerceModel {

    /**
     * Milliseconds since the epoch, read from the device clock when the constructor runs. It is
     * not a time taken from the response.
     */
    public long timestamp;

    public StatsSales statsSales;

    public StatsValue abandonedCheckouts;

    public List<StatsProductVariant> listTopSales;
    public List<StatsProductVariant> listFlopSales;

    public ConversionRates conversionRates;

    public StatsCommerceModel(JSONObject response) {

        timestamp = Calendar.getInstance().getTimeInMillis();

        // When response is null, the lists also stay null rather than empty, so readers of
        // listTopSales and listFlopSales must check for null.
        if (response != null) {

            statsSales = new StatsSales(response.optJSONObject("sales"));
            abandonedCheckouts = new StatsValue(response.optJSONObject("abandoned_checkouts"));
            conversionRates = new ConversionRates(response.optJSONObject("conversion_rates"));

            // With a non-null response this list always exists, even if "top_sales" is missing.
            // Array entries that are not JSON objects are skipped: [{...}, 5, null] gives one
            // item.
            listTopSales = new ArrayList<>();
            JSONArray listTopSalesArray = response.optJSONArray("top_sales");
            if (listTopSalesArray != null && listTopSalesArray.length() > 0) {
                for (int i = 0; i < listTopSalesArray.length(); i++) {
                    if (listTopSalesArray.optJSONObject(i) != null) {
                        listTopSales.add(new StatsProductVariant(listTopSalesArray.optJSONObject(i)));
                    }
                }
            }

            // The flop list follows the same rules as the top list above, reading "flop_sales"
            // instead.
            listFlopSales = new ArrayList<>();
            JSONArray listFlopSaleArray = response.optJSONArray("flop_sales");
            if (listFlopSaleArray != null && listFlopSaleArray.length() > 0) {
                for (int i = 0; i < listFlopSaleArray.length(); i++) {
                    if (listFlopSaleArray.optJSONObject(i) != null) {
                        listFlopSales.add(new StatsProductVariant(listFlopSaleArray.optJSONObject(i)));
                    }
                }
            }

        }
    }

    /**
     * A missing object, or a missing or non-numeric key, gives 0. For example {"value": 12.5}
     * gives value 12.5 and evolution 0.
     */
    public static class StatsValue {
        public double value;
        public double evolution;

        public StatsValue(JSONObject jsonObject) {
            if (jsonObject != null) {
                value = jsonObject.optDouble("value", 0);
                evolution = jsonObject.optDouble("evolution", 0);
            } else {
                value = 0;
                evolution = 0;
            }
        }
    }

    /**
     * When the "conversion_rates" object itself is absent, all nine fields stay null rather than
     * becoming zero StatsValues. Inside a present object, each missing key still yields a zero
     * StatsValue.
     */
    public static class ConversionRates {

        public StatsValue conversionCart;
        public StatsValue conversionCheckout;
        public StatsValue conversionPurchased;
        public StatsValue conversionCartPercent;
        public StatsValue conversionCheckoutPercent;
        public StatsValue conversionPurchasedPercent;
        public StatsValue bagWithItems; // first level stats
        public StatsValue startedCheckouts; // first level stats
        public StatsValue completedPurchases; // first level stats

        public ConversionRates(JSONObject jsonObject) {
            if (jsonObject != null) {
                bagWithItems = new StatsValue(jsonObject.optJSONObject("bags_with_items"));
                startedCheckouts = new StatsValue(jsonObject.optJSONObject("started_checkouts"));
                completedPurchases = new StatsValue(jsonObject.optJSONObject("completed_purchases"));
                conversionCart = new StatsValue(jsonObject.optJSONObject("conversion_cart"));
                conversionCartPercent = new StatsValue(jsonObject.optJSONObject("conversion_cart_percent"));
                conversionCheckout = new StatsValue(jsonObject.optJSONObject("conversion_checkout"));
                conversionCheckoutPercent = new StatsValue(jsonObject.optJSONObject("conversion_checkout_percent"));
                conversionPurchased = new StatsValue(jsonObject.optJSONObject("conversion_purchased"));
                conversionPurchasedPercent = new StatsValue(jsonObject.optJSONObject("conversion_purchased_percent"));
            }
        }
    }

    /**
     * A null "sales" object leaves every field null. If "sales" is present but "by_devices" or
     * "by_channels" is absent, only that group stays null while the four totals are still filled.
     */
    public static class StatsSales {

        public StatsValue countStats;
        public StatsValue averageStats;
        public StatsValue totalStats;
        public StatsValue marginStats;

        public StatsValue byChannelIOS; // ChannelName
        public StatsValue byChannelAndroid; // ChannelName
        public StatsValue byChannelPWAMobile; // ChannelName
        public StatsValue byChannelPWADesktop; // ChannelName

        public StatsValue byDeviceMobile; // deviceName
        public StatsValue byDeviceDesktop; // deviceName

        public StatsSales(JSONObject jsonObject) {
            if (jsonObject != null) {
                countStats = new StatsValue(jsonObject.optJSONObject("count"));
                averageStats = new StatsValue(jsonObject.optJSONObject("average"));
                totalStats = new StatsValue(jsonObject.optJSONObject("total"));
                marginStats = new StatsValue(jsonObject.optJSONObject("margin"));

                // The device and channel keys are matched in uppercase exactly as written, for
                // example "DESKTOP" and "MOBILE".
                JSONObject byDevices = jsonObject.optJSONObject("by_devices");
                if (byDevices != null) {
                    byDeviceDesktop = new StatsValue(byDevices.optJSONObject("DESKTOP"));
                    byDeviceMobile = new StatsValue(byDevices.optJSONObject("MOBILE"));
                }

                JSONObject byChannels = jsonObject.optJSONObject("by_channels");
                if (byChannels != null) {
                    byChannelAndroid = new StatsValue(byChannels.optJSONObject("ANDROID"));
                    // The JSON key "IPHONE" feeds the field named byChannelIOS.
                    byChannelIOS = new StatsValue(byChannels.optJSONObject("IPHONE"));
                    byChannelPWAMobile = new StatsValue(byChannels.optJSONObject("PWA_MOBILE"));
                    byChannelPWADesktop = new StatsValue(byChannels.optJSONObject("PWA_DESKTOP"));
                }
            }


        }
    }

}
