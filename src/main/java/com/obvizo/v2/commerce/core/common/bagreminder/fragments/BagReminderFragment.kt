/*
 * Shows the shopping bag as a popup dialog. Each resume reloads the bag, and a view model's
 * variant list fills the recycler. The recycler is sized from cell heights that arrive through the
 * same view model and collect in mItemsCellsHeight. Once the number of heights reaches the item
 * count or mMaxItemsDisplayed, whichever is smaller, updateRecyclerViewHeight sets the height. The
 * dialog dismisses on a root or close tap, either button, an item tap, or an empty bag.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderButtonsContainer
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class BagReminderFragment : DialogFragment(), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    companion object {
        val TAG: String = BagReminderFragment::class.java.simpleName
        /**
         * Number of cell heights to wait for before sizing the list; when the bag has at least
         * this many items, the last counted cell only adds half its height.
         */
        private val mMaxItemsDisplayed = 3
        /**
         * Fraction of the usable screen height the item list may take at most.
         */
        private val mPercentageScreenHeight = 0.7

        fun newInstance(): BagReminderFragment {
            return BagReminderFragment()
        }
    }

    private lateinit var dialogContainer: RelativeLayout
    private lateinit var headerContainer: RelativeLayout
    private lateinit var closeButton: AppCompatImageView
    private lateinit var titleTextView: GBTextView
    private lateinit var titleSeparatorView: View
    private lateinit var recyclerContainer: RelativeLayout
    private lateinit var recyclerView: GBRecyclerView
    private lateinit var recyclerSeparatorView: View
    private lateinit var subTotalContainer: BagReminderSubtotalContainer
    private lateinit var buttonsContainer: BagReminderButtonsContainer
    private var mViewModel: BagReminderViewModel? = null
    /**
     * Cell heights in arrival order; cleared on every resume so a reloaded bag starts a fresh
     * count.
     */
    private var mItemsCellsHeight = ArrayList<Int>()
    /**
     * Resolved once at construction; it keys the view model and every design lookup below.
     */
    private var mSectionId: String = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
    private var mBagReminderAdapter: BagReminderAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built here, before any view exists, so onViewCreated can attach it and
        // register this fragment as its click listener.
        mBagReminderAdapter = BagReminderAdapter(requireContext(), mSectionId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bag_reminder_dialog_fragment, container, false) as ViewGroup
        // Clicks that reach the root layout, rather than a child that handles them, close the
        // dialog.
        view.setOnClickListener { dismiss() }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is added, which has not happened yet
        // inside onCreateDialog.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own coloured container visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Done in onStart because the dialog window exists by then; height wraps the content
            // while the width is replaced below.
            dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val params = dialog.window?.attributes
            if (params != null) {
                // Padding is counted on both sides. For example, a 1080 px screen with 16 px
                // padding gives a 1048 px wide dialog.
                val horizontalMargin = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding) * 2
                params.width = UiUtils.getScreenWidth(context) - horizontalMargin
            }
            dialog.window?.attributes = params
            dialog.window?.setDimAmount(0.7f)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing before the reload keeps heights from an earlier display from counting toward
        // the new threshold.
        mItemsCellsHeight.clear()
        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogContainer = view.findViewById(R.id.view_dialog_container)
        headerContainer = view.findViewById(R.id.view_dialog_header_container)
        closeButton = view.findViewById(R.id.view_close_button)
        titleTextView = view.findViewById(R.id.view_tv_dialog_title)
        titleSeparatorView = view.findViewById(R.id.view_title_separator_bottom)
        recyclerContainer = view.findViewById(R.id.view_dialog_recycler_container)
        recyclerView = view.findViewById(R.id.view_recycler_view)
        recyclerSeparatorView = view.findViewById(R.id.view_recycler_view_separator_bottom)
        subTotalContainer = view.findViewById(R.id.view_dialog_subtotal)
        buttonsContainer = view.findViewById(R.id.view_dialog_buttons_view)
        initViewModel()
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        dialogContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, designType))
        closeButton.setColorFilter(DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(mSectionId, designType), PorterDuff.Mode.MULTIPLY)
        closeButton.setOnClickListener { dismiss() }
        val title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, designType)
        if (Utils.isStringValid(title)) {
            titleTextView.text = title
        } else {
            titleTextView.text = Settings.getGbsettingsSectionsTitle(mSectionId)
        }
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, designType))
        titleSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, designType))
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this)
        recyclerView.setGBAdapter(mBagReminderAdapter)
        recyclerSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, designType))
        subTotalContainer.initUI(mSectionId, context)
        buttonsContainer.initUI(mSectionId, object : BagReminderListener {
            override fun onCheckoutButtonClick() {
                dismiss()
            }

            override fun onSeeBagButtonClick() {
                dismiss()
            }
        })
    }

    fun initViewModel() {
        // The view model is scoped to the activity and keyed by mSectionId, so every lookup with
        // that activity and key shares one instance.
        val viewModelProvider = ViewModelProviders.of(activity as FragmentActivity)
        mViewModel = viewModelProvider.get<BagReminderViewModel>(mSectionId, BagReminderViewModel::class.java)
        // Zero or negative heights and an empty bag are ignored. With 2 items the list is sized
        // after the 2nd height; with 3 or more it is sized after the 3rd. Heights arriving after
        // that are still stored but trigger nothing, since the size only equals the threshold
        // once.
        mViewModel?.itemCellHeight?.observe(this, Observer { viewCellHeight ->
            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            val items = bag?.items
            if (items != null) {
                val itemsCount = items.size
                if (itemsCount > 0) {
                    if (viewCellHeight > 0) {
                        mItemsCellsHeight.add(viewCellHeight)
                        if (mMaxItemsDisplayed > itemsCount) {
                            if (mItemsCellsHeight.size == itemsCount) {
                                updateRecyclerViewHeight()
                            }
                        } else {
                            if (mItemsCellsHeight.size == mMaxItemsDisplayed) {
                                updateRecyclerViewHeight()
                            }
                        }
                    }
                }
            }
        })
        mViewModel?.mCommerceBagRepositoryData?.listBagVariants?.observe(this, Observer { variants ->
            if (variants != null && !variants.isEmpty()) {
                // Quantities are adjusted before the adapter receives the variants.
                CommerceBagRepositoryData.adjustBagQuantities(variants)
                mBagReminderAdapter?.addListData(variants, true)
                // Checkout is only disabled when every variant is out of stock, and it is never
                // re-enabled here.
                if (CommerceBagRepositoryData.isWholeBagOutOfStock(variants)) {
                    buttonsContainer.checkoutButton.isEnabled = false
                }
            } else {
                //Dismiss the bag reminder if the bag is empty
                dismiss()
            }
        })
    }

    fun updateRecyclerViewHeight() {
        // The max possible height to display items
        val maxHeight = (UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(context) - context?.resources?.getDimensionPixelOffset(com.obvizo.mygbcommerce.R.dimen.browsing_tabbar_bottom_height)!!) * mPercentageScreenHeight

        // The total height of the items to display
        var totalHeight = 0
        val params = recyclerView.layoutParams
        // Heights [300, 300, 300] give 300 + 300 + 150 = 750. The half last cell signals that more
        // items can be scrolled to. Heights [300, 300] stay below the threshold and give 600.
        for (h in mItemsCellsHeight.indices) {
            // Special case for the last item.
            // Display only half of the item cell's height to indicate scrollable
            var cellHeightToAdd: Int = if (mItemsCellsHeight.size >= mMaxItemsDisplayed) {
                // Only do the special case if the last item is to be displayed
                if (h == mItemsCellsHeight.size - 1) {
                    mItemsCellsHeight[h] / 2
                } else {
                    mItemsCellsHeight[h]
                }
            } else {
                mItemsCellsHeight[h]
            }
            totalHeight += cellHeightToAdd
        }

        // The part is to update the recyclerview height
        if (totalHeight > maxHeight) {
            // The limit is truncated to whole pixels; a total of 1500 against 1260 yields 1260.
            params.height = maxHeight.toInt()
        } else {
            params.height = totalHeight
        }
        recyclerView.layoutParams = params
    }

    override fun onItemClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        // Clicks on any other indicator type are ignored.
        if (indicator is BagReminderItemIndicator) {
            val data = indicator.objectData
            // Opens the product detail for the clicked variant. The section is resolved from the
            // product's first collection id, and the adapter's whole variant list is passed along.
            val extraData = CatalogProductDetailActivity.ProductDetailsDataExtra(data.variant.id,
                    data.variant.product.id,
                    Settings.getCommerceSectionId(data.variant.product.getCollectionIdFromIndex(0).toString())).setVariants((mBagReminderAdapter as BagReminderAdapter).listVariants)
            CatalogProductDetailActivity.startActivity(view?.context, extraData, false, true)
            // The bag dialog closes once the detail screen has been started.
            dismiss()
        }
    }
}
