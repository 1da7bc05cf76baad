/*
 * Provides a quick-buy button that either adds one unit of a variant straight to the bag or, for
 * variants with option values, opens the quick-buy popup. initUI styles the button, wires its
 * click handler and starts observing the shared bag LiveData. Whether the button is enabled
 * depends on two flags, loading and hasMoreStock. Both setIsLoading and the bag observer recompute
 * it, and setEnabled copies the result onto the button.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.common.quickbuy.QuickBuyPopupManager
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType

class QuickBuyContainer : RelativeLayout {

    /**
     * Starts true so the button works before any bag has been observed. It is updated only for
     * variants without option values.
     */
    var hasMoreStock = true
    /**
     * True from the start of an add-to-cart request until its callback runs. While it is set, the
     * bag observer cannot re-enable the button mid-request.
     */
    private var loading = false
    var buyButton: GBButtonIcon
    var progressBar: ProgressBar

    constructor(context: Context?) : super(context){
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
        buyButton = findViewById(R.id.quick_buy_button)
        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    fun initUI(uiParams: UIParams, variant: GBVariant){
        GBButtonGlobalStyleHelper.startHelperButton(buyButton)
            .styleButtonWithLevel(2, uiParams.quickBuyButtonSettings)

        buyButton.let {
            it.text = Languages.getCommerceQuickBuyAddToCart()
            it.textView.maxLines = 1
            it.textView.ellipsize = TextUtils.TruncateAt.END
            it.setOnClickListener {
                // A variant with no option values needs no choice from the user, so it is added
                // directly. Otherwise the popup opens so options can be picked.
                if (variant.option_values.isEmpty()) {
                    val currentBag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
                    // With no bag loaded yet, the add is allowed. Otherwise it goes ahead only if
                    // the bag reports more stock for this variant; if not, the click does nothing.
                    if (currentBag == null || currentBag.hasVariantMoreStock(variant.id)) {

                        if (StatsManager.getInstance().commerceStatsManager != null) {
                            StatsManager.getInstance().commerceStatsManager!!.trackCartEvent(
                                variant, 1L, BagActionType.ADD
                            )
                        }

                        // Loading is set before the request, which disables the button and shows
                        // the spinner, so further taps are blocked while the add is pending.
                        setIsLoading(true)
                        // Requests one unit of the variant. Whatever the response, the callback
                        // clears loading on the UI thread through the button's activity.
                        CommerceRepository.getInstance().addToCartRequest(
                            variant, 1, 1,
                            BagRequestType.PUT, false,
                            BagActionType.ADD
                        ) { responseApi ->
                            (it.context as Activity).runOnUiThread {
                                setIsLoading(false)
                            }
                        }
                    }
                } else {
                    QuickBuyPopupManager.initalizePopup(
                        it.context, uiParams.sectionId, variant.product.id, variant.id
                    )
                }
            }
        }

        // Each bag update recomputes stock. For example, with loading false and a bag reporting no
        // more stock, isEnabled becomes false; a later bag with stock enables the button again.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe((context as LifecycleOwner), Observer<GBBag> { bag ->
            bag?.let {
                if (variant.option_values.isEmpty()) {
                    hasMoreStock = bag.hasVariantMoreStock(variant.id)
                    isEnabled = !loading && hasMoreStock
                }
            }
        })
        // Applies the starting state: not loading, enabled if hasMoreStock is true, label shown
        // and spinner hidden.
        setIsLoading(false)
    }

    /**
     * A disabled button stays visible but fades to 0.4 alpha; an enabled one is fully opaque.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buyButton.isEnabled = enabled
        buyButton.alpha = if (enabled) 1.0f else 0.4f
    }

    /**
     * While loading, the label is emptied so the spinner takes its place. The spinner appears only
     * if the button itself is visible.
     */
    fun setIsLoading(isLoading: Boolean){
        loading = isLoading
        isEnabled = !isLoading && hasMoreStock
        buyButton.text = if (isLoading) "" else Languages.getCommerceQuickBuyAddToCart()
        progressBar.visibility = if (isLoading && buyButton.visibility == View.VISIBLE) {
            ProgressBar.VISIBLE
        } else {
            ProgressBar.GONE
        }
    }
}
