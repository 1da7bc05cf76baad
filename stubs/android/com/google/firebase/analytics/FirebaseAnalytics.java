package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (firebase-analytics is served, but without the app's Firebase
 * project it records nothing, and under Robolectric it queues its events for a measurement service
 * that never binds, where nothing can read them). It keeps the events it is given, in order, and
 * logs each one under the tag "FA"; nothing leaves the machine.
 */
public final class FirebaseAnalytics {

	/** An event as it was logged: its name and a copy of its parameters (empty when none). */
	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	public static final class Event {
		public static final String ADD_PAYMENT_INFO = "add_payment_info";
		public static final String ADD_TO_CART = "add_to_cart";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String LOGIN = "login";
		public static final String REMOVE_FROM_CART = "remove_from_cart";
		public static final String SCREEN_VIEW = "screen_view";
		public static final String SEARCH = "search";
		public static final String SELECT_CONTENT = "select_content";
		public static final String SHARE = "share";
		public static final String SIGN_UP = "sign_up";
		public static final String VIEW_ITEM = "view_item";
		public static final String VIEW_ITEM_LIST = "view_item_list";
		public static final String VIEW_SEARCH_RESULTS = "view_search_results";

		private Event() {
		}
	}

	public static final class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String COUPON = "coupon";
		public static final String CURRENCY = "currency";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_VARIANT = "item_variant";
		public static final String METHOD = "method";
		public static final String PRICE = "price";
		public static final String QUANTITY = "quantity";
		public static final String SCREEN_CLASS = "screen_class";
		public static final String SCREEN_NAME = "screen_name";
		public static final String SEARCH_TERM = "search_term";
		public static final String SHIPPING = "shipping";
		public static final String TAX = "tax";
		public static final String TRANSACTION_ID = "transaction_id";
		public static final String VALUE = "value";

		private Param() {
		}
	}

	private static FirebaseAnalytics sInstance;

	private final List<LoggedEvent> mEvents = new ArrayList<>();
	private boolean mCollectionEnabled = true;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	public synchronized void logEvent(String name, Bundle params) {
		if (!mCollectionEnabled) {
			return;
		}
		Bundle copy = params != null ? new Bundle(params) : new Bundle();
		mEvents.add(new LoggedEvent(name, copy));
		Log.v("FA", "Logging event: name=" + name + ", params=" + copy);
	}

	public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
		mCollectionEnabled = enabled;
	}

	/**
	 * @return the events logged so far, oldest first
	 */
	public synchronized List<LoggedEvent> getLoggedEvents() {
		return new ArrayList<>(mEvents);
	}
}
