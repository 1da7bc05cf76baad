package com.obvizo.v2.core.users.data

import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement
import com.obvizo.v2.data.Settings

/**
 * The kind of user accounts the current app has, and what they grant.
 */
object GBApiUserHelper {

    /**
     * What happened to the user's session, as the user store reports it.
     */
    enum class UserEventType { LOGGEDIN, LOGOUT, SKIPPED_LOGIN, DETAILS_UPDATED }

    /**
     * True when the app's users have classic V3 accounts.
     */
    fun isClassicV3(): Boolean {
        return Settings.getGbsettingsUsersClassicv3()
    }

    /**
     * True when the user sees no ads: a subscriber of a classic V3 account.
     */
    fun isAdsDisabledForUser(): Boolean {
        return isClassicV3() && UserV3StoreManagement.selectorStore.isCachedUserSubscribed()
    }
}
