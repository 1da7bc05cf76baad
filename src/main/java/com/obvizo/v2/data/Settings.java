package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBContentSource;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Settings (JSON) of the app the engine runs, as loaded by {@link DataManager#loadSettings()}.
 * <p>
 * Path rule, followed by every getter here and in {@code DesignSettings}, {@code NavbarSettings}:
 * after {@code get}, each capitalised word of the getter's name is one key of the path from the
 * root of the settings, matched whatever its case; right after {@code Sections} comes the section
 * id, and in {@code DesignSettings} right after {@code Design} comes the design type in lower case.
 * For example {@code getGbsettingsSectionsTitle("12")} reads {@code gbsettings.sections.12.title} and
 * {@code getLang()} reads {@code lang}. A missing or unreadable value gives the getter's default.
 * Colours are "#RRGGBB" or "#AARRGGBB" strings, enums their constant's name in any case.
 */
public class Settings {

    /* Root of the current app's settings, taken from DataManager; null while none are loaded */
    private static JsonNode sSettings = null;

    /**
     * @return the object child {@code key} of {@code node}, or null if node is null or the child is
     * missing or not an object
     */
    public static JsonNode getObject(JsonNode node, String key) {
        if (node == null || key == null) {
            return null;
        }
        JsonNode child = node.get(key);
        return child != null && child.isObject() ? child : null;
    }

    /**
     * @return the text of the value child {@code key} of {@code node} (numbers and booleans as
     * text), or {@code defaultValue} if node is null or the child is missing, null or not a value
     */
    public static String getString(JsonNode node, String key, String defaultValue) {
        if (node == null || key == null) {
            return defaultValue;
        }
        JsonNode child = node.get(key);
        if (child == null || child.isNull() || !child.isValueNode()) {
            return defaultValue;
        }
        return child.asText();
    }

    /**
     * @return the node at the path of keys from {@code node}, each key matched whatever its case,
     * or null if a key is missing
     */
    public static JsonNode getNode(JsonNode node, String... path) {
        for (String key : path) {
            if (node == null || key == null) {
                return null;
            }
            JsonNode child = node.get(key);
            if (child == null && node.isObject()) {
                Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
                while (child == null && fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    if (field.getKey().equalsIgnoreCase(key)) {
                        child = field.getValue();
                    }
                }
            }
            node = child;
        }
        return node == null || node.isNull() ? null : node;
    }

    /* ---- Typed reads of a node, shared with the other settings classes ---- */

    public static String readString(JsonNode node, String defaultValue) {
        return node != null && node.isValueNode() ? node.asText() : defaultValue;
    }

    public static boolean readBoolean(JsonNode node, boolean defaultValue) {
        return node != null && node.isValueNode() ? node.asBoolean(defaultValue) : defaultValue;
    }

    public static float readFloat(JsonNode node, float defaultValue) {
        return node != null && node.isValueNode() ? (float) node.asDouble(defaultValue) : defaultValue;
    }

    public static int readColor(JsonNode node, int defaultValue) {
        return UiUtils.parseColor(readString(node, null), defaultValue);
    }

    public static <E extends Enum<E>> E readEnum(JsonNode node, Class<E> type, E defaultValue) {
        String name = readString(node, null);
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return defaultValue;
    }

    public static String[] readStrings(JsonNode node) {
        if (node == null || !node.isArray()) {
            return new String[0];
        }
        String[] strings = new String[node.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = node.get(i).asText();
        }
        return strings;
    }

    /**
     * @return the node at the path from the root of the current app's settings, or null
     */
    public static JsonNode get(String... path) {
        if (sSettings == null) {
            sSettings = DataManager.instance().getSettings();
        }
        return getNode(sSettings, path);
    }

    private static JsonNode section(String sectionId, String key) {
        return get("gbsettings", "sections", sectionId, key);
    }

    /* ---- App ---- */

    public static String getGbsettingsAndroidStoreUrl() {
        return readString(get("gbsettings", "android", "store", "url"), "");
    }

    public static String getWebzineid() {
        return readString(get("webzineid"), null);
    }

    /**
     * @return the language code of the app's texts, "en" by default
     */
    public static String getLang() {
        return readString(get("lang"), "en");
    }

    /**
     * @return the ids of the sections of the app's root, in their order (the first one opens at start)
     */
    public static String[] getGbsettingsRootSections() {
        return readStrings(get("gbsettings", "root", "sections"));
    }

    public static boolean isSectionOnRoot(String sectionId) {
        for (String rootSectionId : getGbsettingsRootSections()) {
            if (rootSectionId.equals(sectionId)) {
                return true;
            }
        }
        return false;
    }

    /* ---- Sections ---- */

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return readString(section(sectionId, "title"), null);
    }

    /**
     * @return the title the section shows in lists of sections, its title if it has none
     */
    public static String getGbsettingsSectionsPrettytitle(String sectionId) {
        return readString(section(sectionId, "prettytitle"), readString(section(sectionId, "title"), ""));
    }

    /**
     * @return the section's type, null when the settings give none this engine knows
     */
    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        return readEnum(section(sectionId, "type"), SettingsConstants.ModuleType.class, null);
    }

    public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
        return readBoolean(section(sectionId, "isrtl"), false);
    }

    /**
     * @return the ids of the sections a section lists (collections), in their order
     */
    public static String[] getGbsettingsSectionsTargets(String sectionId) {
        return readStrings(section(sectionId, "targets"));
    }

    public static GBSettingsImage getGbsettingsSectionsCollectionimage(String sectionId) {
        return new GBSettingsImage(section(sectionId, "collectionimage"));
    }

    /**
     * @return the link a click-to section opens ("tel:", "mailto:", "http(s):" ...), "" if none
     */
    public static String getGbsettingsSectionsLink(String sectionId) {
        return readString(section(sectionId, "link"), "");
    }

    /**
     * Forgets the current app's settings; the next getter takes them from DataManager again.
     */
    public static void reset() {
        sSettings = null;
    }

    /* ---- Articles, sounds, push settings and players ---- */

    public static String getGbsettingsSectionsImmersiveinfosBottomtemplate(String sectionId) {
        return readString(get("gbsettings", "sections", sectionId, "immersiveinfos", "bottomtemplate"), "");
    }

    public static String getGbsettingsSectionsImmersiveinfosToptemplate(String sectionId) {
        return readString(get("gbsettings", "sections", sectionId, "immersiveinfos", "toptemplate"), "");
    }

    public static boolean getGbsettingsSectionsImmersiveinfosShowbottom(String sectionId) {
        return readBoolean(get("gbsettings", "sections", sectionId, "immersiveinfos", "showbottom"), true);
    }

    public static boolean getGbsettingsSectionsImmersiveinfosShowtop(String sectionId) {
        return readBoolean(get("gbsettings", "sections", sectionId, "immersiveinfos", "showtop"), false);
    }

    public static boolean getGbsettingsSectionsShowauthor(String sectionId) {
        return readBoolean(section(sectionId, "showauthor"), false);
    }

    public static boolean getGbsettingsSectionsAuthoravatarenabled(String sectionId) {
        return readBoolean(section(sectionId, "authoravatarenabled"), false);
    }

    public static boolean getGbsettingsSectionsShowtoolbar(String sectionId) {
        return readBoolean(section(sectionId, "showtoolbar"), false);
    }

    public static int getGbsettingsSectionsIconcolor(String sectionId) {
        return readColor(section(sectionId, "iconcolor"), 0xFFFFFFFF);
    }

    public static int getGbsettingsSectionsSelectediconcolor(String sectionId) {
        return readColor(section(sectionId, "selectediconcolor"), 0xFFFFC107);
    }

    public static GBSettingsFont getGbsettingsSectionsTitlefont(String sectionId) {
        return new GBSettingsFont(section(sectionId, "titlefont"));
    }

    public static GBSettingsFont getGbsettingsSectionsTextfont(String sectionId) {
        return new GBSettingsFont(section(sectionId, "textfont"));
    }

    /**
     * @return the picture shown while an item's own loads, or in its place, "" if none
     */
    public static String getGbsettingsSectionsDefaultthumbImageUrl(String sectionId) {
        return readString(get("gbsettings", "sections", sectionId, "defaultthumb", "image", "url"), "");
    }

    public static boolean getGbsettingsSectionsDisqusenabled(String sectionId) {
        return readBoolean(section(sectionId, "disqusenabled"), false);
    }

    public static String getGbsettingsSectionsDisqusshortname(String sectionId) {
        return readString(section(sectionId, "disqusshortname"), "");
    }

    public static boolean getGbsettingsSectionsMiniPlayerEnabled(String sectionId) {
        return readBoolean(get("gbsettings", "sections", sectionId, "mini", "player", "enabled"), false);
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return readBoolean(section(sectionId, "disablenotificationplayer"), false);
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return readBoolean(section(sectionId, "livenobufferwhenstopped"), false);
    }

    /**
     * @return the indexes of the buttons of the detail's toolbar that are shown
     */
    public static List<Integer> getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(String sectionId) {
        List<Integer> indexes = new ArrayList<>();
        JsonNode node = get("gbsettings", "sections", sectionId, "detail", "toolbar", "buttons", "enabled", "indexes");
        if (node != null && node.isArray()) {
            for (JsonNode index : node) {
                indexes.add(index.asInt());
            }
        }
        return indexes;
    }

    public static boolean getGbsettingsSectionDetailShownavbartitle(String sectionId) {
        return readBoolean(get("gbsettings", "sections", sectionId, "detail", "shownavbartitle"), true);
    }

    public static String getGbsettingsSectionsBackgroundimageImageurl(String sectionId) {
        return readString(get("gbsettings", "sections", sectionId, "backgroundimage", "imageurl"), "");
    }

    public static GBSettingsGradient getGbsettingsSectionsBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(section(sectionId, "backgroundcolorgradient"));
    }

    public static int getGbsettingsSectionsBackgroundcolor(String sectionId) {
        return readColor(section(sectionId, "backgroundcolor"), 0xFF000000);
    }

    public static int getGbsettingsSectionsPushSettingsListbackgroundcolor(String sectionId) {
        return readColor(get("gbsettings", "sections", sectionId, "push", "settings", "listbackgroundcolor"), 0xFFFFFFFF);
    }

    public static GBSettingsFont getGbsettingsSectionsPushSettingsTextfont(String sectionId) {
        return new GBSettingsFont(get("gbsettings", "sections", sectionId, "push", "settings", "textfont"));
    }

    /**
     * @return true when the app's users have classic V3 accounts
     */
    public static boolean getGbsettingsUsersClassicv3() {
        return readBoolean(get("gbsettings", "users", "classicv3"), false);
    }

    /* ---- Shop: widgets home, bag, products ---- */

    /**
     * @return the colour of the app's separators
     */
    public static int getGbsettingsSeparatorcolor() {
        return readColor(get("gbsettings", "separatorcolor"), 0xFFE0E0E0);
    }

    /**
     * @return the first section of the app with that type, null if it has none
     */
    public static String getSectionIdForModule(SettingsConstants.ModuleType type) {
        JsonNode sections = get("gbsettings", "sections");
        Iterator<String> ids = sections != null ? sections.fieldNames() : null;
        while (ids != null && ids.hasNext()) {
            String id = ids.next();
            if (getGbsettingsSectionsType(id) == type) {
                return id;
            }
        }
        return null;
    }

    /**
     * @return the section whose products are the collection's (its commerceSource), null if none
     */
    public static String getCommerceSectionId(String collectionId) {
        JsonNode sections = get("gbsettings", "sections");
        Iterator<String> ids = sections != null ? sections.fieldNames() : null;
        while (ids != null && ids.hasNext()) {
            String id = ids.next();
            if (getGbsettingsSectionsCommercesource(id).getCollectionId().equals(collectionId)) {
                return id;
            }
        }
        return null;
    }

    public static GBContentSource getGbsettingsSectionsContentsource(String sectionId) {
        return new GBContentSource(section(sectionId, "contentSource"));
    }

    public static GBCommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        return new GBCommerceSource(section(sectionId, "commerceSource"));
    }

    /**
     * @return the ids of the widgets of a widgets home (see WidgetsSettings), in their order
     */
    public static String[] getGbsettingsSectionsWidgets(String sectionId) {
        return readStrings(section(sectionId, "widgets"));
    }

    /* ---- Checkout ---- */

    /**
     * @return true when the app is written right to left
     */
    public static boolean getGbsettingsIsrtl() {
        return readBoolean(get("gbsettings", "isrtl"), false);
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(String sectionId) {
        return readColor(getNode(section(sectionId, "checkout"), "infos", "errorbannerbackgroundcolor"), 0xFFC62828);
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(String sectionId) {
        return readColor(getNode(section(sectionId, "checkout"), "infos", "errorbannertextcolor"), 0xFFFFFFFF);
    }

    public static GBSettingsFont getGbsettingsSectionsCheckoutInfosTitlefont(String sectionId) {
        return new GBSettingsFont(getNode(section(sectionId, "checkout"), "infos", "titlefont"));
    }

    public static SettingsConstants.HorizontalAlign getGbsettingsSectionsCheckoutConfirmHorizontalalign(String sectionId) {
        return readEnum(getNode(section(sectionId, "checkout"), "confirm", "horizontalalign"), SettingsConstants.HorizontalAlign.class, SettingsConstants.HorizontalAlign.CENTER);
    }

    /* ---- Stats modules ---- */

    /**
     * @return true when the ids of the app's orders are kept out of its analytics events
     */
    public static boolean getGbsettingsStatsGoogleAnalyticsAnonymization() {
        return readBoolean(get("gbsettings", "stats", "google", "analytics", "anonymization"), false);
    }

    /**
     * @return true when the app's events are sent to Facebook's app events
     */
    public static boolean getGbsettingsStatsFacebookAppEventEnabled() {
        return readBoolean(get("gbsettings", "stats", "facebook", "app", "event", "enabled"), false);
    }

    /**
     * @return the app's Smart Profile id, "" when it has none
     */
    public static String getGbsettingsStatsSmartProfileAppId() {
        return readString(get("gbsettings", "stats", "smart", "profile", "app", "id"), "");
    }

    /* ---- Forms: a section's fields, each one under gbsettings.sections.<sectionId>.fields.<fieldId> ---- */

    private static JsonNode field(String sectionId, String fieldId, String key) {
        return get("gbsettings", "sections", sectionId, "fields", fieldId, key);
    }

    /**
     * @return the field's type, null when the settings give none this engine knows
     */
    public static SettingsConstants.FormsFieldType getGbsettingsSectionsFieldsFieldtype(String sectionId, String fieldId) {
        return readEnum(field(sectionId, fieldId, "fieldtype"), SettingsConstants.FormsFieldType.class, null);
    }

    public static boolean getGbsettingsSectionsFieldsRequired(String sectionId, String fieldId) {
        return readBoolean(field(sectionId, fieldId, "required"), false);
    }

    /**
     * @return the field's label, followed by " *" when the field is required
     */
    public static String getGbsettingsSectionsFieldsPlaceholder(String sectionId, String fieldId, boolean isRequired) {
        String placeholder = readString(field(sectionId, fieldId, "placeholder"), "");
        return isRequired && !placeholder.isEmpty() ? placeholder + " *" : placeholder;
    }

    /**
     * @return true to show the label above the field rather than as its hint
     */
    public static boolean getGbsettingsSectionsFieldsPlaceholderontop(String sectionId, String fieldId) {
        return readBoolean(field(sectionId, fieldId, "placeholderontop"), false);
    }

    public static String getGbsettingsSectionsFieldsInstructions(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "instructions"), "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "placeholderaddress"), "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "placeholderaddress2"), "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholdercity(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "placeholdercity"), "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderstate(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "placeholderstate"), "");
    }

    public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "placeholderzipcode"), "");
    }

    /**
     * @return true when an address field offers to fill itself from the device's location
     */
    public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String sectionId, String fieldId) {
        return readBoolean(field(sectionId, fieldId, "autocompletiongeoloc"), false);
    }

    public static int getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(String sectionId, String fieldId) {
        return readColor(field(sectionId, fieldId, "geolocbuttonbackgroundcolor"), 0xFF333333);
    }

    /**
     * @return the ISO code of the country an address field starts with, "" for the first one
     */
    public static String getGbsettingsSectionsFieldsDefaultcountry(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "defaultcountry"), "");
    }

    /**
     * @return the date a date field starts with (yyyy-MM-dd), null for today
     */
    public static String getGbsettingsSectionsFieldsDefaultdate(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "defaultdate"), null);
    }

    /**
     * @return the time a time field starts with (in the language's hour format), null for now
     */
    public static String getGbsettingsSectionsFieldsDefaulttime(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "defaulttime"), null);
    }

    /**
     * @return the choices of a radio, checkboxes or dropdown field, in their order
     */
    public static String[] getGbsettingsSectionsFieldsChoices(String sectionId, String fieldId) {
        return readStrings(field(sectionId, fieldId, "choices"));
    }

    public static String getGbsettingsSectionsFieldsCurrencycode(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "currencycode"), "");
    }

    public static String getGbsettingsSectionsFieldsCurrencyglyph(String sectionId, String fieldId) {
        return readString(field(sectionId, fieldId, "currencyglyph"), "");
    }

    /**
     * @return the colour of the fields' borders and lines
     */
    public static int getGbsettingsSectionsFieldbordercolor(String sectionId) {
        return readColor(section(sectionId, "fieldbordercolor"), 0xFF9E9E9E);
    }

    /**
     * @return the colour of the text typed or chosen in the fields
     */
    public static int getGbsettingsSectionsFieldinsidetextcolor(String sectionId) {
        return readColor(section(sectionId, "fieldinsidetextcolor"), 0xFF212121);
    }

    /**
     * @return the font of the fields' labels
     */
    public static GBSettingsFont getGbsettingsSectionsFieldtextfont(String sectionId) {
        return new GBSettingsFont(section(sectionId, "fieldtextfont"));
    }

    /**
     * @return the font of the fields' instructions
     */
    public static GBSettingsFont getGbsettingsSectionsFieldsubtitlefont(String sectionId) {
        return new GBSettingsFont(section(sectionId, "fieldsubtitlefont"));
    }
}
