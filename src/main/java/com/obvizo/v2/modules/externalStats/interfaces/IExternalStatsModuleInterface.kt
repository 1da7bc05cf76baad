/*
 * Declares the entry points for external analytics: starting and stopping tracking per Activity,
 * user, location, search, sharing and screen events, a consent switch, provider setup, and
 * commerce events through commerceStatsManager.
 */
package com.obvizo.v2.modules.externalStats.interfaces

import android.app.Activity
import android.location.Location

import com.obvizo.v2.core.data.stats.StatsManager

interface IExternalStatsModuleInterface {

    val commerceStatsManager: ICommerceStatsInterface

    fun startTrackingExternalStats(activity: Activity)

    fun stopTrackingExternalStats(activity: Activity)

    fun trackSignUp(method: String)

    fun trackLogin(method: String)

    fun trackLogout()

    fun trackLocation(location: Location)

    /**
     * The params are a HashMap of string pairs, so the caller must convert any numeric value to
     * text first.
     */
    fun trackEventWithCustomParams(eventName:String,params : HashMap<String,String>)

    fun trackSharingExternalStats(item: StatsManager.SharedStatsItem)

    fun trackSearch(item: StatsManager.SearchStatsItem)

    fun trackEventExternalStats(category: String, action: String, label: String)

    fun trackPageView(screenName: String, screenClass: String)

    fun updateTrackingConsent(consent: Boolean)

    fun initExternalProviders()

    fun initFirebaseProvider()
}
