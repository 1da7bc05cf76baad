package com.obvizo.v2.classicV3.core.users.data.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.data.commerce.models.GBMedia
import com.obvizo.v2.core.users.data.GBApiUserHelper.UserEventType
import com.obvizo.v2.core.users.data.userv3.GBClassicUserV3

/**
 * The store of the classic V3 user's session: actions change it on the main thread, and its
 * selectors give its values, as they are now or as LiveData that follow them.
 */
object UserV3StoreManagement {

    val selectorStore = SelectorStore()

    class SelectorStore internal constructor() {
        internal val loggedIn = MutableLiveData<Boolean>()
        internal val skippedLogin = MutableLiveData<Boolean>()
        internal val userEventType = MutableLiveData<UserEventType>()
        internal val userAvatar = MutableLiveData<GBMedia>()
        internal val userDetailsResponse = MutableLiveData<Boolean>()

        /** The user, null when nobody is logged in */
        var user: GBClassicUserV3? = null
            internal set

        val isLoggedIn: Boolean?
            get() = loggedIn.value

        val hasSkippedLogin: Boolean?
            get() = skippedLogin.value

        fun selectorIsLoggedIn(): LiveData<Boolean> = loggedIn

        fun selectorHasSkippedLogin(): LiveData<Boolean> = skippedLogin

        fun selectorUserEventType(): LiveData<UserEventType> = userEventType

        fun selectorUserAvatar(): LiveData<GBMedia> = userAvatar

        /** True each time the user's details are had, false each time they can't be */
        fun onGetUserDetailsResponseDispatched(): LiveData<Boolean> = userDetailsResponse

        /** True when the user kept is a subscriber */
        fun isCachedUserSubscribed(): Boolean = user?.isSubscribed == true
    }

    /**
     * Keeps the user whose details were had, or reports that they couldn't be (null).
     */
    fun dispatchUserDetails(user: GBClassicUserV3?) {
        if (user != null) {
            selectorStore.user = user
            selectorStore.userAvatar.value = user.avatar
            selectorStore.userEventType.value = UserEventType.DETAILS_UPDATED
        }
        selectorStore.userDetailsResponse.value = user != null
    }

    /**
     * Forgets the user: nobody is logged in.
     */
    fun dispatchLogout() {
        selectorStore.user = null
        selectorStore.userAvatar.value = null
        selectorStore.loggedIn.value = false
        selectorStore.userEventType.value = UserEventType.LOGOUT
    }

    /**
     * Back to the state of a new app: no user, no choice made about logging in.
     */
    fun dispatchReset() {
        selectorStore.user = null
        selectorStore.userAvatar.value = null
        selectorStore.loggedIn.value = null
        selectorStore.skippedLogin.value = null
        selectorStore.userEventType.value = null
        selectorStore.userDetailsResponse.value = null
    }
}
