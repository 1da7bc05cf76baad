package com.obvizo.v2.core.users.data;

import org.json.JSONObject;

/**
 * A card a customer saved with the card payment service: {@code {"id": "…", "valid": true,
 * "card": {"brand": "Visa", "last4": "4242", "exp_month": 4, "exp_year": 2027}}}.
 */
public class GBCustomerSource {

    /**
     * What a saved card shows of itself.
     */
    public static class Card {
        public final String brand;
        public final String last4;
        public final int expMonth;
        public final int expYear;

        Card(JSONObject json) {
            brand = json.optString("brand");
            last4 = json.optString("last4");
            expMonth = json.optInt("exp_month");
            expYear = json.optInt("exp_year");
        }
    }

    private final String id;
    private final Boolean isSourceValid;
    private final Card card;

    public GBCustomerSource(JSONObject json) {
        id = json.optString("id");
        isSourceValid = json.optBoolean("valid", true);
        card = json.optJSONObject("card") != null ? new Card(json.optJSONObject("card")) : null;
    }

    public String getId() {
        return id;
    }

    /**
     * @return false when the card can no longer pay (expired…)
     */
    public Boolean isSourceValid() {
        return isSourceValid;
    }

    public Card getCard() {
        return card;
    }
}
