package io.sentry.android.core;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.SentryOptions;

/**
 * Stand-in for the Android part of the error-report service (sentry-android-core, not served here).
 * It applies the app's configuration to a fresh options object and starts no reporting, so
 * io.sentry.Sentry (the served core library) stays a no-op and nothing leaves the machine.
 */
public final class SentryAndroid {

	private SentryAndroid() {
	}

	public static void init(Context context, Sentry.OptionsConfiguration<SentryOptions> configuration) {
		configuration.configure(new SentryOptions());
	}
}
