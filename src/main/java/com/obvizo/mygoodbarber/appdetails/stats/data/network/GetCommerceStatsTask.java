/*
 * Builds the commerce stats URL for one webzine and date range, loads any cached copy of that
 * URL's answer, then calls the server with the webzine's key and secret headers. A 2XX body that
 * parses as JSON is written to the cache and becomes the model that replaces the cached one. The
 * chosen model goes to the callback on the UI thread in onPostExecute. There, success means only
 * that some model was found, whether cached or fresh.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data.network;

import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsChartParams;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsCommerceModel;
import com.obvizo.mygoodbarber.common.utils.CacheUtils;
import com.obvizo.mygoodbarber.common.utils.WebCacheManager;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads commerce stats for one webzine over the start and end dates of the given params. A cached
 * copy is read first and then replaced by the server answer when that answer is a success and
 * parses, so a failed request can still return the last stored result.
 */
public class GetCommerceStatsTask  extends AsyncTask<Void, StatsCommerceModel, StatsCommerceModel> {
    private static final String TAG = GetCommerceStatsTask.class.getSimpleName();

    /**
     * Receives the result once in onPostExecute; when it is null, nothing is reported.
     */
    private GetCommerceStatsTask.OnCommerceStatsCallback mListener;
    private StatsChartParams statsChartParams;

    public interface OnCommerceStatsCallback {
        void onResponse(StatsCommerceModel statsCommerceModel, boolean success);
    }

    public GetCommerceStatsTask(GetCommerceStatsTask.OnCommerceStatsCallback onGetConfCallback, StatsChartParams statsChartParams) {
        mListener = onGetConfCallback;
        this.statsChartParams = statsChartParams;
    }

    @Override
    protected StatsCommerceModel doInBackground(Void... params) {
        StatsCommerceModel stats = null;
        StatsCommerceModel serverStats = null;

        StringBuilder url = new StringBuilder();
        url.append(GBApplication.getAppContext().getString(R.string.stats_commerce_api_url))
                .append("/commerceapi/v1")
                .append("/stats/[WEBZINE]/stats/");

        GBLog.d("requete", statsChartParams.getWebzine().toString());
        // Swaps the bracketed placeholder, brackets included, for the webzine id, so
        // .../stats/[WEBZINE]/stats/ becomes .../stats/42/stats/. It uses the first '[' and first
        // ']' of the whole string, so the base URL resource must contain neither.
        url.replace(url.indexOf("["), url.indexOf("]") + 1, statsChartParams.getWebzine().getWebzineId());
        SimpleDateFormat sdf;
        // Locale.US keeps ASCII digits and the yyyy-MM-dd shape whatever the device language.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        url.append("?start=").append(sdf.format(new Date(statsChartParams.getStartDate().getTimeInMillis())));
        url.append("&end=").append(sdf.format(new Date(statsChartParams.getEndDate().getTimeInMillis())));

        // The full URL, dates included, is also the cache key, so each webzine and range has its
        // own cached answer.
        String requestUrl = url.toString();
        
        Map<String,String> headers = new ArrayMap<>();
        headers.put("API-KEY",statsChartParams.getWebzine().getApiKey());
        headers.put("API-SECRET",statsChartParams.getWebzine().getApiSecret());
        // A missing or unreadable cache entry only leaves stats null, and the network request
        // still runs.
        try {
            stats = getDataFromCache(requestUrl);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpResult res = GBNetworkManager.instance().get(requestUrl, null, headers, -1);
        try {
            //Server start response
            String response = IOUtils.toString(res.getDownloadStream());
            GBLog.d(TAG, "Received body: " + response);
            //Read json from  response; an error status means a failed request, whatever its body
            if (res.is2XX() && response != null && Utils.isStringValid(response)) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(response);
                // Saving comes after the JSON parse, so a body that is not JSON is never cached.
                // It comes before building the model, so if the model constructor throws, the new
                // body is cached while the older cached model is returned.
                saveDataOnCache(requestUrl, response);
                serverStats = new StatsCommerceModel(jsonObject);
            }
            if (serverStats != null) {
                stats = serverStats;
            }

        } catch (Exception e) {
            // Any failure in this block, such as an unreadable stream, is logged and leaves stats
            // as the cached model or null.
            GBLog.e(TAG, e.getMessage(), e);
        }

        return stats;
    }

    @Override
    protected void onPostExecute(StatsCommerceModel statsWeb) {
        // Alert the caller that the stats are loaded
        if (mListener != null) {
            // A cached model counts as success even when the request failed, so this flag does not
            // tell fresh data from stored data.
            mListener.onResponse(statsWeb, statsWeb != null);
        }
    }

    /**
     * Returns null when no entry exists for the URL; read and JSON errors are thrown to
     * doInBackground, which prints them and goes on.
     */
    private StatsCommerceModel getDataFromCache(String url) throws IOException, JSONException {
        WebCacheManager cacheManager = WebCacheManager.getInstance(GBApplication.getAppContext());

        if (cacheManager.exists(url)){
            File file;

            file = cacheManager.getFile(url);
            //initialize stream
            InputStream inputStream;

            //input stream to read file
            inputStream = new FileInputStream(file);
            //Read lines until there is nothing more to read
            InputStreamReader reader = new InputStreamReader(inputStream);

            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, and the JSON text stays parseable because raw newlines
            // can only be whitespace between tokens.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            //close connections
            inputStream.close();

            String text = sb.toString();
            JSONObject jsonObject;
            jsonObject = new JSONObject(text);

            return new StatsCommerceModel(jsonObject);
        }
        return null;

    }
    /**
     * Stores the raw response body keyed by the request URL.
     */
    private void saveDataOnCache(String url, String content){
        CacheUtils.cacheJsAsset(url, content);
    }
}
