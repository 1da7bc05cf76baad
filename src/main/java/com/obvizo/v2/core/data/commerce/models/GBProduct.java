package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the shop, read from the commerce API's JSON: {@code {"id", "title", "summary",
 * "slug", "collections": ["12"], "thumbnails": {...}, "options": [{"name": "Size", "values":
 * ["Half", "Whole"]}], "variants": [...]}}.
 */
public class GBProduct extends AbsCommerceBaseModel {

    /**
     * An option the buyer chooses, and the values it can take.
     */
    public static class Option {
        public final String name;
        public final List<String> values = new ArrayList<>();

        Option(JSONObject json) {
            name = json.optString("name");
            JSONArray array = json.optJSONArray("values");
            for (int i = 0; array != null && i < array.length(); i++) {
                values.add(array.optString(i));
            }
        }
    }

    private final JSONObject mJson;
    private final GBThumbnails mThumbnails;

    public final String id;
    public final String title;
    public final String summary;
    public final List<String> collections = new ArrayList<>();
    public final List<Option> options = new ArrayList<>();
    public final List<GBVariant> variants = new ArrayList<>();

    public GBProduct(JSONObject json) {
        mJson = json;
        id = json.optString("id");
        title = json.optString("title");
        summary = json.optString("summary");
        mThumbnails = new GBThumbnails(json.optJSONObject("thumbnails"));
        JSONArray array = json.optJSONArray("collections");
        for (int i = 0; array != null && i < array.length(); i++) {
            collections.add(array.optString(i));
        }
        array = json.optJSONArray("options");
        for (int i = 0; array != null && i < array.length(); i++) {
            options.add(new Option(array.optJSONObject(i)));
        }
        array = json.optJSONArray("variants");
        for (int i = 0; array != null && i < array.length(); i++) {
            variants.add(new GBVariant(array.optJSONObject(i), this));
        }
    }

    /**
     * @return the id of the product's collection at {@code index}, null if it has fewer
     */
    public String getCollectionIdFromIndex(int index) {
        return index < collections.size() ? collections.get(index) : null;
    }

    /**
     * @return the URL of the product's main picture at that format and size, null if none
     */
    public String getMainThumbnail(SettingsConstants.ThumbFormat format, CommonConstants.ImageSize size) {
        return mThumbnails.getThumbnailUrl(format, size);
    }

    JSONObject toJSONObject() {
        return mJson;
    }

    /* ---- Stats ---- */

    @Override
    public String getId() {
        return id;
    }
}
