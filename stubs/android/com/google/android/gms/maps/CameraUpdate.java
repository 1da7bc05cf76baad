package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's camera move (see MapView); no map is drawn, so it moves nothing. */
public final class CameraUpdate {

	CameraUpdate() {
	}
}
