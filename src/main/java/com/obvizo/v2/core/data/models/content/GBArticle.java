package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An article of an article section.
 */
public class GBArticle extends GBItem {

    private static final Pattern TAG = Pattern.compile("\\[(\\w+)\\]");

    public GBArticle(JsonNode node) {
        super(node);
    }

    /**
     * @return the largest picture of the article, else its thumbnail
     */
    public String getXXLargeThumbnailByDensity() {
        String url = pictureUrl("xxlargeThumbnail");
        return url != null ? url : getThumbnail();
    }

    /**
     * Replaces each tag "[field]" of the template by the article's value of that field (e.g.
     * "[author]", "[date]"), or by nothing when it has none.
     */
    public String replaceTagsInString(String template) {
        if (template == null) {
            return null;
        }
        Matcher matcher = TAG.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = text(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        matcher.appendTail(result);
        return result.toString().trim();
    }

    public String getSummary() {
        return text("summary");
    }

    public String getAuthorAvatarUrl() {
        return pictureUrl("authorAvatar");
    }

    public String getDisqusUrl() {
        return text("disqusUrl");
    }

    public String getDisqusIdentifier() {
        return text("disqusIdentifier");
    }

    /**
     * @return the address comments are posted to
     */
    public String getCommentsPostUrl() {
        return Settings.readString(mNode.path("comments").get("postUrl"), null);
    }

    public int getNbComments() {
        return mNode.path("nbComments").asInt(0);
    }

    /**
     * @return true for an article that subscribers see whole
     */
    public boolean isAvailableForSubscription() {
        return Settings.readBoolean(mNode.get("availableForSubscription"), false);
    }
}
