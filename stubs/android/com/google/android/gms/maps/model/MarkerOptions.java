package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's marker options (see MapView): what the marker's info window says.
 * No map is drawn, so its position and flatness are not kept.
 */
public final class MarkerOptions {

	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}
}
