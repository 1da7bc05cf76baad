/*
 * Sends logout requests for one user id or a set of ids on a background thread while a progress
 * circle is shown. onPreExecute shows the circle, doInBackground sends one request per id, and
 * onPostExecute hides the circle and calls the Callback. Ids left unsent after an IOException are
 * written to the "userId" string set in shared preferences, and a set run that finishes stores an
 * empty set there.
 */
package com.obvizo.mygoodbarber.listapps.logout.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.HashUtils;
import com.obvizo.mygoodbarber.common.utils.NetworkUtils;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UnregisterUserToken extends AsyncTask<Void, Void, Void>{

    public interface Callback{
        void onComplete();
    }

    private String mUserId;
    private Set<String> mIds;
    private Activity mActivity;
    private Callback mCaller;

    /**
     * Single-id mode leaves mIds null; doInBackground picks the mode by whether mUserId is
     * non-null.
     */
    public UnregisterUserToken(Callback caller, Activity activity, String id){
        super();
        mCaller = caller;
        mActivity = activity;
        mUserId = id;
    }

    public UnregisterUserToken(Callback caller, Activity activity, Set<String> ids){
        super();
        mCaller = caller;
        mActivity = activity;
        // Copied so the iterator removals in doInBackground do not change the caller's set.
        mIds = new HashSet<>(ids);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UiUtils.showProgressCircle(mActivity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        final SharedPreferences pref = mActivity.getSharedPreferences(
                mActivity.getString(R.string.preferences), Context.MODE_PRIVATE);
        // The signature does not include the id, so one hash serves every request below.
        final String hash = HashUtils.md5(mActivity.getString(R.string.api_secret)
                + mActivity.getString(R.string.api_key)
                + mActivity.getString(R.string.api_user_logout));
        try {
            if (mUserId != null){
                NetworkUtils.downloadUrl(mActivity.getString(R.string.api_base_url)
                                + "?method=user.logout"
                                + "&id=" + mUserId
                                + "&api_key=" + mActivity.getString(R.string.api_key)
                                + "&api_sig=" + hash
                                + "&platform=android"
                );
                GBLog.d("unregister user", "id=" + mUserId);
            }else{
                Iterator<String> iterator = mIds.iterator();
                String id;
                while (iterator.hasNext()) {
                    id = iterator.next();
                    NetworkUtils.downloadUrl(mActivity.getString(R.string.api_base_url)
                                    + "?method=user.logout"
                                    + "&id=" + id
                                    + "&api_key=" + mActivity.getString(R.string.api_key)
                                    + "&api_sig=" + hash
                                    + "&platform=android"
                    );

                    GBLog.d("unregister user", "id=" + id);

                    // Removing each id once its request returns leaves mIds holding only the ids
                    // still to send, which the catch block saves.
                    iterator.remove();
                }
                pref.edit().putStringSet("userId", mIds).apply();
            }
        }catch (IOException e){
            GBLog.d("error unregister user", "id=" + mUserId);
            if (mUserId != null){
                // Merges the failed id into the ids already stored instead of overwriting them,
                // working on a copy of the returned set.
                Set<String> stored = pref.getStringSet("userId", null);
                Set<String> ids = stored == null ? new HashSet<String>() : new HashSet<>(stored);
                ids.add(mUserId);
                pref.edit().putStringSet("userId", ids).apply();
            } else if (mIds != null) {
                // Example: with ids a, b, c, if a succeeds and b throws, mIds is {b, c} here and
                // that is what gets stored.
                pref.edit().putStringSet("userId", mIds).apply();
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        UiUtils.hideProgressCircle(mActivity);
        // Runs after success and after an IOException alike, since the exception is caught in
        // doInBackground.
        mCaller.onComplete();
    }
}
