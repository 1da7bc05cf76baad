package com.obvizo.v2.commerce.module.implementations

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.common.bagreminder.BagReminderManager
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The commerce module's side of ICommerceModuleInterface, created by GBCommerceModuleManager.
 */
class GBCommerceModuleBridge : ICommerceModuleInterface {

    private val reminderHandler = Handler(Looper.getMainLooper())

    private val commerceUtils = ICommerceModuleInterface.CommerceUtils { infos, price -> CommerceUtils.getFormattedPrice(infos, price) }

    override fun loadCommerceInfos(webzineId: String?, commerceInfosLive: MutableLiveData<GBCommerceBaseInfos>?) {
        CommerceRepository.getInstance().loadCommerceInfos(webzineId, commerceInfosLive)
    }

    override fun getCommerceBaseInfos(): GBCommerceBaseInfos? = CommerceRepository.getInstance().commerceInfos.value

    override fun getCommerceUtils(): ICommerceModuleInterface.CommerceUtils = commerceUtils

    override fun loadShopContent(webzineId: String?) {
        CommerceRepository.getInstance().fetchCommerceInfos(webzineId)
        CommerceRepository.getInstance().fetchCommerceBag()
    }

    /**
     * Offers the reminder now, then again each time the settings' delay between two reminders
     * has passed, while the same screen stays in front.
     */
    override fun initializeBagReminder(activity: Activity) {
        BagReminderManager.initializeReminder(activity)
        reminderHandler.removeCallbacksAndMessages(null)
        val bagSectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG) ?: return
        val delay = TimeUnit.HOURS.toMillis(DesignSettings.getGbsettingsSectionsDesignShowBagPopupDelay(bagSectionId, DesignSettings.DesignType.COMMERCE_BAG).toLong())
        val screen = WeakReference(activity)
        if (delay > 0) {
            // Past the delay by a second, as the reminder wants more than the delay
            reminderHandler.postDelayed({
                screen.get()?.takeIf { it == GBApplication.getForegroundActivity() }?.let { initializeBagReminder(it) }
            }, delay + 1000)
        }
    }

    override fun resetModule() {
        reminderHandler.removeCallbacksAndMessages(null)
        CommerceRepository.reset()
        // The checkout's rules read the commerce settings of the new repository
        CommerceFormValidator.resetData()
        CatalogProductDetailsRepositoryData.reset()
    }
}
