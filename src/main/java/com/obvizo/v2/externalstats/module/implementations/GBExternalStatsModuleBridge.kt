package com.obvizo.v2.externalstats.module.implementations

import android.app.Activity
import android.location.Location

import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.obvizo.v2.externalstats.core.providers.FirebaseStatsManager
import com.obvizo.v2.externalstats.module.facebookstats.FacebookStatsModuleManager
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Bridge between the external stats module and the app: the shop's events go to
 * CommerceStatsManager, the other hits to each provider registered for the current app. Firebase
 * is always one; the Facebook module's provider is one when the program holds that module, and the
 * Smart Profile module's when the program holds it and the app's settings give a Smart Profile id.
 */
class GBExternalStatsModuleBridge : IExternalStatsModuleInterface {

    private val TAG = "GBExternalStatsModuleBridge"
    private val SMART_PROFILE_PROVIDER = "com.obvizo.v2.gbsmartprofilestatsmodule.core.SmartProfileStatsManager"

    /* The provider registry of the current app */
    private val mProviders = CopyOnWriteArrayList<AbsBaseStatsProvider>()

    override val commerceStatsManager: ICommerceStatsInterface = CommerceStatsManager()

    /**
     * Registers and initialises the providers of the current app, whose settings are loaded; those
     * of the app before are dropped.
     */
    override fun initExternalProviders() {
        mProviders.clear()
        initFirebaseProvider()
        val providers = ArrayList<AbsBaseStatsProvider>()
        FacebookStatsModuleManager.bridgeImplementation?.let { providers.add(it.getFacebookStatsProvider()) }
        if (Utils.isStringValid(Settings.getGbsettingsStatsSmartProfileAppId())) {
            moduleProvider(SMART_PROFILE_PROVIDER)?.let { providers.add(it) }
        }
        for (provider in providers) {
            provider.initProvider()
            mProviders.add(provider)
        }
    }

    override fun initFirebaseProvider() {
        FirebaseStatsManager.initProvider()
        mProviders.addIfAbsent(FirebaseStatsManager)
    }

    override fun startTrackingExternalStats(activity: Activity) {
        mProviders.forEach { it.startTrackingStats(activity) }
    }

    override fun stopTrackingExternalStats(activity: Activity) {
        mProviders.forEach { it.stopTrackingStats(activity) }
    }

    override fun trackSignUp(method: String) {
        mProviders.forEach { it.trackSignUp(method) }
    }

    override fun trackLogin(method: String) {
        mProviders.forEach { it.trackLogin(method) }
    }

    override fun trackLogout() {
        mProviders.forEach { it.trackLogout() }
    }

    override fun trackLocation(location: Location) {
        mProviders.forEach { it.trackLocation(location) }
    }

    override fun trackEventWithCustomParams(eventName: String, params: HashMap<String, String>) {
        mProviders.forEach { it.trackEventWithCustomParams(eventName, params) }
    }

    override fun trackSharingExternalStats(item: StatsManager.SharedStatsItem) {
        mProviders.forEach { it.trackSharing(item) }
    }

    override fun trackSearch(item: StatsManager.SearchStatsItem) {
        mProviders.forEach { it.trackSearch(item) }
    }

    override fun trackEventExternalStats(category: String, action: String, label: String) {
        mProviders.forEach { it.trackEvent(category, action, label) }
    }

    override fun trackPageView(screenName: String, screenClass: String) {
        mProviders.forEach { it.trackPageView(screenClass, screenName) }
    }

    /**
     * Turns Firebase's collection on or off, as the user consents to tracking or not.
     */
    override fun updateTrackingConsent(consent: Boolean) {
        FirebaseStatsManager.mFirebaseAnalytics?.setAnalyticsCollectionEnabled(consent)
    }

    /**
     * @return the provider object of a stats module, null when the program doesn't hold the module
     */
    private fun moduleProvider(className: String): AbsBaseStatsProvider? {
        return try {
            Class.forName(className).getField("INSTANCE").get(null) as AbsBaseStatsProvider
        } catch (e: ReflectiveOperationException) {
            GBLog.d(TAG, "no stats module $className: $e")
            null
        }
    }
}
