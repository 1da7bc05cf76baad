package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's query of products: their ids and their type. The stand-in's store
 * sells nothing, so it finds none whatever is asked.
 */
public final class SkuDetailsParams {

	public static final class Builder {
		public Builder setSkusList(List<String> skus) {
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams();
		}
	}

	public static Builder newBuilder() {
		return new Builder();
	}
}
