/*
 * Extends a GBVariant that the superclass parses from the same JSON, adding a sales count, a title
 * and thumbnails. A missing count gives 0 and a missing title an empty string.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data;

import com.obvizo.v2.core.data.commerce.models.GBThumbnails;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import org.json.JSONObject;

public class StatsProductVariant extends GBVariant {
    public int count;
    public String title;
    public GBThumbnails thumbnails;


    public StatsProductVariant(JSONObject jsonObject) {
        super(jsonObject);


            // The object is read directly here, so a null jsonObject throws here unless the
            // superclass constructor has already failed on it.
            count = jsonObject.optInt("count");
            title = jsonObject.optString("title");
            thumbnails = new GBThumbnails(jsonObject.optJSONObject("thumbnail"));

    }
}
