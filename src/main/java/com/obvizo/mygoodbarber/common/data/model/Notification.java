/*
 * Maps one push notification from JSON through Jackson: its send date, device counts per platform,
 * a list of status strings and the message. equals and hashCode both go through toString, so two
 * notifications match when date, device total, status list and message print the same; the
 * per-platform counts only count through their sum.
 */
package com.obvizo.mygoodbarber.common.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Notification {

	@JsonProperty("will_be_sent_at")
	private String mDate;
	@JsonProperty("android_devices_notified")
	private int mAndroidDevices;
	@JsonProperty("ios_devices_notified")
	private int mIOSDevices;
	@JsonProperty("status")
	private List<String> mStatus;
	@JsonProperty("message")
	private String mMessage;

	
	public String getDate() {
		return mDate;
	}

    /**
     * @return the sum of the Android and iOS devices notified
     */
	public int getNbdevices() { return mAndroidDevices + mIOSDevices; }

    /**
     * @return the status list
     */
	public List<String> getStatus() { return mStatus; }

    /**
     * @return always 0
     */
	public int getNbviews() { return 0; }
	
	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		// Requires a non-null status list, and equals and hashCode depend on this method too.
		return "Notification [date=" + mDate + ", nbdevices=" + getNbdevices() + ", nbviews=" + getNbviews() + ", status=" + mStatus.toString() + ", message="
				+ mMessage + "]";
	}	

	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(!(obj instanceof Notification)) return false;
		return toString().equals(obj.toString());
	}	

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
