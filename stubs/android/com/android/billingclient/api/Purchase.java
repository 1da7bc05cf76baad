package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's purchase, read from the store's JSON of it ("packageName",
 * "productIds", "purchaseToken", ...).
 */
public final class Purchase {

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {
		}
	}

	private final JSONObject mJson;

	/**
	 * This stub ignores the signature and keeps nothing of it, while Play Billing's Purchase keeps
	 * it and returns it from getSignature.
	 */
	public Purchase(String json, String signature) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getPackageName() {
		return mJson.optString("packageName");
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		JSONArray ids = mJson.optJSONArray("productIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			skus.add(ids.optString(i));
		}
		return skus;
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public String getOrderId() {
		return mJson.optString("orderId");
	}

	public boolean isAcknowledged() {
		return mJson.optBoolean("acknowledged");
	}

	/**
	 * @return one of {@link PurchaseState}
	 */
	public int getPurchaseState() {
		return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}
}
