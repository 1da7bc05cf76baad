package com.obvizo.v2.commerce.core.users.data;

import android.net.Uri;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Blocking requests to the shop's commerce API, signed with the app's keys (headers API-KEY and
 * API-SECRET, and the logged-in shop user's token if any) and carrying the campaign (UTM) parameters in their query. A request that gets no
 * answer is tried again, up to {@code retries} times.
 */
public class AuthJWTRequests {

    /**
     * GET, the parameters in the query.
     *
     * @param utmParams campaign parameters added to the query, or null
     * @param timeout   connect and read timeout in ms; <= 0 for the default
     */
    public static HttpResult get(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                uri.appendQueryParameter(key, params.optString(key));
            }
        }
        return request("GET", uri.build().toString(), null, utmParams, timeout, retries);
    }

    /**
     * PUT of the parameters as a JSON body.
     */
    public static HttpResult put(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        return request("PUT", url, params, utmParams, timeout, retries);
    }

    /**
     * DELETE, with the parameters as a JSON body if any.
     */
    public static HttpResult delete(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        return request("DELETE", url, params, utmParams, timeout, retries);
    }

    /* ---- Checkout ---- */

    /**
     * POST of the parameters as a JSON body.
     */
    public static HttpResult post(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        return request("POST", url, params, utmParams, timeout, retries);
    }

    /**
     * POST of the parameters as a JSON body, tried once.
     */
    public static HttpResult post(String url, JSONObject params, Map<String, String> utmParams, int timeout) {
        return request("POST", url, params, utmParams, timeout, 1);
    }

    /**
     * PATCH of the parameters as a JSON body.
     */
    public static HttpResult patch(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        return request("PATCH", url, params, utmParams, timeout, retries);
    }

    private static HttpResult request(String method, String url, JSONObject body, Map<String, String> utmParams, int timeout, int retries) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (utmParams != null) {
            for (Map.Entry<String, String> param : utmParams.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    uri.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("API-KEY", GBApplication.getApiKey());
        headers.put("API-SECRET", GBApplication.getApiSecretKey());
        String userToken = com.obvizo.v2.core.users.data.GBAppUser.instance().getToken();
        if (userToken != null) {
            headers.put("Authorization", "Bearer " + userToken);
        }
        HttpResult result;
        int tries = 0;
        do {
            result = GBNetworkManager.instance().request(method, uri.build().toString(), body != null ? body.toString() : null, headers, timeout);
            tries++;
        } while (result.getHttpCode() < 0 && tries < Math.max(1, retries));
        return result;
    }
}
