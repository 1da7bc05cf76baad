package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to the users API (account, login) of the current app.
 * Its instance, created by the user screens, holds the state of one app: {@link #reset()} drops it
 * before a new sandbox app is started.
 * A shop user who logs in (e.g. by signing up during a checkout) stays logged in on that app: the
 * token and account are kept in the app's own preferences, so another app starts logged out.
 */
public class GBApiUserManager {

    private static final String TAG = GBApiUserManager.class.getSimpleName();
    private static final String PREFERENCES = "shop_user";
    private static final String TOKEN_KEY = "token";
    private static final String CUSTOMER_KEY = "customer";

    private static GBApiUserManager sInstance;

    /**
     * Told of the outcome of a request of the users API.
     */
    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String errorMessage);
    }

    private final GBAppUser mAppUser = new GBAppUser();
    private final MutableLiveData<GBApiUserHelper.UserEventType> mUserEventLiveData = new MutableLiveData<>();

    /**
     * Drops the current instance and its state.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    public static synchronized GBApiUserManager instance() {
        if (sInstance == null) {
            sInstance = new GBApiUserManager();
        }
        return sInstance;
    }

    private GBApiUserManager() {
        SharedPreferences prefs = preferences();
        String token = prefs.getString(TOKEN_KEY, null);
        String customer = prefs.getString(CUSTOMER_KEY, null);
        if (token != null && customer != null) {
            try {
                mAppUser.set(token, new GBCustomer(new JSONObject(customer)));
            } catch (JSONException e) {
                GBLog.e(TAG, "saved user unreadable", e);
            }
        }
    }

    private static SharedPreferences preferences() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES, Context.MODE_PRIVATE);
    }

    GBAppUser getAppUser() {
        return mAppUser;
    }

    public boolean isLoggedIn() {
        return mAppUser.isValid();
    }

    /**
     * @return what last happened to the user's session (LOGGEDIN, LOGOUT…), null if nothing yet
     */
    public LiveData<GBApiUserHelper.UserEventType> getUserEventLiveData() {
        return mUserEventLiveData;
    }

    /**
     * Logs the user in on the current app, from the commerce API's answer {@code {"token": "…",
     * "customer": {...}}}; may be called from any thread.
     */
    public synchronized void logIn(JSONObject answer) throws JSONException {
        String token = answer.getString("token");
        JSONObject customer = answer.getJSONObject("customer");
        mAppUser.set(token, new GBCustomer(customer));
        preferences().edit().putString(TOKEN_KEY, token).putString(CUSTOMER_KEY, customer.toString()).commit();
        mUserEventLiveData.postValue(GBApiUserHelper.UserEventType.LOGGEDIN);
    }

    /**
     * Replaces the logged-in user's account by a newer answer of the API.
     */
    public synchronized void updateCustomer(JSONObject customer) {
        if (mAppUser.getToken() != null) {
            mAppUser.set(mAppUser.getToken(), new GBCustomer(customer));
            preferences().edit().putString(CUSTOMER_KEY, customer.toString()).commit();
        }
    }
}
