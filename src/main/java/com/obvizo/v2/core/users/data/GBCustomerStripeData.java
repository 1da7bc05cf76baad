package com.obvizo.v2.core.users.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards a customer saved with the card payment service, and the default one: {@code
 * {"default_source": "…", "sources": [...]}}.
 */
public class GBCustomerStripeData {

    private List<GBCustomerSource> sources = new ArrayList<>();
    private String defaultSource;

    public GBCustomerStripeData(JSONObject json) {
        defaultSource = json.isNull("default_source") ? null : json.optString("default_source", null);
        JSONArray array = json.optJSONArray("sources");
        for (int i = 0; array != null && i < array.length(); i++) {
            sources.add(new GBCustomerSource(array.optJSONObject(i)));
        }
    }

    public List<GBCustomerSource> getSources() {
        return sources;
    }

    public void setSources(List<GBCustomerSource> sources) {
        this.sources = sources;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }

    /**
     * @return the saved card of the default source's id, null if none
     */
    public GBCustomerSource getDefaultCustomerSource() {
        for (GBCustomerSource source : sources) {
            if (source.getId().equals(defaultSource)) {
                return source;
            }
        }
        return null;
    }
}
