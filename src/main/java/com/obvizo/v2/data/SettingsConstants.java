package com.obvizo.v2.data;

import android.view.Gravity;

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
        PROFILE_ADVANCED,
        /* The shopping bag */
        COMMERCE_BAG,
        /* Home made of widgets (gbsettings.widgets) */
        HOME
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
        CIRCLE,
        PORTRAIT,
        /* ---- Profile's orders ---- */
        WIDE
    }

    public enum HorizontalAlign {
        LEFT(Gravity.START),
        CENTER(Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.END);

        private final int mGravityRTL;

        HorizontalAlign(int gravityRTL) {
            mGravityRTL = gravityRTL;
        }

        /**
         * @return the horizontal gravity, relative to the layout direction
         */
        public int getGravityRTL() {
            return mGravityRTL;
        }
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

    /* ---- Shop ---- */

    /**
     * Shape of a button's corners.
     */
    public enum ButtonStyleV2 {
        SQUARE,
        ROUNDED,
        SQUARE_ROUNDED
    }

    /* ---- Forms ---- */

    /**
     * Type of a field of a form section, which picks the view that shows it.
     */
    public enum FormsFieldType {
        SINGLE_LINE,
        MAIL,
        NAME,
        PHONE,
        WEBSITE,
        NUMBER,
        PARAGRAPH,
        SECTIONBREAK,
        RADIO,
        CHECKBOXES,
        DROPDOWN,
        DATE,
        TIME,
        PRICE,
        ADDRESS,
        FILES
    }
}
