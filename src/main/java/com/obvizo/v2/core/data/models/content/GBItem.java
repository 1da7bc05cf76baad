package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * An item of a section's content (article, sound...), as the app's server gives it: a JSON object
 * whose pictures are objects with an absolute "url".
 */
public abstract class GBItem {

    protected final JsonNode mNode;

    protected GBItem(JsonNode node) {
        mNode = node;
    }

    /**
     * @return the text of the field, null if it is missing
     */
    protected String text(String key) {
        return Settings.readString(mNode.get(key), null);
    }

    /**
     * @return the "url" of the picture object of the field, null if it has none
     */
    protected String pictureUrl(String key) {
        return Settings.readString(mNode.path(key).get("url"), null);
    }

    public String getId() {
        return text("id");
    }

    public String getTitle() {
        return text("title");
    }

    /**
     * @return the address of the item's web page
     */
    public String getUrl() {
        return text("url");
    }

    public String getThumbnail() {
        return pictureUrl("thumbnail");
    }

    public String getAuthor() {
        return text("author");
    }

    /**
     * @return false for an item only subscribers see whole
     */
    public boolean isFullVersion() {
        return Settings.readBoolean(mNode.get("fullVersion"), true);
    }

    public boolean isCommentsEnabled() {
        return Settings.readBoolean(mNode.get("commentsEnabled"), false);
    }

    public String getCommentsUrl() {
        return pictureUrl("comments");
    }
}
