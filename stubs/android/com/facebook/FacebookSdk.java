package com.facebook;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the settings of Facebook's SDK (facebook-core is served, but it sends the app's
 * events to Facebook's servers and fetches the app's settings there, which this machine can't
 * reach). It keeps the debug settings; see {@link com.facebook.appevents.AppEventsLogger}.
 */
public final class FacebookSdk {

	private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<>();
	private static boolean sDebugEnabled;

	private FacebookSdk() {
	}

	public static synchronized void setIsDebugEnabled(boolean enabled) {
		sDebugEnabled = enabled;
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		sLoggingBehaviors.add(behavior);
	}

	/**
	 * @return true when the SDK is in debug mode and logs that behaviour
	 */
	public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return sDebugEnabled && sLoggingBehaviors.contains(behavior);
	}

	/*
	 * The stand-in logs no event by itself (app launches, installs), collects no advertising id and
	 * has nothing to initialise: these switches change nothing.
	 */

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
	}

	public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
	}

	public static void setAutoInitEnabled(boolean enabled) {
	}
}
