/*
 * Implements the classic V3 user manager by forwarding to shared stores. LiveData getters hand out
 * selectors from UserV3StoreManagement's selector store. Boolean queries read that store's current
 * values and treat null as false. Logout, reset and user-detail requests go to
 * ClassicUserAuthenticationManager, and token validity comes from JWTStoreManagement. Access to a
 * section is judged by its module type, and only while classic V3 mode is active.
 */
package com.obvizo.v2.classicV3.module.implementations

import androidx.lifecycle.LiveData

import com.obvizo.v2.classicV3.core.users.data.ClassicUserAuthenticationManager
import com.obvizo.v2.classicV3.core.users.data.jwtoken.store.JWTStoreManagement
import com.obvizo.v2.classicV3.core.users.data.store.UserV3StoreManagement
import com.obvizo.v2.core.data.commerce.models.GBMedia
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.userv3.GBClassicUserV3
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.modules.classicV3.interfaces.IClassicV3UserManager

class GBClassicV3UserManager : IClassicV3UserManager {

    /**
     * Module types that isSectionAccessible denies. Membership is tested with any, so a repeated
     * entry does not change the result.
     */
    private val mRestrictedModuleTypes = arrayOf(
        ModuleType.CHAT,
        ModuleType.LOYALTY,
        ModuleType.CHAT,
        ModuleType.COUPONING,
        ModuleType.USERLIST
    )

    override fun getUserLoggedInLiveData(): LiveData<Boolean> {
        return UserV3StoreManagement.selectorStore.selectorIsLoggedIn()
    }

    override fun getUserEventLiveData(): LiveData<GBApiUserHelper.UserEventType> {
        return UserV3StoreManagement.selectorStore.selectorUserEventType()
    }

    override fun getUserSkippedLoginLiveData(): LiveData<Boolean> {
        return UserV3StoreManagement.selectorStore.selectorHasSkippedLogin()
    }

    override fun doLogout() {
        ClassicUserAuthenticationManager.doLogout()
    }

    override fun reset() {
        ClassicUserAuthenticationManager.reset()
    }

    override fun getClassicUserV3Details() {
        ClassicUserAuthenticationManager.getUserDetails()
    }

    /**
     * Returns false for every section.
     */
    override fun showUnauthorizedScreen(section: String?): Boolean {
        return false
    }

    override fun isCachedUserSubscribed(): Boolean {
        return UserV3StoreManagement.selectorStore.isCachedUserSubscribed()
    }

    /**
     * Returns false whatever the store state.
     */
    override fun showRootLoginView(): Boolean {
        return false
    }

    /**
     * A section of type PROFILE_ADVANCED never asks for the login view. Every other section asks
     * for it unless the store records a skipped login. A null hasSkippedLogin counts as not
     * skipped, so the login view is requested.
     */
    override fun showLoginViewForSection(section: String?): Boolean {
        return when {
            Settings.getGbsettingsSectionsType(section) == ModuleType.PROFILE_ADVANCED -> {
                false
            }
            else -> {
                UserV3StoreManagement.selectorStore.hasSkippedLogin != true
            }
        };
    }

    override fun getUserAvatarLiveData(): LiveData<GBMedia> {
        return UserV3StoreManagement.selectorStore.selectorUserAvatar()
    }

    override fun getUserDetailsResponse(): LiveData<Boolean> {
        return UserV3StoreManagement.selectorStore.onGetUserDetailsResponseDispatched()
    }

    /**
     * A null isLoggedIn counts as logged out.
     */
    override fun isUserLoggedIn(): Boolean {
        return UserV3StoreManagement.selectorStore.isLoggedIn == true
    }

    /**
     * When no user is cached this returns a new empty GBClassicUserV3 instead of null. That object
     * is not put into the store.
     */
    override fun getClassicUserV3(): GBClassicUserV3 {
        return UserV3StoreManagement.selectorStore.user ?: GBClassicUserV3()
    }

    override fun isCurrentTokenValid(): Boolean {
        return JWTStoreManagement.selectorStore.isCurrentTokenValid()
    }

    /**
     * Outside classic V3 every section is open. Otherwise the section's module type is looked up:
     * a section resolving to LOYALTY returns false, and one resolving to PROFILE_ADVANCED returns
     * true.
     */
    override fun isSectionAccessible(sectionName: String?): Boolean {
        if (!GBApiUserHelper.isClassicV3()) return true
        val moduleType = Settings.getGbsettingsSectionsType(sectionName)
        return !(mRestrictedModuleTypes.any { it == moduleType })
   }
}
