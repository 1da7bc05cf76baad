package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's initialization callback (see MapsInitializer). */
public interface OnMapsSdkInitializedCallback {
	void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
