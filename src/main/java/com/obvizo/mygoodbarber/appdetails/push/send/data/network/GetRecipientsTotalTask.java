package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.PushCount;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.PushCountJsonParser;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Asks how many users of the app can receive a push ({"result": n}). The listener is told only
 * when the count was read, so a failed request leaves the previous count.
 * Its params are unused; they are Objects because the view model executes it through a raw
 * AsyncTask (execute() then passes an Object[]).
 */
public class GetRecipientsTotalTask extends AsyncTask<Object, Void, Integer> {

    private static final String TAG = GetRecipientsTotalTask.class.getSimpleName();

    private OnGetRecipientsResponseListener listener;
    private Webzine webzine;

    public GetRecipientsTotalTask(OnGetRecipientsResponseListener listener, Webzine webzine) {
        this.listener = listener;
        this.webzine = webzine;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        String url = Uri.parse(GBApplication.getAppResources().getString(R.string.push_api_url) + "recipientsCount/")
                .buildUpon()
                .appendQueryParameter("webzine_id", webzine.getWebzineId())
                .build()
                .toString();
        GBLog.d(getClass().getName(), "calling url:" + url);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("API-KEY", webzine.getApiKey());
        headers.put("API-SECRET", webzine.getApiSecret());

        HttpResult httpResult = GBNetworkManager.instance().get(url, null, headers, -1);
        if (!httpResult.is2XX()) {
            return null;
        }
        InputStream in = httpResult.getDownloadStream();
        if (in == null) {
            return null;
        }
        try {
            PushCount count = new PushCountJsonParser().parse(in);
            return count != null ? count.getResult() : null;
        } catch (IOException e) {
            GBLog.e(TAG, "could not read the recipients count", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != null && listener != null) {
            listener.getRecipientsTaskFinish(result);
            listener = null;
        }
    }

    public interface OnGetRecipientsResponseListener {
        void getRecipientsTaskFinish(int recipientsCount);
    }
}
