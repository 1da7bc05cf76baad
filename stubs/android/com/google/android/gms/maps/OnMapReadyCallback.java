package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's callback of MapView.getMapAsync. */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
