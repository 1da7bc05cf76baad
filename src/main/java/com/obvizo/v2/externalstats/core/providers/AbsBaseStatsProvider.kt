package com.obvizo.v2.externalstats.core.providers

import android.app.Activity
import android.location.Location

import com.obvizo.v2.core.data.stats.StatsManager

/**
 * A statistics service that the external stats module hands the app's hits on to: initialised
 * once the app's settings are loaded, then given each screen's start and stop and each hit.
 */
abstract class AbsBaseStatsProvider {

    abstract fun initProvider()

    abstract fun startTrackingStats(activity: Activity?)

    abstract fun stopTrackingStats(activity: Activity?)

    abstract fun trackSharing(sharedItem: StatsManager.SharedStatsItem?)

    abstract fun trackEvent(category: String?, action: String?, label: String?)

    abstract fun trackLogout()

    abstract fun trackEventWithCustomParams(mediaEvent: String, parametersMap: HashMap<String, String>?)

    /**
     * @param pageName the kind of page, e.g. "ProductDetail"
     * @param category what the page shows, e.g. the product's title; null when only its kind is known
     */
    abstract fun trackPageView(pageName: String?, category: String?)

    abstract fun trackLocation(location: Location?)

    abstract fun trackLogin(method: String)

    abstract fun trackSearch(searchItem: StatsManager.SearchStatsItem)

    abstract fun trackSignUp(method: String)
}
