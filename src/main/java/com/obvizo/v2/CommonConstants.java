package com.obvizo.v2;

/**
 * Build-wide constants of the engine. In this back-office build the engine only runs sandbox apps
 * (see {@link GBApplication#setCurrentSandboxApp}), whose values take precedence; the built-in app
 * values below are therefore left empty.
 */
public class CommonConstants {

	/* Built-in app (none in this build: every app is a sandbox app with its own values) */
	public static final String BASE_URL = "";
	public static final String CUSTOM_SETTINGS_URL = "";
	public static final String WM_API_KEY = "";
	public static final String WM_API_SECRET = "";
	public static final String APP_NAME = "MyObvizo";

	/* Name (after the sandbox prefix) of the app's general SharedPreferences file */
	public static final String APP_GENERAL_SHARED_PREFERENCES = "GBGeneralPreferences";

	/* Custom URL scheme of the current app, e.g. "myshop://"; set by GBApplication.setCurrentSandboxApp */
	public static String DEEP_LINKING_CUSTOM_SCHEME = "";

	/**
	 * Width an image is shown at, as a fraction of the screen width, used to pick the thumbnail size.
	 */
	public enum ImageSize {
		QUARTERSCREEN_WIDTH(0.25f),
		HALFSCREEN_WIDTH(0.5f),
		FULLSCREEN_WIDTH(1f),
		/* The image at its largest size */
		ORIGINAL(Float.MAX_VALUE);

		private final float mScreenWidthRatio;

		ImageSize(float screenWidthRatio) {
			mScreenWidthRatio = screenWidthRatio;
		}

		public float getScreenWidthRatio() {
			return mScreenWidthRatio;
		}
	}

	/* ---- Checkout ---- */

	/**
	 * A date pattern (java.text.SimpleDateFormat) in which a date is shown.
	 */
	public static class CommonFormater {
		public final String pattern;

		public CommonFormater(String pattern) {
			this.pattern = pattern;
		}
	}
}
