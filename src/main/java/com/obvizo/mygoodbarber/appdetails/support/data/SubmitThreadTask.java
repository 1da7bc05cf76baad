/*
 * Posts a new support message, with an optional attachment, for the SupportWriteActivity that
 * started the task. onPreExecute shows the progress bar. doInBackground builds the signed form
 * fields and sends them either as a multipart upload with a larger timeout argument or as a plain
 * post, then parses the reply. onPostExecute clears the activity's sending flag and re-enables its
 * navbar buttons. It then asks the activity to reload the thread list when the reply has status
 * "created" and stat "ok", or to show a submit error otherwise.
 */
package com.obvizo.mygoodbarber.appdetails.support.data;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.activities.SupportWriteActivity;
import com.obvizo.mygoodbarber.common.data.model.SubmitThreadPost;
import com.obvizo.mygoodbarber.common.data.model.SubmitThreadReply;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.parsers.SubmitThreadReplyJsonParser;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBFileToUpload;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SubmitThreadTask extends AsyncTask<SubmitThreadPost, Void, SubmitThreadReply> {
    private static final String TAG = SubmitThreadTask.class.getSimpleName();
    private final SupportWriteActivity context;
    /**
     * The attachment's size in bytes, used as the divisor of the progress percentage; it stays 0
     * when there is no attachment.
     */
    private long totalSize;
    private Webzine webzine;
    /**
     * Looked up in doInBackground and then updated by the upload listener.
     */
    private ProgressBar bar;

    public SubmitThreadTask(SupportWriteActivity context, Webzine webzine) {
        this.context = context;
        this.webzine = webzine;
    }

    @Override
    protected void onPreExecute() {
        UiUtils.showProgressBar(context);
    }

    @Override
    protected SubmitThreadReply doInBackground(SubmitThreadPost... submitThreadPosts) {
        bar = (ProgressBar) context.findViewById(R.id.progress_bar);

        SubmitThreadPost stPost = submitThreadPosts[0];
        GBLog.d(getClass().getName(), stPost.toString());
        // Falls back to 1 when the webzine version cannot be parsed, which selects the legacy URL
        // on the webzine's own domain.
        int version = 1;
        try{
            version = Integer.valueOf(webzine.getVersion());
        } catch (Exception e){
            GBLog.e(TAG, e.getMessage(), e);
        }
        // Versions below 3 post to the webzine's domain. For example, "2" or an unparsable value
        // use <domaine>/api/, while "3" uses the shared base URL.
        String baseUrl = (version < 3) ? webzine.getDomaine()+"/api/" : context.getString(com.obvizo.mygbcommerce.R.string.api_base_url);
        Map<String, String> submitThreadPost = new HashMap<String, String>();
        submitThreadPost.put("api_key", webzine.getApiKey());
        // Same signature scheme as the read calls: the MD5 of the secret, the key and the method
        // name, concatenated.
        submitThreadPost.put("api_sig", HashUtils.md5(webzine.getApiSecret() + webzine.getApiKey() +
                context.getString(com.obvizo.mygbcommerce.R.string.api_submit_thread)));
        submitThreadPost.put("method", context.getString(com.obvizo.mygbcommerce.R.string.api_submit_thread));
        submitThreadPost.put("format", "json");
        submitThreadPost.put("id_thread", stPost.getIdThread());
        submitThreadPost.put("sujet", stPost.getSujet());
        submitThreadPost.put("message", stPost.getMessage());
        submitThreadPost.put("id_webzine", stPost.getIdWebzine());
        submitThreadPost.put("user_agent", "android");
        // Appending an empty string turns the user id into its text form.
        submitThreadPost.put("id_user", stPost.getIdUser()+"");

        GBFileToUpload fileToUpload = null;
        if (stPost.getAttachement() != null) {
            fileToUpload = new GBFileToUpload(stPost.getAttachement());
            // The listener reports the bytes sent so far; progress is that count over totalSize
            // times 100, so 512 of 2048 bytes gives 25.
            fileToUpload.setListener(new GBFileToUpload.GBProgressSubmitListener() {

                @Override
                public void transferred(long num) {
                    // An int cannot be passed to AsyncTask.publishProgress, whose arguments are
                    // Void, so this call resolves by widening to the private
                    // publishProgress(float) below.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });
            // Set after the listener is attached but before the upload starts, so each progress
            // callback divides by the attachment's size.
            totalSize = fileToUpload.getFileTotalSize();
        }
        HttpResult response = null;
        if(fileToUpload != null) {
            response = GBNetworkManager.instance().
                    postWithGBFileToUpload(baseUrl, submitThreadPost, null, 90000, "attachement", fileToUpload, false);
        }
        else
            response = GBNetworkManager.instance().
                    post(baseUrl, submitThreadPost, 30000);
        GBLog.d(getClass().getName(), "total size" + totalSize);
        // No body means the submit failed; returning null makes onPostExecute report an error.
        if(response.getDownloadStream() == null) return null;
        try {
            SubmitThreadReplyJsonParser parser = new SubmitThreadReplyJsonParser();
            return parser.parse(response.getDownloadStream());
        } catch (IOException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Logs the percentage and applies it to the progress bar, dropping any fraction.
     */
    private void publishProgress(float num) {
        GBLog.d(getClass().getName(), "progress: " + num);
        bar.setProgress((int) num);
    }

    @Override
    protected void onPostExecute(SubmitThreadReply result) {
        UiUtils.hideProgressBar(context);
        // The flag reset and button re-enabling run before the result check, so the screen becomes
        // usable again after both success and failure.
        context.setAlreadSending(false);
        context.findViewById(com.obvizo.mygbcommerce.R.id.navbar_button_right).setClickable(true);
        context.findViewById(com.obvizo.mygbcommerce.R.id.navbar_button_left).setClickable(true);
        if(result != null) {
            // Both fields must be present and match. A reply with stat "ok" but any other status
            // still counts as an error.
            if(result.getStatus() != null && result.getStat() != null
                    && result.getStatus().equals("created") && result.getStat().equals("ok"))
                context.callThreadList();
            else
                context.notifyErrorInSubmittingThread();
            GBLog.d(getClass().getName(), result.toString());
        } else {
            context.notifyErrorInSubmittingThread();
            GBLog.d(getClass().getName(), "SubmitThreadReply is null");
        }
    }
}
