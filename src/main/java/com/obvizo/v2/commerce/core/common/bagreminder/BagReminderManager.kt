/*
 * Decides whether to show a bag reminder and, if so, attaches the reminder fragment to the current
 * activity. In initializeReminder, shouldDisplayBagReminder checks the bag, the design setting and
 * the elapsed delay. saveReminderDate then stores the time in the preferences file that
 * checkBagReminderDelay reads. Last, isActivityValid gates the fragment transaction.
 */
package com.obvizo.v2.commerce.core.common.bagreminder

import android.app.Activity
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import java.util.concurrent.TimeUnit

object BagReminderManager {

    private val TAG = BagReminderManager::class.java.simpleName

    private const val PREF_KEY_LAST_REMINDER_DISPLAY_DATE = "lastReminderDisplayDate"

    /**
     * Display the bag reminder on the given activity if all the conditions are met
     */
    fun initializeReminder(activity: Activity) {
        if (shouldDisplayBagReminder()) {
            // The time is saved before the activity check, so even a rejected activity restarts
            // the delay window.
            saveReminderDate()
            if (isActivityValid(activity)) {
                (activity as FragmentActivity).supportFragmentManager.beginTransaction().also {
                    it.add(BagReminderFragment.newInstance(), BagReminderFragment.TAG)
                    // The fragment is added by tag with no container. Allowing state loss avoids
                    // an exception after the activity has saved its state, though the transaction
                    // may then be dropped.
                    it.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Check if we are on a page where we should display the reminder or not
     */
    fun isActivityValid(activity: Activity): Boolean {
        return if (activity is FragmentActivity) {
            // Only fragments held directly by the support fragment manager are checked, so a bag
            // list or reminder already attached there blocks a second reminder.
            activity.supportFragmentManager.fragments.none { it is CommerceBagListFragment || it is BagReminderFragment }
                    && activity !is CommerceCheckoutActivity
        } else {
            false
        }
    }

    /**
     * Check all the conditions to know if the bag reminder should be displayed or not
     */
    fun shouldDisplayBagReminder(): Boolean {
        val bagVariants = CommerceRepository.getInstance().bagRepository.listBagVariants.value
        return when {
            // A null list does not match this branch, so an unloaded bag goes on to the other
            // checks; only a known empty bag stops here.
            bagVariants?.isEmpty() == true -> false
            !Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
                .let { sectionId ->
                    DesignSettings.getGbsettingsSectionsDesignPopupReminderEnabled(
                        sectionId,
                        DesignSettings.DesignType.COMMERCE_BAG)
                } ->  false
            !checkBagReminderDelay() -> false
            else -> true
        }
    }

    /**
     * Check if the bag reminder should be displayed depending on the delay
     */
    fun checkBagReminderDelay() : Boolean {
        val prefs: SharedPreferences =
            GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + "bag_reminder",
                Activity.MODE_PRIVATE
            )

        // With no stored date the reminder has never been shown, so the delay does not apply.
        if(! prefs.contains(PREF_KEY_LAST_REMINDER_DISPLAY_DATE)) return true

        val lastDisplayDate = prefs.getLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, 0)
        val delayInHours = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
            .let { sectionId ->
                DesignSettings.getGbsettingsSectionsDesignShowBagPopupDelay(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG)
            }
        // The comparison is strict. With a 24-hour delay the limit is 86,400,000 ms, so a reminder
        // shown exactly that long ago still waits.
        return (System.currentTimeMillis() - lastDisplayDate) > TimeUnit.HOURS.toMillis(delayInHours.toLong())
    }

    /**
     * Save the current date in shared preferences
     */
    fun saveReminderDate() {
        val prefs: SharedPreferences =
            GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + "bag_reminder",
                Activity.MODE_PRIVATE
            )

        val edit = prefs.edit()?.apply {
            putLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, System.currentTimeMillis())
        }
        // commit writes synchronously and returns a success flag, which is ignored here.
        edit?.commit()
    }
}
