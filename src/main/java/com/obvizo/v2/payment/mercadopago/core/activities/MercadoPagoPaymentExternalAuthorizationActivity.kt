/*
 * Hosts a WebView that loads a payment authorization page given by intent extra, keeps navigation
 * on the listed Mercado Pago domains inside it, and opens any other URL in the internal browser. A
 * redirection callback URL ends the screen: its extra '?' separators are rewritten and it is
 * passed to MercadoPagoPaymentLoadingCallbackActivity. A loading dialog fragment and a Boolean
 * LiveData track page loads: onPageStarted hides the WebView and shows the dialog, and
 * onPageFinished dismisses it and shows the WebView again. onCreate must read both extras before
 * initUI, because initUI uses sectionId for the dialog and url for the first load. onStart and
 * onStop also update an application-wide foreground counter and StatsManager tracking.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBPaymentMercadoPagoModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {

    /**
     * Read from EXTRA_URL in onCreate and loaded with a non-null assertion in initUI, so the extra
     * is required.
     */
    private var url: String? = null

    var sectionId: String? = null
        private set

    /**
     * Built once in initUI and reused for every page load; the isAdded check keeps it from being
     * shown twice.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    /**
     * Passed to the loading fragment; set to true when the dialog is shown for a page load and
     * back to false in onPageFinished.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>().apply { postValue(false) }

    private lateinit var paymentWebView: ObservableWebView

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)

        setContentView(R.layout.mercadopago_payment_authorization_layout)
        initUI()
    }
    /**
     * Initialize UI
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initUI() {
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId,
            Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

        paymentWebView = findViewById(R.id.view_payment_webview)

        val webSettings = paymentWebView.settings
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = true

        paymentWebView.webChromeClient = CustomWebChromeClient()

        paymentWebView.webViewClient = object : CustomWebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The WebView stays hidden until onPageFinished, which reveals only non-callback
                // pages, so a callback page is never shown.
                paymentWebView.visibility = View.GONE
                // A callback URL forwards the rewritten URL and finishes; otherwise the dialog is
                // shown only if no load is already flagged and it is not attached, so a chain of
                // redirects opens one dialog.
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url))
                    this@MercadoPagoPaymentExternalAuthorizationActivity.finish()
                } else if (!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                    isLoadingLiveData.postValue(true)
                    loadingFragment.show(supportFragmentManager, TAG)
                }
            }

            // The callback check comes first, so a callback URL is forwarded even when it lies on
            // a Mercado Pago domain; returning true keeps the WebView from loading it.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, this@MercadoPagoPaymentExternalAuthorizationActivity.refractCallbackUrl(url!!))
                    this@MercadoPagoPaymentExternalAuthorizationActivity.finish()
                    return true

                }

                else if (isExternalUrl(url!!)) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, url, sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Same rules as the String overload, applied to the request URL.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null && CommerceAPIUtils.isRedirectionUrlCallback(request.url!!.toString())) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, this@MercadoPagoPaymentExternalAuthorizationActivity.refractCallbackUrl(request.url!!.toString()))
                    this@MercadoPagoPaymentExternalAuthorizationActivity.finish()
                    return true
                }
                else if (isExternalUrl(request?.url!!.toString())){
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, request!!.url.toString(), sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Any request whose URL contains "/logout" clears session cookies; the request
                // itself still goes through default handling.
                if ("${request?.url}".contains(URL_LOGOUT))
                    removeSessionCookies(view)

                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (url!!.contains(URL_LOGOUT))
                    removeSessionCookies(view)

                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Dismiss errors are logged rather than thrown, so the loading flag below is still
                // reset.
                try {
                    if (isLoadingLiveData.value != null && isLoadingLiveData.value!!)
                        loadingFragment.dismiss()
                } catch (e: Exception) {
                    GBLog.e(TAG, e.message, e)
                }
                isLoadingLiveData.postValue(false)
                // Callback pages stay hidden, since this screen is finishing for them.
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    paymentWebView.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                GBLog.e("MercadoPagoPaymentExternalAuthorizationActivity", "Resource load error on url : $failingUrl")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                GBLog.e("MercadoPagoPaymentExternalAuthorizationActivity", "Resource load error on url : ${request?.url}")
            }

            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }
        }

        // The first load goes through the client above, so the start URL gets the same callback
        // and domain checks.
        paymentWebView.loadUrl(url!!)
    }
    /**
     * Keep MercadoPago OAuth, external forms and Mercado Pago Redirection url
     */
    fun isExternalUrl(url: String): Boolean {
        urlDomains.forEach {
            if(url.contains(it))
                return false
        }
        return true
    }
    /**
     * Process callback url
     * Keeps the first '?' separator and turns the following ones into '&'
     */
    fun refractCallbackUrl(url: String): String {
        var refractedUrl = ""
        val strtok = StringTokenizer(url, "?")
        val arrMaxIndex = strtok.countTokens()
        // Zero to two tokens (no '?', or one) need no rewrite, so the URL is returned as is;
        // StringTokenizer skips empty tokens, so "a??b" counts as two and is also unchanged.
        return if (arrMaxIndex in 0..2) url else {
            var i = 0
            while (strtok.hasMoreTokens()) {
                refractedUrl += strtok.nextToken()
                if (i == 0)
                    refractedUrl += "?"
                else if (i != (arrMaxIndex - 1))
                    refractedUrl += "&"
                i++
            }
            refractedUrl
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView history and only leaves the screen when no page is left.
        if (paymentWebView.canGoBack())
            paymentWebView.goBack()
        else
            super.onBackPressed()
    }

    override fun onDestroy() {

        // The WebView is destroyed before the superclass teardown runs.
        paymentWebView.destroy()
        super.onDestroy()
    }

    companion object {
        val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"
        /**
         * Mercado Pago OAuth, external forms and redirection urls
         */
        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")
        /**
         * Matched as a substring anywhere in a request URL, not only as the path.
         */
        private val URL_LOGOUT = "/logout"

        val EXTRA_URL: String = "EXTRA_URL"
        val EXTRA_SECTIONID: String = "EXTRA_SECTIONID"

        fun startActivity(context: Context, url: String, sectionId: String?) {
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            // The new-task flag lets callers start this screen from a Context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /********************************************************
     * 							STATS						*
     ********************************************************/
    override fun onStart() {
        super.onStart()
        // App In foreground - first activity
        GBApplication.incrementCounter()

        // Start SttatsManager tracking if not already started
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking()

        // Track Activity when extended StatsManager is runing
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {

        // The decrement comes before the check, so a zero count means no other counted activity
        // remains in the foreground.
        GBApplication.decrementCounter()

        // App in backgroud - last activity
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()

        // Stop tracking activity;
        StatsManager.getInstance().stopTrackingExternStats(this)

        super.onStop()
    }

    /**
     * Keeps the navbar expanded on this screen.
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }
}
