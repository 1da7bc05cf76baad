package com.obvizo.mygoodbarber.appdetails.push.send.data.network;

import android.os.AsyncTask;

import com.obvizo.mygoodbarber.common.data.model.UserListFilters;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the ids of every user matching the filters, by asking the user list for a single page
 * of count users. A failed request reports null.
 * Its params are unused; they are Objects because the view model executes it through a raw
 * AsyncTask (execute() then passes an Object[]).
 */
public class GetAllUserIdsListTask extends AsyncTask<Object, Void, List<Integer>> {

    private static final String TAG = GetAllUserIdsListTask.class.getSimpleName();

    private Webzine webzine;
    private UserListFilters filters;
    private Integer count;
    private OnGetAllUsersIdListener listener;

    public GetAllUserIdsListTask(Webzine webzine, UserListFilters filters, Integer count, OnGetAllUsersIdListener listener) {
        this.webzine = webzine;
        this.filters = GetUserListTask.copyFilters(filters);
        this.count = count;
        this.listener = listener;
    }

    @Override
    protected List<Integer> doInBackground(Object... params) {
        JSONObject response = GetUserListTask.requestUsers(webzine, filters, 1, count);
        if (response == null) {
            return null;
        }
        try {
            List<Integer> ids = new ArrayList<>();
            JSONArray users = response.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                ids.add(users.getJSONObject(i).getInt("id"));
            }
            return ids;
        } catch (JSONException e) {
            GBLog.e(TAG, "could not read the user ids", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Integer> ids) {
        if (listener != null) {
            listener.getAllUsersForFilterTaskFinished(ids);
            listener = null;
        }
    }

    public interface OnGetAllUsersIdListener {
        void getAllUsersForFilterTaskFinished(List<Integer> ids);
    }
}
