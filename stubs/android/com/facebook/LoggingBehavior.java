package com.facebook;

/**
 * Stand-in for what Facebook's SDK logs in debug mode (see {@link FacebookSdk}).
 */
public enum LoggingBehavior {
	APP_EVENTS
}
