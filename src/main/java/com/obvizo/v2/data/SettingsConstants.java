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
        CLICKTO,
        /* ---- Articles, sounds and user sections ---- */
        /* List of articles */
        ARTICLE,
        /* List of sounds or podcast episodes */
        SOUND,
        /* A live radio stream */
        LIVE,
        /* Sections kept from users of classic V3 accounts (see GBClassicV3UserManager) */
        CHAT,
        LOYALTY,
        COUPONING,
        USERLIST,
        /* The advanced user profile */
        PROFILE_ADVANCED
    }

    /**
     * Template of a section's design, which picks the screen that shows it.
     */
    public enum TemplateType {
        COMMERCE_COLLECTIONS_CLASSIC,
        COMMERCE_COLLECTIONS_VISUAL,
        /* ---- Articles ---- */
        /* Articles one by one, each on the whole screen */
        ARTICLE_LIST_IMMERSIVE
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
