package io.sentry.android.core;

import android.content.Context;

import io.sentry.NoOpTransportFactory;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android part of the error-report service (sentry-android-core, not served here).
 * It starts io.sentry.Sentry (the served core library) with the app's configuration in global hub
 * mode, as on Android, so breadcrumbs, tags and captured errors go through the core. The reports
 * service isn't rebuilt: each report the core would send is kept here instead, and nothing leaves
 * the machine.
 */
public final class SentryAndroid {

	private static final List<SentryEvent> sReports = new ArrayList<>();

	private SentryAndroid() {
	}

	public static void init(Context context, Sentry.OptionsConfiguration<SentryOptions> configuration) {
		Sentry.init(options -> {
			configuration.configure(options);
			SentryOptions.BeforeSendCallback appCallback = options.getBeforeSend();
			options.setBeforeSend((event, hint) -> {
				SentryEvent report = appCallback != null ? appCallback.execute(event, hint) : event;
				if (report != null) {
					synchronized (sReports) {
						sReports.add(report);
					}
				}
				return report;
			});
			options.setTransportFactory(NoOpTransportFactory.getInstance());
		}, true);
	}

	/**
	 * @return the reports made since the process started, oldest first
	 */
	public static List<SentryEvent> getReports() {
		synchronized (sReports) {
			return new ArrayList<>(sReports);
		}
	}
}
