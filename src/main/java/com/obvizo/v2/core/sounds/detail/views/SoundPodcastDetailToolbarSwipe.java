package com.obvizo.v2.core.sounds.detail.views;

import android.content.Context;

/**
 * Toolbar of a sound's detail laid out as a column, for the menu that slides in from the side.
 */
public class SoundPodcastDetailToolbarSwipe extends SoundPodcastDetailToolbar {

    public SoundPodcastDetailToolbarSwipe(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
