package com.obvizo.v2.classicV3.core.users.data

import com.obvizo.v2.classicV3.core.users.data.jwtoken.store.JWTStoreManagement
import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement

/**
 * The session of a classic V3 account. Logging in goes through the maker's sign-in service, which
 * this program doesn't have, so no session starts here: the stores stay without a token or user.
 */
object ClassicUserAuthenticationManager {

    fun doLogout() {
        JWTStoreManagement.dispatchClearToken()
        UserV3StoreManagement.dispatchLogout()
    }

    fun reset() {
        JWTStoreManagement.dispatchClearToken()
        UserV3StoreManagement.dispatchReset()
    }

    /**
     * Reports the user's details: those of the user kept while the session's token is valid, else
     * that they can't be had.
     */
    fun getUserDetails() {
        val user = if (JWTStoreManagement.selectorStore.isCurrentTokenValid()) UserV3StoreManagement.selectorStore.user else null
        UserV3StoreManagement.dispatchUserDetails(user)
    }
}
