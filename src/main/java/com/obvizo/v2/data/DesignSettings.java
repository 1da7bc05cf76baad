/*
 * Reads the per-screen design values of a section from the app's settings tree, each getter naming
 * a fixed key path below the section's design object for one type. Every getter goes through
 * design(), which finds the design object of the section and type through Settings.get, then walks
 * the remaining keys with Settings.getNode. A missing level anywhere gives null, and the typed
 * readers of Settings turn that null into the getter's default. Fonts, buttons and gradients are
 * built from the node itself, null included. Nothing is cached here: each call walks the tree
 * again from the root that Settings keeps.
 */
package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

import java.util.Locale;

/**
 * Design settings of the sections, read by the path rule of {@link Settings}: a getter
 * {@code getGbsettingsSectionsDesignXY(sectionId, type)} reads
 * {@code gbsettings.sections.<sectionId>.design.<type in lower case>.x.y}, so that one section can
 * hold the designs of several screens.
 */
public class DesignSettings {

    /**
     * Screen whose design is read.
     */
    public enum DesignType {
        /**
         * The constant's name in lower case is the key read, so COMMERCE_BAG reads
         * design.commerce_bag. Renaming a constant changes the settings key it reads.
         */
        COMMERCE_COLLECTIONLIST,
        /* ---- Articles ---- */
        ARTICLE_LIST,
        COMMERCE_BAG,
        COMMERCE_PRODUCTDETAILS,
        /* ---- Profile's orders ---- */
        COMMERCE_ORDERS
    }

    /**
     * Looks the path up in two steps: the design object first, then the keys below it. getNode
     * returns null as soon as a level is missing, when the design object itself is null, and for a
     * JSON null at the end.
     */
    private static JsonNode design(String sectionId, DesignType type, String... path) {
        JsonNode design = Settings.get("gbsettings", "sections", sectionId, "design", type.name().toLowerCase(Locale.ROOT));
        return Settings.getNode(design, path);
    }

    public static TemplateType getGbsettingsSectionsDesignTemplate(String sectionId, DesignType type) {
        // There is no default here: an unknown or missing template name gives null, which callers
        // must handle.
        return Settings.readEnum(design(sectionId, type, "template"), TemplateType.class, null);
    }

