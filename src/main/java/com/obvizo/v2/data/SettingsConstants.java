package com.obvizo.v2.data;

/**
 * Values used by the settings. A settings value names its constant whatever its case, e.g. the
 * section type "commerce_collections" is {@link ModuleType#COMMERCE_COLLECTIONS}.
 */
public class SettingsConstants {

    /**
     * Type of a section.
     */
    public enum ModuleType {
        /* List of collections, each one opening a section */
        COMMERCE_COLLECTIONS,
        /* Opens a link (call, mail, web page) instead of a screen */
        CLICKTO
    }

    /**
     * Template of a section's design, which picks the screen that shows it.
     */
    public enum TemplateType {
        COMMERCE_COLLECTIONS_CLASSIC,
        COMMERCE_COLLECTIONS_VISUAL
    }

    /**
     * Shape of the product thumbnails.
     */
    public enum ThumbFormat {
        SQUARE,
        CIRCLE
    }

    public enum HorizontalAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Effect drawn over a picture under a title.
     */
    public enum EffectImage {
        NONE,
        BLUR,
        GRADIENT,
        OPACITY
    }
}
