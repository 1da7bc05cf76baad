/*
 * Watches the bag repository's LiveData and network connectivity. From that it works out a stock
 * case for the bag, shows or hides the bag banner for that case, and publishes through mBagState
 * whether checkout is enabled. initializeHandler must run first, with a context that is a
 * LifecycleOwner, since it registers every observer. The observers share mCurrentBagStockState,
 * mCurrentErrorCode and mDisplayNotEnoughQuantityBanner. checkBagState lets a stored checkout
 * error code take precedence over the stock case.
 */
package com.obvizo.v2.commerce.core.bag.utils

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment.BagStockCase
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.BannerMessageData
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CommerceBagErrorHandler {
    /**
     * Stays null until initializeHandler runs. checkBagState treats null as checkout disabled.
     */
    private var mCurrentBagStockState: BagStockCase? = null

    /**
     * When set, the next non-null bag list update is skipped entirely and the flag is cleared.
     */
    private var mDisplayNotEnoughQuantityBanner = false

    val mBagState = MutableLiveData<BagState>()

    // Error code of the last checkout error, -1 when there is none
    private var mCurrentErrorCode = -1

    /**
     * The stock state starts as ALL_IN_STOCK, so a first list that is fully in stock shows no
     * banner. resetBagState then loads any pending checkout error before the observers start.
     */
    fun initializeHandler(context: Context) {
        mCurrentBagStockState = BagStockCase.ALL_IN_STOCK
        this.resetBagState()
        this.initObservers(context)
    }

    fun initObservers(context: Context) {
        // The context is cast to LifecycleOwner, so any other context throws. bagRepository is
        // asserted non-null.
        CommerceRepository.getInstance().bagRepository!!.listBagVariants.observe(context as LifecycleOwner) { list: List<GBBagVariant?>? ->
            if (list == null) {
                return@observe
            }
            // Banner handling runs only when the case differs from the stored one. For example, a
            // change from ALL_IN_STOCK to NOT_ENOUGH_QUANTITY shows the quantity banner and sets
            // the skip flag. The following list update is then ignored even if its case changed.
            val currentBagStockCase = getBagCase(list)
            if (mDisplayNotEnoughQuantityBanner) {
                mDisplayNotEnoughQuantityBanner = false
            } else if (mCurrentBagStockState !== currentBagStockCase) {
                manageBagStockCase(currentBagStockCase)
                // Runs after the case is handled, so a NOT_ENOUGH_QUANTITY case arms the flag that
                // skips the next update.
                manageBagQuantities()
            }
        }
        // The quantity-editing, item-removal and connectivity observers each recompute the
        // checkout state.
        CommerceRepository.getInstance().bagRepository!!.isBagEditingQuantity.observe(context) { isBagEditingQuantity: Boolean? -> checkBagState() }
        CommerceRepository.getInstance().bagRepository!!.notifyItemPositionRemoved.observe(context) { position: Int? -> checkBagState() }
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(context) { isConnected: Boolean? -> checkBagState() }
    }

    fun onResume() {
        checkBagState()
    }

    private fun getBagCase(variants: List<GBBagVariant?>): BagStockCase {
        // The order of checks decides overlapping cases. A bag with both out-of-stock and
        // short-quantity items is checked first. Next comes a fully out-of-stock bag, so two
        // out-of-stock variants with no short ones give ALL_OUT_OF_STOCK rather than
        // CERTAINS_OUT_OF_STOCK.
        if (CommerceBagRepositoryData.hasOutOfStockProduct(variants)
            && CommerceBagRepositoryData.hasNotEnoughQuantityProduct(
                variants
            )
        ) {
            return BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK
        } else if (CommerceBagRepositoryData.isWholeBagOutOfStock(variants)) {
            return BagStockCase.ALL_OUT_OF_STOCK
        } else if (CommerceBagRepositoryData.hasNotEnoughQuantityProduct(variants)) {
            return BagStockCase.NOT_ENOUGH_QUANTITY
        } else if (CommerceBagRepositoryData.hasOutOfStockProduct(variants)) {
            return BagStockCase.CERTAINS_OUT_OF_STOCK
        }
        return BagStockCase.ALL_IN_STOCK
    }

    private fun manageBagStockCase(bagStockCase: BagStockCase?) {
        // The case is stored before the null check, so a null case also clears the state, and
        // checkBagState then disables checkout.
        mCurrentBagStockState = bagStockCase
        if (bagStockCase == null) return
        val data: BannerMessageData?
        when (bagStockCase) {
            BagStockCase.CERTAINS_OUT_OF_STOCK -> data = BannerMessageData(
                Languages.getCommerceBagAlertNoStock(),
                BannerMessageManager.InfoBannerType.ERROR,
                true
            )

            BagStockCase.ALL_OUT_OF_STOCK -> data = BannerMessageData(
                Languages.getCommerceBagAlertNoStockAtAll(),
                BannerMessageManager.InfoBannerType.ERROR,
                true
            )

            BagStockCase.NOT_ENOUGH_QUANTITY -> data = BannerMessageData(
                Languages.getCommerceBagAlertQuantity(),
                BannerMessageManager.InfoBannerType.ERROR,
                true
            )

            // This is the only case that hides the banner, and no new banner is shown.
            BagStockCase.ALL_IN_STOCK -> {
                data = null
                BannerMessageManager.getInstance().hideMessage(ModuleType.COMMERCE_BAG.name)
            }

            // The mixed case reuses the partial out-of-stock text.
            BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK -> data = BannerMessageData(
                Languages.getCommerceBagAlertNoStock(),
                BannerMessageManager.InfoBannerType.ERROR,
                true
            )

            else -> data = null
        }
        // mBagState is updated for the new case before the banner is displayed.
        this.checkBagState()
        if (data != null) {
            BannerMessageManager.getInstance().displayMessage(ModuleType.COMMERCE_BAG.name, data)
        }
    }

    // Force bag blocking depending on error code or not enough stock
    fun checkBagState() {
        // Starts as enabled, and the branches below can only switch it to disabled.
        var newBagState = BagState.BAG_CHECKOUT_ENABLED
        val bagRepo = CommerceRepository.getInstance().bagRepository
        when (mCurrentErrorCode) {
            // For these error codes, checkout stays disabled until a quantity edit is in progress
            // or an item removal has been notified. In either of those cases resetBagState
            // re-reads checkoutError, and this call then publishes BAG_CHECKOUT_ENABLED.
            2019, 2020, 2021, 2022 -> {
                if (bagRepo!!.isBagEditingQty || bagRepo.notifyItemPositionRemoved.value != null) {
                    resetBagState()
                } else {
                    newBagState = BagState.BAG_CHECKOUT_DISABLED
                }
            }
            else -> {
                val bagStockCase = mCurrentBagStockState
                // Checkout is enabled only when no quantity edit is in progress, the network is
                // up, a stock case is known and that case's isCheckoutEnabled is true. That flag
                // is asserted non-null.
                val enableCheckout =
                    !CommerceRepository.getInstance().bagRepository!!.isBagEditingQty &&  // bag quantity is not modified
                            GBNetworkManager.instance()
                                .hasNetwork() && bagStockCase != null && bagStockCase.isCheckoutEnabled!!
                if (!enableCheckout) {
                    newBagState = BagState.BAG_CHECKOUT_DISABLED
                }
            }
        }
        mBagState.value = newBagState
    }

    // Reset error code if there's no checkout error
    private fun resetBagState() {
        // With no checkout error, this clears the code, hides the banner and enables checkout.
        // Otherwise it adopts the error's code, so checkBagState takes its error-code branch.
        val bagStateBanner =
            CommerceRepository.getInstance().bagRepository!!.checkoutError
        if (bagStateBanner == null) {
            mCurrentErrorCode = -1
            BannerMessageManager.getInstance().hideMessage(ModuleType.COMMERCE_BAG.name)
            mBagState.value = BagState.BAG_CHECKOUT_ENABLED
        } else {
            mCurrentErrorCode = bagStateBanner.errorCode
        }
    }

    private fun manageBagQuantities() {
        // Asserted non-null, because the caller has just stored the result of getBagCase, which
        // always returns a case.
        val bagStockCase = mCurrentBagStockState!!
        if (bagStockCase.equals(BagStockCase.NOT_ENOUGH_QUANTITY)) {
            mDisplayNotEnoughQuantityBanner = true
        }
    }

    enum class BagState {
        BAG_CHECKOUT_DISABLED,
        BAG_CHECKOUT_ENABLED
    }
}
