package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener of the purchases owned (see {@link BillingClient}).
 */
public interface PurchasesResponseListener {

	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
