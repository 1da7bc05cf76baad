package com.obvizo.v2.classicV3.core.users.data.jwtoken.store

/**
 * The store of the classic V3 user's session token (a JSON web token) and of when it expires.
 */
object JWTStoreManagement {

    val selectorStore = SelectorStore()

    class SelectorStore internal constructor() {
        internal var token: String? = null
        internal var expiresAtMillis: Long = 0

        /** True while a token is kept and has not expired */
        fun isCurrentTokenValid(): Boolean = token != null && System.currentTimeMillis() < expiresAtMillis
    }

    /**
     * Forgets the token.
     */
    fun dispatchClearToken() {
        selectorStore.token = null
        selectorStore.expiresAtMillis = 0
    }
}
