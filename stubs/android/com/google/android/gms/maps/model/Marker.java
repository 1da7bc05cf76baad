package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's marker (see MapView): its info window shows its title and snippet. */
public final class Marker {

	/** Shows an info window: the title over the snippet. */
	public interface InfoWindowHost {
		void showInfoWindow(String title, String snippet);
	}

	private final MarkerOptions mOptions;
	private final InfoWindowHost mHost;

	public Marker(MarkerOptions options, InfoWindowHost host) {
		mOptions = options;
		mHost = host;
	}

	public void showInfoWindow() {
		mHost.showInfoWindow(mOptions.title, mOptions.snippet);
	}
}
