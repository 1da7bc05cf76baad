package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * Picture in the settings: {"url": address of the image}.
 */
public class GBSettingsImage {

    private final String mUrl;

    public GBSettingsImage(JsonNode node) {
        mUrl = Settings.readString(Settings.getNode(node, "url"), "");
    }

    /**
     * @return the image's address, "" if none
     */
    public String getUrl() {
        return mUrl;
    }
}
