package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A sound or podcast episode of a sound section.
 */
public class GBSound extends GBItem {

    public GBSound(JsonNode node) {
        super(node);
    }

    /**
     * @return the address of the audio the player plays
     */
    public String getSoundUrl() {
        return pictureUrl("sound");
    }

    public int getNbcomments() {
        return mNode.path("nbComments").asInt(0);
    }

    /**
     * @return the address where the sound is bought, null if it isn't sold
     */
    public String getPurchaseUrl() {
        return Settings.readString(mNode.get("purchaseUrl"), null);
    }
}