    /* ---- Classic template ---- */

    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String sectionId, DesignType type) {
        // A missing key passes null to UiUtils.parseColor, along with opaque white as the default.
        return Settings.readColor(design(sectionId, type, "classic", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    /**
     * readFloat takes numbers as they are and text through Jackson's asDouble, which falls back to
     * 1 for text that is not a number.
     */
    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String sectionId, DesignType type) {
        return Settings.readFloat(design(sectionId, type, "classic", "listbackgroundopacity"), 1f);
    }

    /**
     * Same grey default as the other separator and border colours in this class.
     */
    public static int getGbsettingsSectionsDesignClassicSeparatorcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "classic", "separatorcolor"), 0xFFE0E0E0);
    }

    /**
     * Enum names match in any case, so "square" and "SQUARE" both give SQUARE; an unknown name
     * also falls back to SQUARE.
     */
    public static ThumbFormat getGbsettingsSectionsDesignClassicThumbformat(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "classic", "thumbformat"), ThumbFormat.class, ThumbFormat.SQUARE);
    }

    /**
     * GBSettingsFont receives null when titlefont is missing; what it shows then is decided inside
     * GBSettingsFont.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignClassicTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "classic", "titlefont"));
    }

    /* ---- Visual template ---- */

    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String sectionId, DesignType type) {
        // Same key as the classic getter but under visual, so each template keeps its own
        // background.
        return Settings.readColor(design(sectionId, type, "visual", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String sectionId, DesignType type) {
        return Settings.readFloat(design(sectionId, type, "visual", "listbackgroundopacity"), 1f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignVisualTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "visual", "titlefont"));
    }

    /**
     * An unknown or missing effect name gives NONE.
     */
    public static EffectImage getGbsettingsSectionsDesignVisualEffectimage(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "visual", "effectimage"), EffectImage.class, EffectImage.NONE);
    }

    /**
     * Built from the gradient node, or from null when it is missing, the same way as the fonts.
     */
    public static GBSettingsGradient getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(String sectionId, DesignType type) {
        return new GBSettingsGradient(design(sectionId, type, "visual", "effectimagebackgroundcolorgradient"));
    }

    /* ---- Shop: bag, bag reminder and product details (any design type) ---- */

    public static int getGbsettingsSectionsDesignListbackgroundcolor(String sectionId, DesignType type) {
        // Read directly under the design type rather than under classic or visual, so it never
        // shares a value with the template getters.
        return Settings.readColor(design(sectionId, type, "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static int getGbsettingsSectionsDesignSeparatorcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "separatorcolor"), 0xFFE0E0E0);
    }

    /**
     * Each capitalised word is one key, so this reads close.popup.icon.color, four nested keys
     * below the design object.
     */
    public static int getGbsettingsSectionsDesignClosePopupIconColor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "close", "popup", "icon", "color"), 0xFF333333);
    }

    /**
     * @return the title of the screen, null to show the section's title
     */
    public static String getGbsettingsSectionsDesignPagetitle(String sectionId, DesignType type) {
        // A string set to "" is returned as "", not as null.
        return Settings.readString(design(sectionId, type, "pagetitle"), null);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPagetitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "pagetitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignHeadertitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "headertitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtotalpricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "subtotalpricefont"));
    }

    /**
     * Item fonts sit under an item object, so ItemTitlefont and Titlefont read different keys.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignItemTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "item", "titlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "item", "subtitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSalepricefont(String sectionId, DesignType type) {
        // item.salepricefont is a single key, unlike the nested sale.price.font read by
        // getGbsettingsSectionsDesignSalePriceFont.
        return new GBSettingsFont(design(sectionId, type, "item", "salepricefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemStrikepricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "item", "strikepricefont"));
    }

    /**
     * Top-level thumbformat, separate from classic.thumbformat, though both default to SQUARE.
     */
    public static ThumbFormat getGbsettingsSectionsDesignThumbformat(String sectionId, DesignType type) {
        return Settings.readEnum(design(sectionId, type, "thumbformat"), ThumbFormat.class, ThumbFormat.SQUARE);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSeeBagButton(String sectionId, DesignType type) {
        // see.bag.button is three nested keys, not one.
        return new GBSettingsButton(design(sectionId, type, "see", "bag", "button"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignBuybutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "buybutton"));
    }

    /**
     * @return true if the bag reminder pops up over the app's screens while the bag has lines
     */
    public static boolean getGbsettingsSectionsDesignPopupReminderEnabled(String sectionId, DesignType type) {
        // Off by default; a numeric value counts as on when it is not 0.
        return Settings.readBoolean(design(sectionId, type, "popup", "reminder", "enabled"), false);
    }

    /**
     * @return the hours between two displays of the bag reminder
     */
    public static int getGbsettingsSectionsDesignShowBagPopupDelay(String sectionId, DesignType type) {
        // The value is read as a float and cast, so decimals are dropped: 1.9 gives 1, and a
        // missing or non-numeric value gives 24.
        return (int) Settings.readFloat(design(sectionId, type, "show", "bag", "popup", "delay"), 24f);
    }

    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "banner", "background", "color"), 0xFFFFFFFF);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTitlefont(String sectionId, DesignType type) {
        // Top-level titlefont, apart from the classic and visual ones and from item.titlefont.
        return new GBSettingsFont(design(sectionId, type, "titlefont"));
    }

    /**
     * sale.price.font here and strike.price.font below are three nested keys each.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSalePriceFont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "sale", "price", "font"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignStrikePriceFont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "strike", "price", "font"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddtocartbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "addtocartbutton"));
    }

    /**
     * quantitycolor is one key, while the quantity background sits under quantity.background.
     */
    public static int getGbsettingsSectionsDesignQuantitycolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "quantitycolor"), 0xFF333333);
    }

    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "quantity", "background", "color"), 0xFFFFFFFF);
    }

    public static boolean getGbsettingsSectionsDesignQuantityEnabled(String sectionId, DesignType type) {
        // The only boolean in this class that defaults to true, so quantity stays on unless set to
        // false.
        return Settings.readBoolean(design(sectionId, type, "quantity", "enabled"), true);
    }

    /* ---- Checkout: the order, its forms (infos) and the confirmation ---- */

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutConfirmHomebutton(String sectionId, DesignType type) {
        // Checkout values sit under a checkout object of the design type, split into confirm,
        // infos and order.
        return new GBSettingsButton(design(sectionId, type, "checkout", "confirm", "homebutton"));
    }

    public static int getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "confirm", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "confirm", "subtitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTextfont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "confirm", "textfont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "confirm", "titlefont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosApplybutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "checkout", "infos", "applybutton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "infos", "blocktitlefont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(String sectionId, DesignType type) {
        // Buttons and option titles in the checkout forms default to the same dark grey used
        // elsewhere in this class.
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "buttonbackgroundcolor"), 0xFF333333);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosHintcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "hintcolor"), 0xFF9E9E9E);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static float getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(String sectionId, DesignType type) {
        // Opacity defaults to 1, as on the other list backgrounds.
        return Settings.readFloat(design(sectionId, type, "checkout", "infos", "listbackgroundopacity"), 1f);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifybutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "checkout", "infos", "modifybutton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "checkout", "infos", "modifycardbutton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "checkout", "infos", "oneclickbutton"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "optionbackgroundcolor"), 0xFFFFFFFF);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(String sectionId, DesignType type) {
        // Option borders default to the same grey as the separators.
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "optionbordercolor"), 0xFFE0E0E0);
    }

    /**
     * The option radio, the selected title, the selected toggle and the selected text option share
     * one default colour, so selection looks the same in each when none is set.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "optionradiocolor"), 0xFF6D4C41);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "optionselectedbackgroundcolor"), 0xFFF5F0EB);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "paymentfieldtextcolor"), 0xFF333333);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSalepricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "infos", "salepricefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "infos", "subtitlefont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(String sectionId, DesignType type) {
        // textoptioncolor pairs with textoptionselectedcolor, which is read at the end of the
        // class under the same checkout.infos object.
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "textoptioncolor"), 0xFF757575);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTextfont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "infos", "textfont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "titleoptioncolor"), 0xFF333333);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "infos", "titlefont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "titleoptionselectedcolor"), 0xFF6D4C41);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTogglecolor(String sectionId, DesignType type) {
        // Unselected toggles default to a light grey; selected ones default to the shared
        // selection colour.
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "togglecolor"), 0xFFBDBDBD);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "toggleselectedcolor"), 0xFF6D4C41);
    }

    /**
     * Order values repeat several infos ones (fonts, list background and opacity) under
     * checkout.order instead.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "blocktitlefont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "checkout", "order", "checkoutbutton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "itemsubtitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "itemtitlefont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(String sectionId, DesignType type) {
        return Settings.readColor(design(sectionId, type, "checkout", "order", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static float getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(String sectionId, DesignType type) {
        return Settings.readFloat(design(sectionId, type, "checkout", "order", "listbackgroundopacity"), 1f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSalepricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "salepricefont"));
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(String sectionId, DesignType type) {
        // Same separator default as the shop and classic separators.
        return Settings.readColor(design(sectionId, type, "checkout", "order", "separatorcolor"), 0xFFE0E0E0);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "strikepricefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "subtitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderTextfont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "checkout", "order", "textfont"));
    }

    /* ---- Profile's orders (with Thumbformat, Separatorcolor, Titlefont and the Item fonts above) ---- */

    public static GBSettingsFont getGbsettingsSectionsDesignTextfont(String sectionId, DesignType type) {
        // These profile order getters read keys directly under the design type; for example, with
        // COMMERCE_ORDERS this reads design.commerce_orders.textfont.
        return new GBSettingsFont(design(sectionId, type, "textfont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtitlefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "subtitlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignInfosfont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "infosfont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPricefont(String sectionId, DesignType type) {
        return new GBSettingsFont(design(sectionId, type, "pricefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemTextfont(String sectionId, DesignType type) {
        // item.textfont completes the item fonts read by the shop getters above.
        return new GBSettingsFont(design(sectionId, type, "item", "textfont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignTrackingbutton(String sectionId, DesignType type) {
        // Buttons, like fonts, are built from their node or from null when it is missing.
        return new GBSettingsButton(design(sectionId, type, "trackingbutton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignBuyagainbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "buyagainbutton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignInstructionsbutton(String sectionId, DesignType type) {
        return new GBSettingsButton(design(sectionId, type, "instructionsbutton"));
    }

    /* ---- Fast checkout ---- */

    public static int getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(String sectionId, DesignType type) {
        // Still read under checkout.infos, next to textoptioncolor, and defaulting to the shared
        // selection colour.
        return Settings.readColor(design(sectionId, type, "checkout", "infos", "textoptionselectedcolor"), 0xFF6D4C41);
    }
}
