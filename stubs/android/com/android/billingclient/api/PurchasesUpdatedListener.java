package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener of purchases made (see {@link BillingClient}).
 */
public interface PurchasesUpdatedListener {

	/**
	 * @param purchases the purchases made, null when none was
	 */
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
