package com.obvizo.v2.externalstats.core.providers

import android.app.Activity
import android.location.Location
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.stats.StatsManager

/**
 * Firebase Analytics, the external stats module's own provider: the commerce events
 * (CommerceStatsManager) and the hits handed on to the providers are logged as Firebase events.
 * mFirebaseAnalytics is null until the provider is initialised, and then nothing is logged.
 */
object FirebaseStatsManager : AbsBaseStatsProvider() {

    /* Longest text of a Firebase event parameter */
    private const val MAX_LABEL_LENGTH = 100

    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * @return the label as a Firebase parameter takes it: at most 100 characters, "" for null
     */
    fun helperFormatLabelString(label: String?): String {
        val text = label?.trim() ?: ""
        return if (text.length > MAX_LABEL_LENGTH) text.substring(0, MAX_LABEL_LENGTH) else text
    }

    override fun initProvider() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(GBApplication.getAppContext())
    }

    override fun startTrackingStats(activity: Activity?) {}

    override fun stopTrackingStats(activity: Activity?) {}

    override fun trackSharing(sharedItem: StatsManager.SharedStatsItem?) {
        if (sharedItem != null) {
            log(FirebaseAnalytics.Event.SHARE, FirebaseAnalytics.Param.CONTENT_TYPE, sharedItem.contentType,
                FirebaseAnalytics.Param.ITEM_ID, sharedItem.itemId, FirebaseAnalytics.Param.METHOD, sharedItem.method)
        }
    }

    /**
     * The category is the event's name, e.g. "video_player_view"; none is logged without one.
     */
    override fun trackEvent(category: String?, action: String?, label: String?) {
        if (Utils.isStringValid(category)) {
            log(category!!, "action", action, "label", label)
        }
    }

    override fun trackLogout() {}

    override fun trackEventWithCustomParams(mediaEvent: String, parametersMap: HashMap<String, String>?) {
        val bundle = Bundle()
        parametersMap?.forEach { (key, value) -> bundle.putString(key, helperFormatLabelString(value)) }
        mFirebaseAnalytics?.logEvent(mediaEvent, bundle)
    }

    override fun trackPageView(pageName: String?, category: String?) {
        log(FirebaseAnalytics.Event.SCREEN_VIEW, FirebaseAnalytics.Param.SCREEN_NAME, category ?: pageName,
            FirebaseAnalytics.Param.SCREEN_CLASS, pageName)
    }

    override fun trackLocation(location: Location?) {}

    override fun trackLogin(method: String) {
        log(FirebaseAnalytics.Event.LOGIN, FirebaseAnalytics.Param.METHOD, method)
    }

    override fun trackSearch(searchItem: StatsManager.SearchStatsItem) {
        log(FirebaseAnalytics.Event.SEARCH, FirebaseAnalytics.Param.SEARCH_TERM, searchItem.searchTerms,
            FirebaseAnalytics.Param.CONTENT_TYPE, searchItem.contentType)
    }

    override fun trackSignUp(method: String) {
        log(FirebaseAnalytics.Event.SIGN_UP, FirebaseAnalytics.Param.METHOD, method)
    }

    /**
     * Logs the event with its parameters, given as key, value, key, value…
     */
    private fun log(event: String, vararg keysAndValues: String?) {
        val bundle = Bundle()
        for (i in keysAndValues.indices step 2) {
            bundle.putString(keysAndValues[i], helperFormatLabelString(keysAndValues[i + 1]))
        }
        mFirebaseAnalytics?.logEvent(event, bundle)
    }
}
