/*
 * Builds the bag screen in onCreateView and keeps it in step with LiveData. The bag's lines, the
 * error handler's state and the banner messages are each observed with the view's lifecycle. The
 * checkout button is recomputed whenever the lines or the handler's state change. onResume reloads
 * the bag, and row buttons reach onBagLineChange, which sends the change to CommerceRepository.
 * The banner attached under the COMMERCE_BAG key is detached again in onDestroyView.
 */
package com.obvizo.v2.commerce.core.bag.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.bag.adapters.CommerceBagListAdapter
import com.obvizo.v2.commerce.core.bag.indicators.CommerceBagItemIndicator
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType

/**
 * Screen of the bag section: the bag's lines, each with its quantity and price and buttons to
 * change it, the subtotal, and the checkout button, which [CommerceBagErrorHandler] turns off
 * while the stock or the last error code forbid checkout. Its banner shows the stock messages and
 * the errors of the bag's changes.
 */
class CommerceBagListFragment : SimpleNavbarFragment(), CommerceBagItemIndicator.OnBagLineChangeListener {

    /**
     * Stock of the bag's lines, and whether it lets checkout start.
     */
    enum class BagStockCase(val isCheckoutEnabled: Boolean?) {
        /**
         * Only this case lets checkout start; every other case has isCheckoutEnabled false.
         */
        ALL_IN_STOCK(true),
        CERTAINS_OUT_OF_STOCK(false),
        ALL_OUT_OF_STOCK(false),
        NOT_ENOUGH_QUANTITY(false),
        NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK(false)
    }

    private lateinit var mAdapter: CommerceBagListAdapter
    /**
     * Created with the fragment, but it only works once initializeHandler has run in onCreateView.
     */
    private val mErrorHandler = CommerceBagErrorHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // super runs first because the layout below is inflated into contentView and padded by
        // mNavbar, both of which the base fragment provides.
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val content = inflater.inflate(R.layout.commerce_bag_list_fragment, contentView, true)
        // Top padding equal to the navbar's height, so the list starts below the navbar.
        content.findViewById<View>(R.id.view_container).setPadding(0, mNavbar.navBarHeight, 0, 0)
        // The section's own title goes in the navbar only when the section is not at the root.
        if (!Settings.isSectionOnRoot(mSectionId)) {
            mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId),
                    NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER)
        }
        content.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))

        mAdapter = CommerceBagListAdapter(inflater.context, mSectionId, this)
        content.findViewById<GBRecyclerView>(R.id.view_list).setGBAdapter(mAdapter)
        content.findViewById<BagReminderSubtotalContainer>(R.id.view_dialog_subtotal).initUI(mSectionId, requireActivity())
        val emptyView = content.findViewById<GBTextView>(R.id.view_empty)
        emptyView.text = Languages.getCommerceBagEmptyTitle()

        val checkoutButton = content.findViewById<GBButtonIcon>(R.id.view_checkout_button)
        checkoutButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
        checkoutButton.setText(Languages.getCommerceBagCheckout())
        checkoutButton.setOnClickListener { CommerceCheckoutActivity.startActivity(requireContext(), mSectionId) }

        val banner = content.findViewById<GBTextView>(R.id.view_banner)
        // null data hides the banner. Otherwise the type picks one of three colors: one for
        // SUCCESS, one shared by both warning types, and a third for any other type.
        BannerMessageManager.getInstance().attachBannerView(ModuleType.COMMERCE_BAG.name).observe(viewLifecycleOwner) { data ->
            banner.visibility = if (data == null) View.GONE else View.VISIBLE
            banner.text = data?.message
            banner.setBackgroundColor(when (data?.type) {
                BannerMessageManager.InfoBannerType.SUCCESS -> 0xFF2E7D32.toInt()
                BannerMessageManager.InfoBannerType.ORANGE_WARNING, BannerMessageManager.InfoBannerType.WARNING -> 0xFFE65100.toInt()
                else -> 0xFFC62828.toInt()
            })
        }

        val bagRepository = CommerceRepository.getInstance().bagRepository
        // Checkout is on only when both hold: the handler's state is BAG_CHECKOUT_ENABLED and the
        // bag has at least one line. For example, an enabled state with an empty or null list
        // leaves the button off.
        val refreshCheckout = {
            checkoutButton.isEnabled = mErrorHandler.mBagState.value == CommerceBagErrorHandler.BagState.BAG_CHECKOUT_ENABLED
                    && !bagRepository.listBagVariants.value.isNullOrEmpty()
        }
        // Every update replaces all rows (clear is true). A null or empty list shows the empty
        // text instead.
        bagRepository.listBagVariants.observe(viewLifecycleOwner) { lines ->
            mAdapter.addListData(lines, true)
            emptyView.visibility = if (lines.isNullOrEmpty()) View.VISIBLE else View.GONE
            refreshCheckout()
        }
        // The handler is initialized before its mBagState is observed below.
        mErrorHandler.initializeHandler(requireActivity())
        // A state change alone also refreshes the button, without waiting for the bag's lines to
        // change.
        mErrorHandler.mBagState.observe(viewLifecycleOwner) { refreshCheckout() }
        return root
    }

    override fun onResume() {
        super.onResume()
        // The bag is reloaded each time the screen comes back. The result arrives through the
        // listBagVariants observer set up in onCreateView.
        CommerceRepository.getInstance().loadCommerceBag()
        mErrorHandler.onResume()
    }

    override fun onDestroyView() {
        // Detached with the same key it was attached with in onCreateView, so no banner stays
        // bound once the view is gone.
        BannerMessageManager.getInstance().detachBannerView(ModuleType.COMMERCE_BAG.name)
        super.onDestroyView()
    }

    /**
     * Asks the bag for the change; an error it answers shows in the banner.
     */
    override fun onBagLineChange(item: GBBagVariant, position: Int, quantityChange: Int) {
        // For example, -1 gives PUT with REMOVE, +1 gives PUT with ADD, and 0 gives DELETE with
        // REMOVE.
        val requestType = if (quantityChange == 0) BagRequestType.DELETE else BagRequestType.PUT
        val action = if (quantityChange > 0) BagActionType.ADD else BagActionType.REMOVE
        // A line removed takes all its units out
        val units = if (quantityChange == 0) item.quantity else Math.abs(quantityChange)
        StatsManager.getInstance().commerceStatsManager?.trackCartEvent(item.variant, units.toLong(), action)
        // Only an answer carrying error data reaches the banner, under the same COMMERCE_BAG key
        // the screen attached.
        CommerceRepository.getInstance().addToCartRequest(item.variant, Math.abs(quantityChange), position, requestType, true, action) { response ->
            if (response.hasErrorData()) {
                BannerMessageManager.getInstance().onAPIResponse(ModuleType.COMMERCE_BAG.name, response.errorResponse)
            }
        }
    }

    companion object {
        /**
         * Lets Java callers reach newInstance directly on CommerceBagListFragment.
         */
        @JvmStatic
        fun newInstance(sectionId: String, subsectionIndex: Int): CommerceBagListFragment {
            val fragment = CommerceBagListFragment()
            fragment.createBundle(sectionId, subsectionIndex)
            return fragment
        }
    }
}
