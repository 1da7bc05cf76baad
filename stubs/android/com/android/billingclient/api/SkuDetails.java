package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's product of the store, read from its JSON ("productId", "price",
 * "title", ...).
 */
public final class SkuDetails {

	private final JSONObject mJson;

	/**
	 * This stub accepts JSON without a product id, whereas Play Billing's SkuDetails throws
	 * IllegalArgumentException for an empty one.
	 */
	public SkuDetails(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getPrice() {
		return mJson.optString("price");
	}

	public String getTitle() {
		return mJson.optString("title");
	}

	public String getDescription() {
		return mJson.optString("description");
	}

	public String getPriceCurrencyCode() {
		return mJson.optString("price_currency_code");
	}

	public String getSubscriptionPeriod() {
		return mJson.optString("subscriptionPeriod");
	}

	public String getFreeTrialPeriod() {
		return mJson.optString("freeTrialPeriod");
	}
}
