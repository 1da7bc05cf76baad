package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for Facebook's app events logger (see {@link FacebookSdk}): it keeps each event it is
 * given, of every logger, in order, where Facebook's servers would receive them; nothing leaves
 * the machine. In debug mode with APP_EVENTS logging, each event is also logged under the tag
 * "FacebookSDK.AppEvents".
 */
public final class AppEventsLogger {

	/** An event as it was logged: its name, value to sum (null when none) and parameters. */
	public static final class LoggedEvent {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}

	private static final List<LoggedEvent> sEvents = new ArrayList<>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Bundle purchase = parameters != null ? new Bundle(parameters) : new Bundle();
		purchase.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), purchase);
	}

	/**
	 * @return the events logged so far, oldest first
	 */
	public static List<LoggedEvent> getLoggedEvents() {
		synchronized (sEvents) {
			return new ArrayList<>(sEvents);
		}
	}

	private static void log(String eventName, Double valueToSum, Bundle parameters) {
		Bundle copy = parameters != null ? new Bundle(parameters) : new Bundle();
		synchronized (sEvents) {
			sEvents.add(new LoggedEvent(eventName, valueToSum, copy));
		}
		if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
			Log.d("FacebookSDK.AppEvents", "Created app event '" + eventName + "', value " + valueToSum + ", " + copy);
		}
	}
}
