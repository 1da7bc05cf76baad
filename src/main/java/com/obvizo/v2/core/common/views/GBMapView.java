package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * Map of the engine's screens, e.g. the shop's pickup place in the fast checkout: the Maps SDK's
 * view, declared in layouts.
 */
public class GBMapView extends MapView {

    public GBMapView(Context context) {
        super(context);
    }

    public GBMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
