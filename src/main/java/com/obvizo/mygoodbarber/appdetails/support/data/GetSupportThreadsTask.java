/*
 * Loads the logged-in user's support threads for one webzine, newest first, on a background thread
 * and passes them to a SetThreadsListener. doInBackground can wait one second first, then builds a
 * signed GET URL from the webzine and LoginInfo and parses the JSON. It removes threads whose
 * status is "deleted" and caches the filtered list under the webzine identifier. onPostExecute
 * forwards the list only when its stat is "ok", otherwise logs the error, and hides the progress
 * circle either way.
 */
package com.obvizo.mygoodbarber.appdetails.support.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.listeners.SetThreadsListener;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.SupportThreadList;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.SupportThreadJsonParser;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.JsonParserFactory;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class GetSupportThreadsTask extends AsyncTask<Webzine, Void, SupportThreadList> {
    private static final String TAG = GetSupportThreadsTask.class.getSimpleName();

    private LoginInfo loginInfo;
    private Activity context;
    /**
     * When true, doInBackground sleeps for one second before sending the request.
     */
    private boolean waitSomeTime;
    private SetThreadsListener listener;

    public GetSupportThreadsTask(Activity context, LoginInfo loginInfo, boolean waitSomeTime, SetThreadsListener listener){
        this.context = context;
        this.loginInfo = loginInfo;
        this.waitSomeTime = waitSomeTime;
        this.listener = listener;
    }

    @Override
    protected SupportThreadList doInBackground(Webzine... webzines) {
        if (waitSomeTime)
        {
            try
            {
                // An interrupt only ends the wait early; the request still goes out.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
        }
        // Only the first webzine passed to execute is used.
        Webzine webzine = webzines[0];
        GBLog.d("GetSupportThreadsTask, webzine", webzine.toString());
        // Signed the same way as the other support calls: the MD5 of the secret, the key and the
        // method name, concatenated.
        String md5 = HashUtils.md5(webzine.getApiSecret() + webzine.getApiKey() + context.getString(R.string.api_get_threads));
        String baseUrl = webzine.isLegacyVersion() ? webzine.getDomaine() + "/api/" : GBApplication.getAppContext().getString(R.string.api_base_url);
        String getThreadUrl = baseUrl
                + "?api_key=" + webzine.getApiKey()
                +"&api_sig=" + md5
                + "&method=" + GBApplication.getAppContext().getString(R.string.api_get_threads)
                + "&format=json"
                + "&id_user=" + loginInfo.getUserId()
                + "&id_webzine=" + webzine.getWebzineId()
                + "&order_type=desc";
        // The signature is not written to the log
        GBLog.d(getClass().getName(), "calling url:" + getThreadUrl.replace("&api_sig=" + md5, "&api_sig=***"));
        SupportThreadList threadsResult = null;
        try {
            HttpResult response = GBNetworkManager.instance().get(getThreadUrl, null);
            // A missing body returns null, so onPostExecute neither notifies the listener nor logs
            // an error.
            if(response.getDownloadStream() == null) return null;
            String jsonThreadList = IOUtils.toString(response.getDownloadStream());

            SupportThreadJsonParser parser = new SupportThreadJsonParser();
            threadsResult = parser.parse(jsonThreadList);
            if(threadsResult != null) {
                // Filtering runs before caching, so the cached file holds only the threads that
                // survived the status check.
                cleanThreadList(threadsResult);
                // Persist result to cache
                JsonParserFactory.getObjectMapper().writeValue(
                        new FileWriter(GBApplication.getAppContext().getCacheDir() + "/" + webzine.getIdentifiant() + "_threads.json"),
                        threadsResult);
            }
        } catch (IOException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return threadsResult;
    }

    @Override
    protected void onPostExecute(SupportThreadList result) {
        if(result != null) {
            // A reply whose stat is anything other than "ok" is logged through getErr and is not
            // passed to the listener.
            if(result.getStat().equals("ok"))
                listener.setThreads(result);
            else
                GBLog.d(getClass().getName(), result.getErr().toString());
        }
        UiUtils.hideProgressCircle(context);
    }

    /**
     * Rebuilds the list from getArray, keeping each thread whose status is not "deleted", and
     * stores the result with setItems. For example, the statuses open, deleted and closed leave
     * two threads. Nothing changes when getArray is null.
     */
    private void cleanThreadList(SupportThreadList threadsResult){
        if(threadsResult.getArray()!= null){
            // Arrays.asList gives a fixed-size view of the array, so the kept threads are
            // collected into a new list instead.
            List<SupportThread> threads = Arrays.asList(threadsResult.getArray());
            List<SupportThread> cleaned = new ArrayList<SupportThread>();
            for(SupportThread thread: threads){
                if(!thread.getStatus().equals("deleted"))
                    cleaned.add(thread);
            }
            threadsResult.setItems(cleaned);
        }
    }
}
