package com.obvizo.v2.core.common.utils;

import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the engine's web views: pages load in the view itself.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * @return the names of the JavaScript interfaces the pages may call; none by default
     */
    public String[] getJavascriptInterfaceNames() {
        return new String[0];
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    /**
     * Forgets the cookies of the browsing session (e.g. after a log-out page).
     */
    public void removeSessionCookies(WebView webView) {
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
