package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Stand-in for the Maps SDK's map (see MapView): its markers open their info window on the view; no tiles are drawn. */
public final class GoogleMap {

	private final Marker.InfoWindowHost mHost;

	GoogleMap(Marker.InfoWindowHost host) {
		mHost = host;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mHost);
	}

	/** No map is drawn, so the camera has nothing to move. */
	public void animateCamera(CameraUpdate update) {
	}
}
