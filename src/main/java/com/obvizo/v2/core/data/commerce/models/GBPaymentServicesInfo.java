package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment services of a shop, or those an order may be paid with: {@code {"services": ["stripe",
 * "sandbox"], "platform_public_key": "…", "stripe_account_id": "…"}}. The keys are those of the
 * card payment service.
 */
public class GBPaymentServicesInfo {

    /**
     * A way to pay, named by the API's service name.
     */
    public enum PaymentType {
        STRIPE("stripe"),
        OFFLINE("offline"),
        SANDBOX("sandbox"),
        MERCADOPAGO("mercadopago"),
        PAYPAL("paypal"),
        CB_ONECLICK("cb_oneclick"),
        ONECLICK("oneclick"),
        GPAY("gpay"),
        STRIPE_ELEMENTS("stripe_elements"),
        CLASSIC("classic"),
        UNKNOWN("unknown");

        public final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return serviceName;
        }

        /**
         * @return the type of that service name, UNKNOWN if none
         */
        public static PaymentType getTypeByName(String name) {
            for (PaymentType type : values()) {
                if (type.serviceName.equals(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private final List<PaymentType> mServices = new ArrayList<>();
    private final List<String> mServicesNames = new ArrayList<>();
    public String platformPublicKey;
    public String stripeAccountId;

    public GBPaymentServicesInfo(JSONObject json) {
        this(json.optJSONArray("services"));
        platformPublicKey = json.optString("platform_public_key", null);
        stripeAccountId = json.optString("stripe_account_id", null);
    }

    /**
     * @param services the service names, unknown ones left out; null for none
     */
    public GBPaymentServicesInfo(JSONArray services) {
        for (int i = 0; services != null && i < services.length(); i++) {
            PaymentType type = PaymentType.getTypeByName(services.optString(i));
            if (type != PaymentType.UNKNOWN) {
                mServices.add(type);
                mServicesNames.add(type.serviceName);
            }
        }
    }

    public List<PaymentType> getServices() {
        return mServices;
    }

    public List<String> getListServicesNames() {
        return mServicesNames;
    }

    public String getPlatformPublicKey() {
        return platformPublicKey;
    }

    public String getStripeAccountId() {
        return stripeAccountId;
    }
}
