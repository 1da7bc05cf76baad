package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import androidx.annotation.DrawableRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.observables.GBApplicationLifecycleHandler;
import com.obvizo.v2.core.common.receivers.NetworkConnectivityChangedReceiver;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.SentryUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GBApplication extends MultiDexApplication implements OnMapsSdkInitializedCallback {

	private final static String TAG = GBApplication.class.getSimpleName();

	private static Application application;        /* Instance of application */
	private static Context     context;            /* Context of application */

	/**
	 * Apart from the increment, decrement and read methods below, nothing else changes this
	 * counter; it is never clamped, so an extra decrement makes it negative.
	 */
	private static int mCounterForBackground =0; /* Counter for background state
	                                              * =0 : application on background
		                                          * !=0 : the application on foreground
		                                          */
	private static int mNavigationDepth = 0;

	private static String mSandboxAppBaseUrl = null;    /* Base URL of the sandbox app. can be null if not used for a sandbox app */
	private static String mCurrentAppId = "";        /* ID of the sandbox app. can be null if not used for a sandbox app */
	private static boolean mIsStaging = false;

	/* The following strings will be used only in case of sandbox app  */
	private static String mApiKey = null;          /* API KEY of the sandbox app. can be null if not used for a sandbox app */
	private static String mApiSecret = null;      /* API SECRET of the sandbox app. can be null if not used for a sandbox app */
	private static String mAppName = null;         /* App name of the sandbox app. can be null if not used for a sandbox app */
	private static Bitmap mAppIcon = null;         /* App icon of the sandbox app. can be null if not used for a sandbox app */
	private static String mAppSplashscreen = null; /* Splashscreen of the sandbox app. can be null if not used for a sandbox app */
	private static @DrawableRes int mDefaultSplash = -1; /* Default splashscreen of the sandbox app. -1 if not used for a sandbox app */

	private static WeakReference<GBApplicationLifecycleHandler> mApplicationLifecycleHandler;  /* Lifecycle handler to know when the application is in background and foreground state */

	@Override
	public void onCreate() {
		super.onCreate();

		// One handler serves both as activity callbacks and as the process lifecycle observer, and
		// getForegroundActivity reads it back through the weak reference.
		final GBApplicationLifecycleHandler lifecycleHandler = new GBApplicationLifecycleHandler();
		registerActivityLifecycleCallbacks(lifecycleHandler);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleHandler);
		mApplicationLifecycleHandler = new WeakReference<>(lifecycleHandler);

		application = this;
		context = getApplicationContext();

		// Runs before MapsInitializer.initialize below, so the deleted files are gone before the
		// Maps SDK is set up in this process.
		handleGoogleMapsIssue();

		// If TLS setup fails, the error is only logged and startup goes on with the previous
		// default socket factory.
		try {
			trustGBCertificate();
		} catch (final NoSuchAlgorithmException e) {
			GBLog.e(TAG, e.getMessage(), e);
		} catch (final KeyManagementException e) {
			GBLog.e(TAG, e.getMessage(), e);
		}

		// A missing or outdated Google Play services is only logged; startup is not stopped.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			GBLog.e(TAG, GooglePlayServicesUtil.getErrorString(resultCode));
		}

		GBLog.important(TAG, "true");

		/* Register broadcast receiver to get when network is available or not */
		registerConnectivityBroadcastReceiver();

		// INITIALIZE ERROR REPORT MANAGER
		SentryUtils.Companion.initSentry(this);

		/* GMAPS */
		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
		// WebView remote debugging is on only when the installed build carries the debuggable
		// flag.
		WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	public static String getApplicationPackageName(boolean isRealPackageName) {
		if (!isRealPackageName) {
			// Takes the package name from the store URL, e.g. ".../details?id=com.example.app"
			// gives "com.example.app". Without "details?id=" or with an invalid remainder, the
			// real package name is used.
			String[] parts = Settings.getGbsettingsAndroidStoreUrl().split("details\\?id=");
			if (parts != null && parts.length > 1) {
				final String packageName = parts[1].split("&")[0];
				if (Utils.isStringValid(packageName)) {
					return packageName;
				}
			}
		}
		return getAppContext().getPackageName();
	}
	/**
	 * Defaults to the name from the store URL, not the installed package name.
	 */
	public static String getApplicationPackageName() {
		return getApplicationPackageName(false);
	}

	public static Activity getForegroundActivity() {
		if (mApplicationLifecycleHandler != null && mApplicationLifecycleHandler.get() != null)
			return mApplicationLifecycleHandler.get().getForegroundActivity();
		else
			return null;
	}

	/**
	 * Works around a Google Maps issue by deleting, once, some of the
	 * internal Google Maps files inside the app's data folder.
	 */
	private void handleGoogleMapsIssue() {
		try {
			// The "fixed" key in this preference file makes the deletion run once per install;
			// later launches skip it.
			final SharedPreferences mapsPreferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
			if (!mapsPreferences.contains("fixed")) {
				final File zoomTables = new File(getFilesDir(), "ZoomTables.data");
				final File savedClientParams = new File(getFilesDir(), "SavedClientParameters.data.cs");
				final File serverControlledParams = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
				final File serverControlledParamsV1 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());
				zoomTables.delete();
				savedClientParams.delete();
				serverControlledParams.delete();
				serverControlledParamsV1.delete();
				// Written only after the delete calls, and delete() results are ignored, so a file
				// that could not be removed is not retried.
				mapsPreferences.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Register the broadcast receiver to get when network is available or not.
	 */
	private void registerConnectivityBroadcastReceiver() {
		context.registerReceiver(new NetworkConnectivityChangedReceiver(), NetworkConnectivityChangedReceiver.getIntentFilters());
	}

	/* Installs GBTrustManager as the default trust manager for HttpsURLConnection */
	private void trustGBCertificate() throws NoSuchAlgorithmException, KeyManagementException {

		// Replaces the default socket factory for every HttpsURLConnection in the process, so it
		// must run before any such connection is opened.
		final TrustManager[] trustManagers = new X509TrustManager[] { new GBTrustManager() };

		final SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * Trust manager that checks a server chain against the trust managers built from the
	 * "AndroidCAStore" key store.
	 */
	private static class GBTrustManager implements X509TrustManager {

		@Override public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
			// Stays null if the key store or factory setup throws; that case falls through to the
			// rejection below.
			TrustManager[] trustManagers = null;

			try {
				/* Validate the server chain against the system CA store */
				final KeyStore caCertStore = KeyStore.getInstance("AndroidCAStore");
				caCertStore.load(null, null);
				final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(caCertStore);
				trustManagers = trustManagerFactory.getTrustManagers();
				if (trustManagers.length == 0)
					throw new NoSuchAlgorithmException("No trust manager found");
			} catch (final NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (final CertificateException e) {
				e.printStackTrace();
			} catch (final KeyStoreException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// Every trust manager returned must accept the chain; the first one that throws
			// rejects it with a generic message.
			if(trustManagers != null) {
				for (int i = 0; i < trustManagers.length; i++) {
					try {
						((X509TrustManager) trustManagers[i]).checkServerTrusted(chain, authType);
					} catch (final CertificateException e) {
						throw new CertificateException("Certificate not valid or trusted.");
					}
				}
			} else {
				throw new CertificateException("Certificate not valid or trusted.");
			}
        }

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex and SplitCompat need the base context attached first, so they are installed
		// after super.attachBaseContext.
		super.attachBaseContext(base);
		MultiDex.install(this);
		SplitCompat.install(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns an instance of the Main Application Context to use for
	 * Application-level operations.
	 *
	 * @return Instance of the Main Application Context to use for
	 * Application-level operations.
	 */
	public static Context getAppContext() { return context; }

	/**
	 * Returns an instance of the Main Android Resources Class to use for
	 * Application-level resources access.
	 *
	 * @return Instance of the Main Android Resources Class to use for
	 * Application-level resources access.
	 */
	public static Resources getAppResources() { return context.getResources(); }

	/**
	 * Returns an instance of the Main Android Asset Manager Class to use for
	 * Application-level assets access.
	 *
	 * @return Instance of the Main Android Asset Manager Class to use for
	 * Application-level assets access.
	 */
	public static AssetManager getAppAssetManager() { return context.getAssets(); }

	/**
	 * Returns the Application Instance.
	 *
	 * @return Instance of this Application
	 */
	public static Application getApplication () {
		return application;
	}

	/**
	 * When app enter in background, this method is used to
	 * temporarily stores that the app enter in background.
	 */
	public static void incrementCounter() {
		mCounterForBackground ++;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));
	}

	/**
	 * When app is reopened, this method is used to
	 * temporarily stores that the app is no more in background
	 */
	public static void decrementCounter() {
		mCounterForBackground --;
		GBLog.d(TAG, "counterBackground;" + String.valueOf(mCounterForBackground));

		// Reaching exactly 0 is taken as the move to background.
		if (mCounterForBackground == 0) {
			GBLog.d(TAG, "applicatiion is in background");
		}
	}

	/**
	 * State controller to know if the app is in background or not
	 * @return  int with value :
	 * 0 if the app is in background
	 * non-zero if the app is in foreground
	 */
	public static int getCounterStateForBackground() {
		return mCounterForBackground;
	}

	public static int getNavigationDepth() {
		return mNavigationDepth;
	}

	public static void initNavigationDepth(int n) {
		mNavigationDepth = n;
	}

	public static void incrementNavigationDepth() {
		mNavigationDepth ++;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}

	public static void decrementNavigationDepth() {
		mNavigationDepth --;
		GBLog.d(TAG, "navigationDepth;" + String.valueOf(mNavigationDepth));
	}

	public static LiveData<Boolean> getDidAppEnterForeground() {
		return mApplicationLifecycleHandler.get().getDidAppEnterForeground();
	}

	/**
	 * Returns the application base url
	 * It will check if it is a sandbox app or not to return the good one
	 *
	 * @return The requested base url
	 */
	public static String getAppBaseUrl() {
		// A non-empty sandbox base URL wins over the built-in one; this is the same test
		// isSandboxApp uses.
		if (mSandboxAppBaseUrl != null && mSandboxAppBaseUrl.length() > 0)
			return mSandboxAppBaseUrl;
		else {
			String baseUrl = CommonConstants.BASE_URL;
			if (!baseUrl.startsWith("http")) {
				baseUrl = "https://" + baseUrl;
			}
			return baseUrl;
		}
	}

	/**
	 * Returns the application custom settings url
	 *
	 * @return The requested settings url
	 */
	public static String getAppCustomSettingsUrl() {
		return CommonConstants.CUSTOM_SETTINGS_URL;
	}

	/**
	 * Defines the new current sandbox app ID if opened, ot null if none.
	 * It more settings for the app if it is a sandbox app : splashscreen, API Key, icon, etc.
	 *
	 * @param baseUrl The base url of the sandbox app
	 * @param appId The id of the sandbox app
	 * @param apiKey The key of the sandbox app
	 * @param apiSecret The secret of the sandbox app
	 * @param appName The name of the sandbox app
	 * @param icon The icon of the sandbox app
	 * @param splashscreen The splashscreen of the sandbox app
	 * @param defaultSplashscreen The default splashscreen of the sandbox app
	 */
	public static void setCurrentSandboxApp(String baseUrl, String appId, String apiKey, String apiSecret, String appName, Bitmap icon, String splashscreen, @DrawableRes int defaultSplashscreen, String deepLinkingScheme, boolean isStaging) {
		mSandboxAppBaseUrl = baseUrl;
		mCurrentAppId = appId;
		mIsStaging = isStaging;

		mApiKey = apiKey;
		mApiSecret = apiSecret;
		mAppName = appName;
		mAppIcon = icon;
		mAppSplashscreen = splashscreen;
		mDefaultSplash = defaultSplashscreen;

		deepLinkingScheme = deepLinkingScheme != null ? deepLinkingScheme.replace("duoapps-", "") : "";
		CommonConstants.DEEP_LINKING_CUSTOM_SCHEME = deepLinkingScheme + "://";

		// Called after all fields are set so the logged state shows the new sandbox app.
		SentryUtils.Companion.logStateForSentry();
	}

	/**
	 * To know if the app is in sandbox app mode or not
	 *
	 * @return true if the app is in sandbox app mode, false otherwise
	 */
	public static boolean isSandboxApp() {
		return mSandboxAppBaseUrl != null && mSandboxAppBaseUrl.length() > 0;
	}

	/**
	 * Gets the current sandbox app base url if opened, or null if none
	 *
	 * @return The base url of sandbox app or null if not opened
	 */
	public static String getSandboxAppBaseUrl() {
		return mSandboxAppBaseUrl;
	}

	/**
	 * Gets the current sandbox app id if opened, or null if none.
	 *
	 * @return The ID of sandbox app or null if not opened
	 */
	public static String getCurrentAppId() {
		return mCurrentAppId;
	}

	/**
	 * Prefix for per-app storage names, e.g. app id "42" in staging gives "42_staging", so staging
	 * and live data of one app stay apart.
	 */
	public static String getSandboxDirPrefix() {
		return mCurrentAppId + getSandboxSettingsSuffix();
	}

	public static String getSandboxSettingsSuffix() {
		return mIsStaging ? "_staging" : "";
	}

	/**
	 * Gets the current API KEY in case the app is a sandbox one
	 *
	 * @return The requested API KEY
	 */
	public static String getApiKey() {
		/* Predominates the sandbox datas if exist. Else, CommonConstants data */
		return isSandboxApp() ? mApiKey : CommonConstants.WM_API_KEY;
	}

	/**
	 * Gets the current API SECRET in case the app is a sandbox one
	 *
	 * @return The requested API SECRET
	 */
	public static String getApiSecretKey() {
		return isSandboxApp() ? mApiSecret : CommonConstants.WM_API_SECRET;
	}

	/**
	 * Gets the current app NAME in case the app is a sandbox one
	 *
	 * @return The requested app NAME
	 */
	public static String getAppName() {
		/* Predominates the sandbox datas if exist. Else, CommonConstants data */
		return isSandboxApp() ? mAppName : CommonConstants.APP_NAME;
	}

	/**
	 * Gets the current app ICON in case the app is a sandbox one
	 *
	 * @return The requested app ICON
	 */
	public static Bitmap getAppIcon() {
		Bitmap icon;
		// Falls back to the bundled icon when no sandbox icon was given; that path decodes a new
		// bitmap on every call.
		if (isSandboxApp() && mAppIcon != null) {
			icon = mAppIcon;
		} else {
			icon = BitmapFactory.decodeResource(getAppResources(), R.drawable.icon);
		}
		return icon;
	}

	/**
	 * Gets the current app SPLASHSCREEN in case the app is a sandbox one
	 *
	 * @return The requested app SPLASHSCREEN
	 */
	public static Bitmap getAppSplashscreen() {
		if (isSandboxApp()) {
			// A missing splashscreen file is not an error: the default splash resource set with
			// the sandbox app is decoded instead.
			if (mAppSplashscreen != null) {
				File contextFile = new File(getAppContext().getDir("splashscreens", Context.MODE_PRIVATE), mAppSplashscreen);
				try (FileInputStream splashStream = new FileInputStream(contextFile)) {
					return BitmapFactory.decodeStream(splashStream);
				} catch (FileNotFoundException e) {
					// NOT CRITICAL ERROR
				} catch (IOException e) {
					GBLog.e(TAG, e.getMessage(), e);
				}
			}
			return BitmapFactory.decodeResource(getAppContext().getResources(), mDefaultSplash);
		} else
			return BitmapFactory.decodeResource(getAppResources(), R.drawable.splash2x);
	}

	/**
	 * To define if the app is active or not.
	 *
	 * @param isActive true if the app should be active, false otherwise.
	 */
	public static void setAppActive(boolean isActive) {
		// Must match the key read in isAppActive. The preference file name carries the sandbox
		// prefix, so each sandbox app keeps its own flag.
		final String GB_WEBZINE_ACTIVE = "GB_IS_WEBZINE_ACTIVE";
		// commit() writes synchronously, so a read right after this call sees the new value.
		getAppContext().getSharedPreferences(getSandboxDirPrefix() + CommonConstants.APP_GENERAL_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(GB_WEBZINE_ACTIVE, isActive)
				.commit();
	}

	/**
	 * To know if the app is active or not
	 *
	 * @return true if the app is active, false otherwise
	 */
	public static boolean isAppActive() {
		final String GB_WEBZINE_ACTIVE = "GB_IS_WEBZINE_ACTIVE";
		// An app that never stored the flag counts as active.
		return getAppContext().getSharedPreferences(getSandboxDirPrefix() + CommonConstants.APP_GENERAL_SHARED_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(GB_WEBZINE_ACTIVE, true);
	}

	@Override
	public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
		// Reports the renderer actually given by the Maps SDK, which may differ from the LATEST
		// one requested in onCreate.
		switch (renderer) {
			case LATEST:
				GBLog.d(TAG, "GMaps: The latest version of the renderer is used.");
				break;
			case LEGACY:
				GBLog.d(TAG, "GMaps: The legacy version of the renderer is used.");
				break;
		}
	}
}
