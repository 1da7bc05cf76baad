package com.obvizo.v2.core.common.banner_message;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Error answered by an API: {@code {"error_code": 2019, "language_var": "GBCOMMERCE_ERROR_2019",
 * "error_ids": ["42010301"]}}. Codes from 1000 are the API's own, with a text of the app's
 * language; lower ones are HTTP statuses (-1 when no answer came).
 */
public class ErrorAPIResponse {

    public int errorCode;
    /* Key of the error's text in the app's language, null if none */
    public String errorLanguageVar;
    /* Ids of what the error is about (e.g. the variants out of stock) */
    public List<String> errorIds = new ArrayList<>();

    /**
     * @param httpCode taken as the code when the body has none
     * @param body     the error's JSON, or null
     */
    public ErrorAPIResponse(int httpCode, JSONObject body) {
        errorCode = body != null ? body.optInt("error_code", httpCode) : httpCode;
        errorLanguageVar = body != null && !body.isNull("language_var") ? body.optString("language_var", null) : null;
        JSONArray ids = body != null ? body.optJSONArray("error_ids") : null;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            errorIds.add(ids.optString(i));
        }
    }

    /**
     * @return the error's text in the app's language, else the generic shop error with its code
     */
    public String getLanguageString() {
        String text = Utils.isStringValid(errorLanguageVar) ? Languages.getLanguageString(errorLanguageVar, null) : null;
        return Utils.isStringValid(text) ? text : Languages.getShopErrorGeneric(String.valueOf(errorCode));
    }
}
