package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's parameters of a purchase: the product bought. The stand-in's store
 * sells nothing, so no product makes a purchase.
 */
public final class BillingFlowParams {

	public static final class Builder {
		public Builder setSkuDetails(SkuDetails skuDetails) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
