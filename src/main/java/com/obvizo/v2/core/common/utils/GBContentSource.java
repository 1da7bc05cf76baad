package com.obvizo.v2.core.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import com.obvizo.v2.data.Settings;

/**
 * Content source of a section, read from the section's "contentSource" settings node.
 */
public class GBContentSource {

    private final String mRequestString;

    /**
     * @param contentSourceNode the "contentSource" node; null gives an empty request string
     */
    public GBContentSource(JsonNode contentSourceNode) {
        mRequestString = Settings.getString(contentSourceNode, "requestString", "");
    }

    /**
     * @return the request the section's content is fetched with, "" if none
     */
    public String getRequestString() {
        return mRequestString;
    }
}
