/*
 * Fetches the products of one commerce section in the background and delivers them once on the
 * main thread. The caller supplies the full request url, and the task only adds an optional
 * collection_id parameter before sending a plain GET. Each element of the response's "items" array
 * becomes a PushProduct. Every failure gives null rather than an empty list, so the listener can
 * tell an empty collection from an error.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.obvizo.mygoodbarber.common.data.model.PushProduct;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the products of a commerce section: GETs the section's content request url with the
 * collection id, and reads the "items" array of {"product": {...}} objects. A section without a
 * request url, or a failed request, reports null.
 */
public class GetPushProductsTask extends AsyncTask<Void, Void, List<PushProduct>> {

    private static final String TAG = GetPushProductsTask.class.getSimpleName();

    private OnGetPushProductsListener listener;
    private String requestString;
    private String collectionId;

    public GetPushProductsTask(OnGetPushProductsListener listener, String requestString, String collectionId) {
        this.listener = listener;
        this.requestString = requestString;
        this.collectionId = collectionId;
    }

    @Override
    protected List<PushProduct> doInBackground(Void... params) {
        // A null or empty request string returns before any network call is made.
        if (requestString == null || requestString.length() == 0) {
            return null;
        }
        Uri.Builder uri = Uri.parse(requestString).buildUpon();
        // With no collection id the url is sent exactly as given.
        if (collectionId != null && collectionId.length() > 0) {
            uri.appendQueryParameter("collection_id", collectionId);
        }
        String url = uri.build().toString();
        GBLog.d(getClass().getName(), "calling url:" + url);

        // Unlike the settings and user requests, this call sends no API-KEY or API-SECRET headers,
        // only the url.
        HttpResult httpResult = GBNetworkManager.instance().get(url, null);
        if (!httpResult.is2XX()) {
            return null;
        }
        InputStream in = httpResult.getDownloadStream();
        if (in == null) {
            return null;
        }
        try {
            // The whole body is read into a string before parsing. A missing "items" key throws
            // JSONException, which ends the task with null.
            JSONArray items = new JSONObject(IOUtils.toString(in)).getJSONArray("items");
            List<PushProduct> products = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // An item that is not a JSON object throws and aborts the whole list instead of
                // being skipped.
                products.add(new PushProduct(items.getJSONObject(i)));
            }
            return products;
        } catch (IOException | JSONException e) {
            GBLog.e(TAG, "could not read the products of " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<PushProduct> products) {
        // Reports at most once, then drops the listener.
        if (listener != null) {
            listener.getPushProductsTaskFinished(products);
            listener = null;
        }
    }

    public interface OnGetPushProductsListener {
        void getPushProductsTaskFinished(List<PushProduct> productList);
    }
}
