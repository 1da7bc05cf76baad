package com.obvizo.v2.commerce.core.users.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The logged-in shop user's account on the commerce API: {@code GET
 * /commerceapi/v1.3/front/customer/<webzineId>/me/} answers it, with the addresses and cards the
 * user saved.
 */
public class GBApiCommerceUserManager {

    private static GBApiCommerceUserManager sInstance;

    public static synchronized GBApiCommerceUserManager instance() {
        if (sInstance == null) {
            sInstance = new GBApiCommerceUserManager();
        }
        return sInstance;
    }

    /**
     * Reloads the user's account, with the cards they saved, off the main thread; the listener is
     * told on the main thread.
     *
     * @param forceRefresh unused: the account is always asked again
     */
    public void getCardsList(Context context, GBApiUserManager.GBApiUserListener listener, boolean forceRefresh) {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/customer/" + Settings.getWebzineid() + "/me/";
        Handler main = new Handler(Looper.getMainLooper());
        GBThreadPoolExecutor.instance().execute(() -> {
            HttpResult result = AuthJWTRequests.get(url, null, null, 30000, 2);
            try {
                if (!result.is2XX()) {
                    throw new IllegalStateException("HTTP " + result.getHttpCode());
                }
                GBApiUserManager.instance().updateCustomer(new JSONObject(IOUtils.toString(result.getDownloadStream(), StandardCharsets.UTF_8)));
                main.post(listener::onRequestSuccess);
            } catch (Exception e) {
                main.post(() -> listener.onRequestFailed(Languages.getShopErrorGeneric(String.valueOf(result.getHttpCode()))));
            }
        });
    }
}
