/*
 * Fetches the messages of one support thread in ascending order on a background thread and hands
 * them to the calling screen. setWebzine must be called before execute, because doInBackground
 * reads the API key, secret and base URL from the webzine. The background step builds a signed GET
 * URL, parses the JSON reply and writes the parsed list to a cache file for that thread.
 * onPostExecute then passes a non-null result to SupportListMessagesActivity and hides the
 * progress circle in every case.
 */
package com.obvizo.mygoodbarber.appdetails.support.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportListMessagesActivity;
import com.obvizo.mygoodbarber.common.data.model.SupportMessagesList;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.SupportMessagesJsonParser;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class GetSupportMessagesTask extends AsyncTask<SupportThread, Void, SupportMessagesList> {
    private static final String TAG = GetSupportMessagesTask.class.getSimpleName();

    /**
     * Used on the background thread for string resources and the cache directory, and on the UI
     * thread as the receiver of the result.
     */
    private Activity caller;
    private Webzine webzine;

    public GetSupportMessagesTask(Activity caller) {
        this.caller = caller;
    }


    @Override
    protected SupportMessagesList doInBackground(SupportThread... supportThreads) {
        // Only the first argument is read; any further threads passed to execute are ignored.
        SupportThread st = supportThreads[0];
        // An id that fails Utils.isStringValid or is the literal text "null" is rejected before
        // any request is made, so nothing is fetched or cached for it.
        if(st == null || !Utils.isStringValid(st.getIdThread()) || st.getIdThread().contentEquals("null")){
            GBLog.e(TAG,"impossible to get message: something is wrong with the SupportThread id");
            return null;
        }
        // The signature is the MD5 of the secret, the key and the method name, joined in that
        // order with no separator.
        String md5 = HashUtils.md5(webzine.getApiSecret() + webzine.getApiKey() + caller.getString(R.string.api_get_messages));
        // Legacy webzines are called on their own domain under /api/; all others use the shared
        // base URL resource.
        String baseUrl = webzine.isLegacyVersion() ? webzine.getDomaine() + "/api/" : caller.getString(R.string.api_base_url);
        String getMessageUrl = baseUrl
                + "?api_key=" + webzine.getApiKey()
                +"&api_sig=" + md5
                + "&method=" + caller.getString(R.string.api_get_messages)
                +"&thread_status=client-readed"
                +"&format=json"
                +"&id_thread=" + st.getIdThread()
                +"&order_type=asc";
        // The signature is not written to the log
        GBLog.d(getClass().getName(), "calling url:" + getMessageUrl.replace("&api_sig=" + md5, "&api_sig=***"));
        SupportMessagesList messages = null;
        try {
            HttpResult response = GBNetworkManager.instance().get(getMessageUrl, null);
            // With no download stream the task returns null, and onPostExecute only hides the
            // progress circle.
            if(response.getDownloadStream() == null) return null;
            String jsonThreadMessages = IOUtils.toString(response.getDownloadStream());
            if (Utils.isStringValid(jsonThreadMessages)) {
                SupportMessagesJsonParser parser = new SupportMessagesJsonParser();
                messages = parser.parse(jsonThreadMessages);
            }
            // Only a parsed list is cached, as <idThread>_messages.json in the cache directory. If
            // writing fails, the IOException is logged and the parsed list is still returned.
            if (messages != null) {
                // Persist result to cache
                JsonParserFactory.getObjectMapper().writeValue(
                        new FileWriter(caller.getCacheDir() + "/" + st.getIdThread() + "_messages.json"), messages);
            }
        } catch (IOException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return messages;
    }

    @Override
    protected void onPostExecute(SupportMessagesList result) {
        // The result reaches the caller only when it is a SupportListMessagesActivity; the
        // progress circle is hidden even when the fetch failed.
        if(result != null && caller instanceof SupportListMessagesActivity)
            ((SupportListMessagesActivity)caller).setMessages(result);
        UiUtils.hideProgressCircle(caller);
    }

    public void setWebzine(Webzine webzine) {
        this.webzine = webzine;
    }
}
