package com.obvizo.v2.commerce.core.catalog.detail.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDetailsAddtocartButton
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import org.json.JSONObject
import java.io.Serializable

/**
 * Detail of a product of a shop section: the variant it is opened with (see
 * [ProductDetailsDataExtra]), its options, and its "add to cart" button, with the bag's answer
 * under it. The button is on while the bag can take more of the variant.
 */
class CatalogProductDetailActivity : AppCompatActivity() {

    /**
     * What the screen opens: a variant of a product, the section it belongs to, and the variants
     * the opener already has (their products are then not loaded again).
     */
    class ProductDetailsDataExtra(val variantId: String?, val productId: String?, val sectionId: String?) : Serializable {

        private var variantsJson: ArrayList<String> = ArrayList()

        fun setVariants(variants: List<GBVariant>?): ProductDetailsDataExtra {
            variantsJson = ArrayList(variants.orEmpty().map { it.toJSONObject().toString() })
            return this
        }

        fun getVariants(): List<GBVariant> = variantsJson.map { GBVariant(JSONObject(it)) }
    }

    private lateinit var mViewModel: ProductDetailsViewModel
    /* The product's view is tracked once, with the first variant shown */
    private var mViewTracked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.catalog_product_detail_activity)
        val data = intent.getSerializableExtra(EXTRA_DATA) as ProductDetailsDataExtra
        val sectionId = data.sectionId

        val navbar = CommonNavbar(this, sectionId)
        navbar.setTitle(Settings.getGbsettingsSectionsTitle(sectionId),
                NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId) == SettingsConstants.HorizontalAlign.CENTER)
        findViewById<FrameLayout>(R.id.view_navbar_container).addView(navbar,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navbar.navBarHeight, Gravity.TOP))

        CatalogProductDetailsRepositoryData.getInstance().putVariants(data.getVariants())
        mViewModel = ViewModelProviders.of(this).get(data.productId ?: "", ProductDetailsViewModel::class.java)
        mViewModel.initializeViewModel(data.productId, data.variantId)

        findViewById<CatalogProductHeaderDescriptionView>(R.id.view_product_header).initUI(sectionId, mViewModel)
        val addToCartButton = findViewById<CatalogProductDetailsAddtocartButton>(R.id.view_add_to_card_button)
        addToCartButton.initUI(sectionId, mViewModel)
        val messageView = findViewById<GBTextView>(R.id.view_message)

        // The button is on while the bag can take more of the variant shown
        val refreshButton = {
            val variant = mViewModel.variantDetailsLiveData.value
            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            addToCartButton.isEnabled = variant != null && (bag == null || bag.hasVariantMoreStock(variant.id))
        }
        mViewModel.variantDetailsLiveData.observe(this) { variant ->
            refreshButton()
            if (variant != null && !mViewTracked) {
                mViewTracked = true
                trackProductView(variant, sectionId)
            }
        }
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(this) { refreshButton() }
        mViewModel.addToCartResponse.observe(this) { response ->
            messageView.visibility = View.VISIBLE
            messageView.text = if (response.isSuccess) Languages.getCommerceDetailsAddToCartSuccess()
                    else response.errorResponse?.languageString ?: Languages.getCommerceDetailsAddToCartFailed()
        }
        mViewModel.setIsUIInitialized(true)
    }

    /* ---- Stats ---- */

    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Tracks the page of the product, and its view for the shop's stats: the product's id and
     * title, the section's title as its category, the variant's options and price, in the shop's
     * currency.
     */
    private fun trackProductView(variant: GBVariant, sectionId: String?) {
        val product = variant.product ?: return
        StatsManager.getInstance().trackPageView("ProductDetail", product.title)
        val currency = CommerceRepository.getInstance().commerceInfos.value?.currency
        StatsManager.getInstance().commerceStatsManager?.trackViewItem(product.id, product.title,
                Settings.getGbsettingsSectionsTitle(sectionId) ?: "", variant.optionsTextStats, variant.price, currency ?: "")
    }

    companion object {
        private const val EXTRA_DATA = "EXTRA_DATA"

        /**
         * @param newTask           true when context is no activity
         * @param lateralAnimation  true to slide the screen in from the side
         */
        fun startActivity(context: Context?, data: ProductDetailsDataExtra, newTask: Boolean, lateralAnimation: Boolean) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CatalogProductDetailActivity::class.java).putExtra(EXTRA_DATA, data)
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            if (lateralAnimation && context is Activity) {
                context.overridePendingTransition(com.obvizo.mygbcommerce.R.anim.activity_forward_enter_lateral_animation,
                        com.obvizo.mygbcommerce.R.anim.activity_forward_exit_lateral_animation)
            }
        }

        fun startActivity(context: Context, data: ProductDetailsDataExtra) {
            startActivity(context, data, context !is Activity, true)
        }
    }
}
