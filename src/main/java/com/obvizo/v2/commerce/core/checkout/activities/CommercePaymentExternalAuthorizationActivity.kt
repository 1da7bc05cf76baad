/*
 * Shows an external payment authorization page in a WebView and hands off to a callback screen
 * once navigation reaches a redirection callback URL. Callers use startActivity, which packs the
 * URL, section id and payment method into intent extras; onCreate reads them and initUI configures
 * and loads the WebView. On callback URLs the WebView client launches
 * CommercePaymentLoadingCallbackActivity with the payment method and finishes; other pages are
 * hidden behind a loading dialog driven by isLoadingLiveData until they finish. Start and stop
 * also adjust an app-wide counter and stats tracking.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentExternalAuthorizationActivity : GBNavbarActivity() {

	companion object {
		
		val TAG = "CommercePaymentExternalAuthorizationActivity"

		val EXTRA_URL = "EXTRA_URL"
		val EXTRA_SECTIONID = "EXTRA_SECTIONID"
		val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

		fun startActivity(context: Context, url: String, sectionId: String, paymentMethod: String){
			val intent = Intent(context, CommercePaymentExternalAuthorizationActivity::class.java)
			intent.putExtra(EXTRA_URL, url)
			intent.putExtra(EXTRA_SECTIONID, sectionId)
			intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
			context.startActivity(intent)
		}
	}

	/**
	 * Shared with the loading dialog; true while a page is loading. The init block posts false so
	 * onPageStarted has a starting state for its non-null read of value.
	 */
	private val isLoadingLiveData = MutableLiveData<Boolean>()
	fun isLoadingLiveData(): MutableLiveData<Boolean> {
		return isLoadingLiveData
	}

	init {
		isLoadingLiveData.postValue(false)
	}

	private lateinit var webView: ObservableWebView

	lateinit var url: String
	lateinit var sectionId: String
	lateinit var paymentMethod: String
	lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// All three extras are required: a missing one throws here, so launch through
		// startActivity, which always sets them.
		url = intent.getStringExtra(EXTRA_URL)!!
		sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
		paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)!!

		setContentView(R.layout.commerce_stripeauthorization_layout)
		initUI()
	}

	private fun initUI() {

		// The dialog is built once and shown or dismissed on each page load, sharing the loading
		// live data.
		loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

		webView = findViewById(R.id.view_webview)

		webView.settings.domStorageEnabled = true
		webView.settings.databaseEnabled = true
		webView.settings.javaScriptEnabled = true
		webView.settings.allowContentAccess = true

		webView.webChromeClient = CustomWebChromeClient()

		webView.webViewClient = object : CustomWebViewClient() {

			// An empty array, so no JavaScript interface is exposed to the external page.
			override fun getJavascriptInterfaceNames(): Array<String> {
				return arrayOf()
			}

			// The string overload uses the same callback check as the request overload below; the
			// caller's payment method goes along with the URL.
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url!!)) {
					CommercePaymentLoadingCallbackActivity.startActivity(baseContext, url, paymentMethod)
					finish()
					return true
				}
				return super.shouldOverrideUrlLoading(view, url)
			}

			// A null request or URL falls through to the default handling.
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				request?.let { r ->
					r.url?.let {
						if (CommerceAPIUtils.isRedirectionUrlCallback(it.toString())) {
							CommercePaymentLoadingCallbackActivity.startActivity(baseContext, r.url.toString(), paymentMethod)
							finish()
							return true
						}
					}
				}

				return super.shouldOverrideUrlLoading(view, request)
			}

			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				// Each new page is hidden until onPageFinished, so the user sees the loading
				// dialog rather than a half-loaded page.
				webView.visibility = View.GONE
				// Catches callback URLs that begin loading without passing through
				// shouldOverrideUrlLoading.
				if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
					CommercePaymentLoadingCallbackActivity.startActivity(baseContext, url, paymentMethod)
					finish()
				} else {
					// Shown only if no load is already in progress and it isn't attached, so a
					// chain of redirects opens one dialog, not several.
					if (isLoadingLiveData.value!! == false && !loadingFragment.isAdded) {
						loadingFragment.show(supportFragmentManager, TAG)
					}
				}
				// Posted even after finish(), so the dialog sees loading as true until
				// onPageFinished resets it.
				isLoadingLiveData.postValue(true)
			}

			override fun onPageFinished(view: WebView?, url: String?) {
				
				isLoadingLiveData.postValue(false)
				loadingFragment?.dismiss()
				// For a callback URL the WebView stays hidden, since the activity is already
				// handing off.
				if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
					webView.visibility = View.VISIBLE
				}
				super.onPageFinished(view, url)
			}

			// Load errors are only logged; the page and dialog state are left to the normal
			// callbacks.
			override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
				super.onReceivedError(view, errorCode, description, failingUrl)
				GBLog.e(TAG, "Resource load error on url : $failingUrl")
			}

			override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
				super.onReceivedError(view, request, error)
				GBLog.e(TAG, "Resource load error on url : ${request?.url}")
			}
		}
		webView.loadUrl(url)
	}

	override fun onDestroy() {
		// Released before super.onDestroy so the WebView's resources are freed while the activity
		// still exists.
		webView.destroy()
		super.onDestroy()
	}


	/**
	 * ***********************************************************************************************
	 * LIFECYCLE METHODS
	 * ***********************************************************************************************
	 */
	override fun onStart() {
		super.onStart()
		// Paired with decrementCounter in onStop; when the shared count drops to 0 in onStop,
		// global stats tracking stops.
		GBApplication.incrementCounter()

		if (!StatsManager.getInstance().ifStatManagerIsTracking) {
			StatsManager.getInstance().startTracking()
		}
		StatsManager.getInstance().startTrackingExternStats(this)
	}

	override fun onStop() {
		GBApplication.decrementCounter()

		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking()
		}
		StatsManager.getInstance().stopTrackingExternStats(this)
		super.onStop()
	}

	/**
	 * The navbar is never collapsed on this screen.
	 */
	override fun isNavbarCollapsed(): Boolean {
		return false
	}
}
