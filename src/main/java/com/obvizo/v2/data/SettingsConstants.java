package com.obvizo.v2.data;

/**
 * Values used by the settings.
 */
public class SettingsConstants {

    /**
     * Shape of the product thumbnails.
     */
    public enum ThumbFormat {
        SQUARE
    }
}
