package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's map view (play-services-maps 18 is not served; 17 lacks the
 * initializer that GBApplication calls). No map is drawn: the map is ready once onCreate has run,
 * and an info window that a marker opens shows its title and snippet over the frame.
 */
public class MapView extends FrameLayout implements Marker.InfoWindowHost {

	private GoogleMap mMap;
	private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();
	private TextView mInfoWindow;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap(this);
		for (OnMapReadyCallback callback : mWaiting) {
			getMapAsync(callback);
		}
		mWaiting.clear();
	}

	/** Calls back on the main thread once the map is ready. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMap == null) {
			mWaiting.add(callback);
		} else {
			post(() -> callback.onMapReady(mMap));
		}
	}

	@Override
	public void showInfoWindow(String title, String snippet) {
		if (mInfoWindow == null) {
			mInfoWindow = new TextView(getContext());
			mInfoWindow.setGravity(Gravity.CENTER);
			addView(mInfoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mInfoWindow.setText(snippet != null ? title + "\n" + snippet : title);
	}
}
