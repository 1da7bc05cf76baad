/*
 * Fetches an app's settings on the AsyncTask background thread and delivers them once on the main
 * thread. doInBackground builds the settings url from the webzine's own domain and sends the
 * webzine's API-KEY and API-SECRET headers. It parses the body with the shared Jackson mapper, and
 * onPostExecute passes the tree, or null, to the listener.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Loads the settings JSON of an app (root object holding "gbsettings") from its own domain and
 * hands it to the listener on the main thread; null when the request or the parsing failed.
 */
public class GetAppSettingsTask extends AsyncTask<Void, Void, JsonNode> {

    private static final String TAG = GetAppSettingsTask.class.getSimpleName();

    private OnGetAppSettingsListener listener;
    private Webzine webzine;

    public GetAppSettingsTask(OnGetAppSettingsListener listener, Webzine webzine) {
        this.listener = listener;
        this.webzine = webzine;
    }

    @Override
    protected JsonNode doInBackground(Void... params) {
        // The domain string is concatenated as is, so the path starts right after whatever the
        // domain ends with. The webzine id is added through Uri.Builder, which encodes it as a
        // query parameter.
        String url = Uri.parse(webzine.getDomaine() + "/apiv3/settings/").buildUpon()
                .appendQueryParameter("webzine_id", webzine.getWebzineId())
                .build()
                .toString();
        GBLog.d(getClass().getName(), "calling url:" + url);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("API-KEY", webzine.getApiKey());
        headers.put("API-SECRET", webzine.getApiSecret());

        HttpResult httpResult = GBNetworkManager.instance().get(url, null, headers, -1);
        // Any non-2XX status ends the task with null before the body is opened.
        if (!httpResult.is2XX()) {
            return null;
        }
        InputStream in = httpResult.getDownloadStream();
        if (in == null) {
            return null;
        }
        try {
            JsonNode root = JsonParserFactory.getObjectMapper().readTree(in);
            // A body that parses to an array or a scalar also counts as a failure, so the listener
            // only ever receives an object node or null.
            return root != null && root.isObject() ? root : null;
        } catch (IOException e) {
            GBLog.e(TAG, "could not read the app settings", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonNode result) {
        // The listener is cleared after its one call, so the task keeps no reference to it once it
        // has reported.
        if (listener != null) {
            listener.getAppSettingsTaskFinish(result);
            listener = null;
        }
    }

    public interface OnGetAppSettingsListener {
        void getAppSettingsTaskFinish(JsonNode appSettings);
    }
}
