/*
 * A stats provider that reports only page views to the NspCore SDK, and every other tracking
 * callback is empty. initProvider builds an NspCore from the Settings app id and the application
 * context, then passes it the Firebase instance token. trackPageView sends through
 * NspCore.Instance, so a view sent while Instance is null is dropped silently.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule.core

import android.app.Activity
import android.location.Location

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider
import com.google.firebase.iid.FirebaseInstanceId

import fr.nsp.nsp_sdk.NspCore

import java.util.HashMap
import java.util.Hashtable

object SmartProfileStatsManager : AbsBaseStatsProvider (){

    override fun initProvider() {
        val nspCore = NspCore(Settings.getGbsettingsStatsSmartProfileAppId(), null, GBApplication.getAppContext() )
        // Any exception while fetching or setting the token is caught and ignored, so setup
        // carries on past the token step.
        try {
            val firebaseToken = FirebaseInstanceId.getInstance().token
            nspCore.setNotificationToken(firebaseToken)
        } catch (e : java.lang.Exception){}
    }

    override fun startTrackingStats(activity: Activity?) {}

    override fun stopTrackingStats(activity: Activity?) {}

    override fun trackPageView(pageName: String?, category: String?) {
        // Only a null category falls back to pageName, and an empty one is sent as-is. Double
        // quotes become single quotes, e.g. Shoes "new" becomes Shoes 'new'.
        var title = category

        if (title != null && title.isNotEmpty()) {
            title = title.replace("\"", "'");
        }

        NspCore.Instance?.sendTracking(title ?: pageName, "", "VIEW", "", "", Hashtable())
    }

    override fun trackSharing(sharedItem: StatsManager.SharedStatsItem?) {}

    override fun trackLogin(method: String) {}

    override fun trackLogout() {}

    override fun trackEvent(category: String?, action: String?, label: String?) {}

    override fun trackEventWithCustomParams(mediaEvent: String, params: HashMap<String, String>?) {}

    override fun trackLocation(location: Location?) {}

    override fun trackSearch(searchItem: StatsManager.SearchStatsItem) {}

    override fun trackSignUp(method: String) {}

}
