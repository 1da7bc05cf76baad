package com.obvizo.v2.modules.classicV3.interfaces

import androidx.lifecycle.LiveData

import com.obvizo.v2.core.data.commerce.models.GBMedia
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.userv3.GBClassicUserV3

interface IClassicV3UserManager {
    fun reset()

    /**
     * Will return true if user is already logged with a valid classic v2 token.
     */
    fun isUserLoggedIn(): Boolean

    /**
     * Will return true if current saved ClassicUser ID is subscribed to classic v3 and false when not.
     * see [GBClassicUserV3.isSubscribed] method to learn more about subscribed parameter.
     */
    fun isCachedUserSubscribed(): Boolean

    /**
     * Will return classic user model
     */
    fun getClassicUserV3(): GBClassicUserV3?

    fun getUserAvatarLiveData(): LiveData<GBMedia>
    /**
     * These are LiveData, so an observer added late still receives the last value set. A past
     * login or skip state is replayed to new observers.
     */
    fun getUserDetailsResponse(): LiveData<Boolean>
    fun getUserLoggedInLiveData(): LiveData<Boolean>
    fun getUserSkippedLoginLiveData(): LiveData<Boolean>
    /**
     * This carries GBApiUserHelper.UserEventType values, as opposed to the Boolean flags above.
     */
    fun getUserEventLiveData(): LiveData<GBApiUserHelper.UserEventType>

    fun doLogout()

    /**
     * Will request new classic user details. Classic user details will be returned in [classicUserV3] and the result will be notified with [userDetailsResponse] livedata
     */
    fun getClassicUserV3Details()

    /**
     * This is separate from isUserLoggedIn, and both read the stores with no request.
     */
    fun isCurrentTokenValid(): Boolean

    fun isSectionAccessible(sectionName: String?): Boolean

    /**
     * Will check if the section can be accessed without having to login; If not it will change the livedata so the current fragment will be opened if already logged in
     * or the login webview will be open if not.
     */
    fun showLoginViewForSection(sectionName: String?): Boolean

    /**
     * @return If has to show login screen and if is running on root view
     */
    fun showRootLoginView(): Boolean

    /**
     * Validates and shows login view if necessary
     */
    fun showUnauthorizedScreen(sectionName: String?): Boolean
}
