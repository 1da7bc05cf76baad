package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's result of a request (see {@link BillingClient}).
 */
public final class BillingResult {

	private final int mResponseCode;

	BillingResult(int responseCode) {
		mResponseCode = responseCode;
	}

	/**
	 * @return one of {@link BillingClient.BillingResponseCode}
	 */
	public int getResponseCode() {
		return mResponseCode;
	}
}
