package com.google.android.play.core.splitcompat;

import android.content.Context;

/**
 * Stand-in for Play Core's SplitCompat (not served by any registry here). This build ships as one
 * APK with no split modules, so there is nothing to install.
 */
public final class SplitCompat {

	private SplitCompat() {
	}

	public static boolean install(Context context) {
		return context != null;
	}
}
