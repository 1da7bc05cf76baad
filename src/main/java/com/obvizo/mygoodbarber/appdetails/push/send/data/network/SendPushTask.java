/*
 * Builds a GET request to the push API's commerce/create endpoint from one message, its schedule,
 * an optional section, recipient ids and a link, sends it on a background thread, and reports
 * success to a listener on the main thread. The constructor captures every input. doInBackground
 * assembles the query, with getTime converting the schedule, and adds API-KEY and API-SECRET
 * headers taken from the Webzine. A 2xx answer becomes "ok" and anything else becomes "error",
 * which onPostExecute maps to a boolean for the listener.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.utils.DateUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SendPushTask extends AsyncTask<Object, Void, String> {

    /**
     * Cleared after the first callback, so the listener hears at most once per task.
     */
    private OnSendPushDoneListener listener;

    private Webzine webzine;
    private LoginInfo loginInfo;
    private String message;
    private Calendar schedule;
    private List<Integer> selectedUsersIdList;
    private String actionLink;
    private String sectionId;

    public SendPushTask(OnSendPushDoneListener listener, String message, Webzine webzine, LoginInfo loginInfo
            , Calendar schedule, List<Integer> selectedUsersIdList, String actionLink, String sectionId) {
        this.listener = listener;
        this.webzine = webzine;
        this.loginInfo = loginInfo;
        this.message = message;
        this.schedule = schedule;
        this.selectedUsersIdList = selectedUsersIdList;
        this.actionLink = actionLink;
        this.sectionId = sectionId;
    }

    @Override
    protected String doInBackground(Object... params) {
        // The resource value must end with a slash, because the path is joined by plain string
        // concatenation.
        String urlBase = GBApplication.getAppContext().getString(R.string.push_api_url);
        urlBase += "commerce/create/";
        Uri.Builder uri = Uri.parse(urlBase).buildUpon()
                .appendQueryParameter("webzine_id", webzine.getWebzineId());
        uri.appendQueryParameter("message", message);
        uri.appendQueryParameter("rootzine", webzine.getDomaine());
        uri.appendQueryParameter("will_be_sent_at", getTime());
        uri.appendQueryParameter("scheduled_by", String.valueOf(loginInfo.getUserId()));
        // sectionId must be non-null; an empty string leaves section_id out of the query entirely.
        if (!sectionId.equals(""))
            uri.appendQueryParameter("section_id", sectionId);
        // Joins ids with commas: [12, 7] builds "12,7," and the trailing comma is cut to give
        // "12,7". An empty or null list sends customer_ids as an empty string.
        StringBuilder selectedCustomersId = new StringBuilder();
        String customerIds;
        if (selectedUsersIdList != null) {
            for (Integer selectedId : selectedUsersIdList) {
                selectedCustomersId.append(selectedId.intValue());
                selectedCustomersId.append(",");
            }
            // delete last comma
            customerIds = selectedCustomersId.length() > 0
                    ? selectedCustomersId.substring(0, selectedCustomersId.length()-1) : "";
        } else {
            customerIds = "";
        }
        uri.appendQueryParameter("customer_ids", customerIds);
        // A null link is sent as an empty value rather than omitted, unlike section_id.
        uri.appendQueryParameter("link", actionLink != null  ? actionLink : "");

        String url = uri.build().toString();
        GBLog.d(getClass().getName(), "calling url" + url);

        // Get headers
        Map<String, String> headers = new ArrayMap<>();
        headers.put("API-KEY", webzine.getApiKey());
        headers.put("API-SECRET", webzine.getApiSecret());

        // Make the network request
        if (GBNetworkManager.instance().get(url, null, headers, -1).is2XX())
            return "ok";
        else
            return "error";
    }

    /**
     * Formats the schedule in the device time zone as yyyy-MM-dd'T'HH:mm and passes that text to
     * DateUtils.toUTC. It stores the returned Calendar back into schedule and formats it again in
     * the device zone. Because the field is replaced, each call starts from the previous call's
     * result.
     */
    public String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        schedule = DateUtils.toUTC(sdf.format(schedule.getTime()));

        SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        sdfLocal.setTimeZone(TimeZone.getDefault());

        return sdfLocal.format(schedule.getTime());
    }

    @Override
    protected void onPostExecute(String result) {
        // Only the exact string "ok" reports true.
        if (result != null && listener != null) {
            listener.sendNotificationTaskFinish(result.equals("ok"));
            listener = null;
        }
    }

    public interface OnSendPushDoneListener {
        void sendNotificationTaskFinish(boolean isDone);
    }

}
