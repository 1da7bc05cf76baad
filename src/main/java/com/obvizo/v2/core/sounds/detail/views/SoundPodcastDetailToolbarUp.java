package com.obvizo.v2.core.sounds.detail.views;

import android.content.Context;

/**
 * Toolbar of a sound's detail laid out as a row, for the navbar.
 */
public class SoundPodcastDetailToolbarUp extends SoundPodcastDetailToolbar {

    public SoundPodcastDetailToolbarUp(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
