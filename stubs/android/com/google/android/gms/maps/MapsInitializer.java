package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Maps SDK's initializer (play-services-maps 18, which no registry here serves).
 * This build draws no map: it reports the requested renderer to the callback at once.
 */
public final class MapsInitializer {

	public enum Renderer { LEGACY, LATEST }

	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
		if (callback != null) {
			callback.onMapsSdkInitialized(preferredRenderer != null ? preferredRenderer : Renderer.LEGACY);
		}
		return ConnectionResult.SUCCESS;
	}
}
