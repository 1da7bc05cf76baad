/*
 * Loads one page of the app's push users for the selection and search screens. The constructor
 * snapshots the filters with copyFilters. doInBackground sends the snapshot's page to requestUsers
 * and turns the reply into PushUser objects plus the has_more and total values. onPostExecute
 * picks the search or the list callback from isSearch. GetAllUserIdsListTask also uses
 * requestUsers and copyFilters, passing a page size where this task leaves it to the server.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.collection.ArrayMap;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.PushUser;
import com.obvizo.mygoodbarber.common.data.model.UserListFilters;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.GBApplication;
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
import java.util.Map;

/**
 * Loads one page of the app's push users for the given filters (customers, prospects, search
 * text, page). A search reports through getUserSearchListTaskFinish, a list load through
 * getUserListTaskFinish; a failed request reports a null list.
 * Its params are unused; they are Objects because the view model executes it through a raw
 * AsyncTask (execute() then passes an Object[]).
 */
public class GetUserListTask extends AsyncTask<Object, Void, GetUserListTask.UserListResult> {

    private static final String TAG = GetUserListTask.class.getSimpleName();

    private Webzine webzine;
    private UserListFilters filters;
    private OnGetUserListListener listener;
    /**
     * Only chooses which listener callback fires; the request is the same either way.
     */
    private boolean isSearch;

    public GetUserListTask(Webzine webzine, UserListFilters filters, OnGetUserListListener listener, boolean isSearch) {
        this.webzine = webzine;
        this.filters = copyFilters(filters);
        this.listener = listener;
        this.isSearch = isSearch;
    }

    @Override
    protected UserListResult doInBackground(Object... params) {
        // A missing page means page 1. SelectUsersViewModel compares the page with 1 to decide
        // between replacing and appending its list.
        int page = filters.getPage() != null ? filters.getPage() : 1;
        // A null count leaves the page size to the server.
        JSONObject response = requestUsers(webzine, filters, page, null);
        if (response == null) {
            return null;
        }
        try {
            UserListResult result = new UserListResult();
            JSONArray users = response.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                result.users.add(new PushUser(users.getJSONObject(i)));
            }
            // A missing "has_more" reads as no further page. A missing "total" falls back to this
            // page's size, so a reply of 20 users without "total" reports 20.
            result.hasMore = response.optBoolean("has_more", false);
            result.total = response.optInt("total", result.users.size());
            return result;
        } catch (JSONException e) {
            GBLog.e(TAG, "could not read the user list", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserListResult result) {
        // If the listener was already cleared, nothing is reported.
        if (listener == null) {
            return;
        }
        List<PushUser> users = result != null ? result.users : null;
        // On failure the list callback gets null users, hasMore false and total 0.
        // SelectUsersViewModel only clears its loading flag in that case.
        boolean hasMore = result != null && result.hasMore;
        if (isSearch) {
            listener.getUserSearchListTaskFinish(users, hasMore);
        } else {
            listener.getUserListTaskFinish(users, hasMore, result != null ? result.total : 0);
        }
        // Each task reports once.
        listener = null;
    }

    /**
     * GETs &lt;push_api_url&gt;users/ for the filters and page, with count as page size when not
     * null. Returns the JSON body, or null when the call or the parsing failed.
     */
    static JSONObject requestUsers(Webzine webzine, UserListFilters filters, int page, Integer count) {
        // Both is_customer and is_prospect are always sent as "true" or "false". The picker's
        // first filter position sets both to false.
        Uri.Builder uri = Uri.parse(GBApplication.getAppResources().getString(R.string.push_api_url) + "users/")
                .buildUpon()
                .appendQueryParameter("webzine_id", webzine.getWebzineId())
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("is_customer", String.valueOf(filters.isCustomer()))
                .appendQueryParameter("is_prospect", String.valueOf(filters.isProspect()));
        // A null or empty search adds no parameter.
        if (filters.getSearch() != null && filters.getSearch().length() > 0) {
            uri.appendQueryParameter("search", filters.getSearch());
        }
        // Only GetAllUserIdsListTask passes a count, to get every matching user in a single page.
        if (count != null) {
            uri.appendQueryParameter("count", String.valueOf(count));
        }
        String url = uri.build().toString();
        GBLog.d(GetUserListTask.class.getName(), "calling url:" + url);

        Map<String, String> headers = new ArrayMap<>();
        headers.put("API-KEY", webzine.getApiKey());
        headers.put("API-SECRET", webzine.getApiSecret());

        // Any non-2XX status returns null before the body is read.
        HttpResult httpResult = GBNetworkManager.instance().get(url, null, headers, -1);
        if (!httpResult.is2XX()) {
            return null;
        }
        InputStream in = httpResult.getDownloadStream();
        if (in == null) {
            return null;
        }
        try {
            // A body that is not a JSON object throws JSONException here and yields null.
            return new JSONObject(IOUtils.toString(in));
        } catch (IOException | JSONException e) {
            GBLog.e(TAG, "could not read " + url, e);
            return null;
        }
    }

    /**
     * The callers change their filters in place, so a task works on a copy taken when it is
     * created.
     */
    static UserListFilters copyFilters(UserListFilters filters) {
        // The copy is built field by field, so any new field of UserListFilters has to be copied
        // here too, or tasks will not send it. A null page is left unset, and the copy keeps its
        // own default.
        UserListFilters copy = new UserListFilters();
        copy.setCustomer(filters.isCustomer());
        copy.setProspect(filters.isProspect());
        copy.setSearch(filters.getSearch());
        if (filters.getPage() != null) {
            copy.setPage(filters.getPage());
        }
        return copy;
    }

    static class UserListResult {
        /**
         * Created up front so that a page with no users gives an empty list. Null is kept for a
         * failed request.
         */
        final List<PushUser> users = new ArrayList<>();
        boolean hasMore;
        int total;
    }

    public interface OnGetUserListListener {
        void getUserListTaskFinish(List<PushUser> users, boolean hasNext, int allUsersCount);

        /**
         * Search results carry no total, only whether more pages follow.
         */
        void getUserSearchListTaskFinish(List<PushUser> users, boolean hasMore);
    }
}
