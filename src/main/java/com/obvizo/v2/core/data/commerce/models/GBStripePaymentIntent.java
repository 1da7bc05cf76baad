package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A payment intent that the commerce API created for an order: {@code {"id": "…",
 * "client_secret": "…"}}; the client secret lets the card payment confirm it.
 */
public class GBStripePaymentIntent {

    public String id;
    public String clientSecret;

    public GBStripePaymentIntent() {
    }

    public GBStripePaymentIntent(JSONObject json) {
        id = json.optString("id", null);
        clientSecret = json.optString("client_secret", null);
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
