package fr.nsp.nsp_sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the NSP Smart Profile SDK (no registry serves it). The last core made is
 * {@link #Instance}; it keeps the app id, the notification token and each tracking it is sent, in
 * order, and logs them under the tag "NspCore"; nothing leaves the machine.
 */
public class NspCore {

	/** A tracking as it was sent. */
	public static final class Tracking {
		public final String name;
		public final String category;
		public final String action;
		public final String label;
		public final String value;
		public final Hashtable<String, String> params;

		Tracking(String name, String category, String action, String label, String value, Hashtable<String, String> params) {
			this.name = name;
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
			this.params = params;
		}
	}

	public static NspCore Instance;

	private final String mAppId;
	private String mNotificationToken;
	private final List<Tracking> mTrackings = new ArrayList<>();

	/**
	 * @param appId   the app's Smart Profile id
	 * @param options the SDK's options, null for its defaults
	 */
	public NspCore(String appId, Object options, Context context) {
		mAppId = appId;
		Instance = this;
	}

	public String getAppId() {
		return mAppId;
	}

	public synchronized void setNotificationToken(String token) {
		mNotificationToken = token;
	}

	public synchronized String getNotificationToken() {
		return mNotificationToken;
	}

	public synchronized void sendTracking(String name, String category, String action, String label, String value, Hashtable<String, String> params) {
		mTrackings.add(new Tracking(name, category, action, label, value, params));
		Log.d("NspCore", mAppId + " " + action + " " + name);
	}

	/**
	 * @return the trackings sent so far, oldest first
	 */
	public synchronized List<Tracking> getTrackings() {
		return new ArrayList<>(mTrackings);
	}
}
