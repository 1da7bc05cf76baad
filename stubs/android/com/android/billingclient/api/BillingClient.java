package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's client (not served by any registry here); billing is a store service
 * that isn't rebuilt. It stands for a store that sells nothing and holds no purchase: it connects,
 * finds none of the products asked, none bought, and answers every purchase as not made
 * (ITEM_UNAVAILABLE), so nothing is ever paid. Answers come later on the main thread, as the
 * store's do.
 */
public final class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;

		private BillingResponseCode() {
		}
	}

	public static final class SkuType {
		public static final String SUBS = "subs";

		private SkuType() {
		}
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			if (mListener == null) {
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			return new BillingClient(mListener);
		}
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mPurchasesListener;
	private boolean mReady;

	private BillingClient(PurchasesUpdatedListener listener) {
		mPurchasesListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return mReady;
	}

	public void startConnection(BillingClientStateListener listener) {
		mMainHandler.post(() -> {
			mReady = true;
			listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		mMainHandler.post(() -> listener.onSkuDetailsResponse(result(), new ArrayList<>()));
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		mMainHandler.post(() -> listener.onQueryPurchasesResponse(result(), new ArrayList<>()));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingResult result = new BillingResult(mReady ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.SERVICE_DISCONNECTED);
		mMainHandler.post(() -> mPurchasesListener.onPurchasesUpdated(result, null));
		return result;
	}

	private BillingResult result() {
		return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
	}
}
