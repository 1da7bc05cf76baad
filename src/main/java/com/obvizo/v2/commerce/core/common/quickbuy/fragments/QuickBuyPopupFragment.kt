/*
 * Shows a full-screen popup dialog for buying a product variant quickly, built from a section id,
 * product id and variant id passed as arguments. The fragment gets a ProductDetailsViewModel
 * scoped to the host activity and keyed by product id, then observes its LiveData to fill in the
 * name, image, prices, option list, quantity dropdown and add-to-cart button state. Quantity
 * choices flow both ways: dropdown picks write into the view model's productQuantity, and that
 * LiveData moves the dropdown selection. The dialog closes itself once an add-to-cart that it saw
 * start reports that it has finished.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.mygbcommerce.R
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {
    private var mSectionId: String? = null

    private lateinit var quickBuyPopupView: QuickBuyPopupView

    private var mViewModel: ProductDetailsViewModel? = null

    /**
     * Set when isAddingToCart first reports true, so that only a later false closes the dialog; a
     * false that arrives before any true is ignored.
     */
    private var mIsAddingToCart = false

    /**
     * Built on the first options refresh and then reused, so the list keeps a single adapter.
     */
    private var mOptionsAdapter: CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter? =
        null


    /**
     * Rebuilt from scratch on every variant refresh and handed to the quantity dropdown.
     */
    private val mDropdownItemList = ArrayList<GBUIDropdownItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (activity != null && arguments != null) {
            val productId = arguments!!.getString("EXTRA_PRODUCT_ID")
            val selectedVariantId = arguments!!.getString("EXTRA_VARIANT_ID")

            // Using the product id as the key means any caller in the same activity that asks with
            // that id gets this same instance and shares its state.
            mViewModel =
                ViewModelProviders.of(activity!!).get(
                    productId!!,
                    ProductDetailsViewModel::class.java
                )
            mViewModel!!.initializeViewModel(productId, selectedVariantId)

            mSectionId = arguments!!.getString("SECTION_ID")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = QuickBuyPopupView(requireContext())

        // Without a section id or view model the dialog dismisses itself, but the empty view is
        // still returned so the fragment has a view to attach.
        if (mSectionId != null && mViewModel != null) {
            view.initUI(mSectionId!!, mViewModel!!)
        } else {
            dismiss()
        }


        view.dismissLayer.setOnClickListener { dismiss() }
        // This listener removes itself on the first pre-draw and returns true so the frame draws
        // normally.
        view.quantityDropdown.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.quantityDropdown.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            }
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        quickBuyPopupView = view as QuickBuyPopupView

           /*UI*/

        quickBuyPopupView.titleTextView.text = Languages.getCommerceQuickBuyLayerTitle()
        quickBuyPopupView.closeButtonContainer.setOnClickListener { dismiss() }
        quickBuyPopupView.closeButtonContainer.contentDescription =
            Languages.getAccessibilityCommerceClosePopupButton()
        val dropdown = quickBuyPopupView.quantityDropdown
        dropdown.setDropdownEventListener(this)
        dropdown.setAutoItemSelectionEnabled(false)

        quickBuyPopupView.optionsList.isNestedScrollingEnabled = false


            /*UI Observable*/

        if (mViewModel != null && mViewModel!!.variantDetailsLiveData != null)
            // Variant changes redraw the header and rebuild the quantity list, but only after the
            // UI has been marked initialized at the end of this method.
            mViewModel!!.variantDetailsLiveData!!.observe(
                this,
                Observer<GBVariant> { variant ->
                    if (mViewModel!!.isUIInitialized) {
                        refreshVariant(variant)
                    }
                })

        if (mViewModel != null && mViewModel!!.displayedOptions != null)
            mViewModel!!.displayedOptions!!.observe(this,
                Observer { list: List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>? ->
                    if (mViewModel!!.isUIInitialized) {
                        refreshDisplayedOptions(list)
                    }
                })

        if (mViewModel != null && mViewModel!!.isAddingToCart != null)
            mViewModel!!.isAddingToCart!!.observe(this, { isLoading ->
                if (isLoading != null) {
                    if (isLoading) {
                        mIsAddingToCart = true
                    } else if (!isLoading && mIsAddingToCart) {
                        dismiss()
                    }
                }
            })

        if (mViewModel != null && mViewModel!!.productQuantity != null)
            mViewModel!!.productQuantity!!.observe(this, Observer { quantity: Int? ->
                if (mViewModel!!.isUIInitialized && quantity != null) {
                    // Values up to 10 map to list positions, so 3 selects index 2 ("3") and 10
                    // selects index 9 ("10"). Larger amounts such as 25 are not in the list and
                    // are shown as a typed value instead.
                    if (quantity > 10) {
                        quickBuyPopupView.quantityDropdown.setSelectedValue(quantity.toString())
                    } else {
                        quickBuyPopupView.quantityDropdown.selectItem(quantity - 1)
                    }
                }
            })

        if (mViewModel != null && mViewModel!!.optionsChangePending != null)
            mViewModel!!.optionsChangePending!!.observe(this,{ isPending ->
                if (isPending != null) {
                    // The button is enabled only if no option change is pending, the variant has
                    // stock, and the bag's current value says more of that variant can be added. A
                    // null bag or variant leaves the button disabled.
                    val bag = CommerceRepository.getInstance().bagRepository.getGbBagLive().value
                    val variant = mViewModel?.variantDetailsLiveData?.value
                    val isAddButtonEnabled =
                        variant != null && variant.hasStock() && bag != null && bag.hasVariantMoreStock(
                            variant.id
                        )

                    quickBuyPopupView.addtocartButton.isEnabled = !isPending && isAddButtonEnabled
                }
            })

        if (mViewModel != null) {
            // This is set last, after every observer above is registered and every view is wired,
            // because the observers check this flag before they touch the views.
            mViewModel!!.setIsUIInitialized(true)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        if (dialog.window != null) {
            // Window features have to be requested before the dialog's content is set. The
            // transparent background lets the popup view draw its own surface and dismiss layer.
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            // set the background transparent
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        // safety check
        if (dialog?.window != null) {
            // super.onStart shows the dialog, and resizing its window afterwards makes it fill the
            // screen instead of using the default dialog size.
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (dialog?.window != null) {
            // Applies the QuickBuyDialog style as the window's enter and exit animations.
            dialog!!.window!!.attributes?.windowAnimations = R.style.QuickBuyDialog
        }

    }

    /**
     * Builds entries "1" up to min(max, 10) and adds "10+" when the stock is above 10 or unlimited
     * (-1). For example, 4 gives 1–4, 10 gives 1–10, and 15 or -1 gives 1–10 plus "10+". A value
     * of 0 or less, other than -1, still gives the single entry "1". A null max leaves the current
     * list unchanged.
     */
    private fun setListValues(maxQuantity: Int?) {
        if (maxQuantity != null) {
            mDropdownItemList.clear()

            mDropdownItemList.add(GBUIDropdownItem("1"))

            var stock = maxQuantity
            if (stock == -1 || stock >= 10) {
                stock = 10
            }

            for (i in 1 until stock) {
                mDropdownItemList.add(GBUIDropdownItem((i + 1).toString()))
            }

            if (maxQuantity > 10 || maxQuantity == -1) {
                mDropdownItemList.add(GBUIDropdownItem("10+"))
            }

            quickBuyPopupView.quantityDropdown.setDropdownItems(mDropdownItemList)
        }
    }

    private fun refreshVariant(variant: GBVariant?) {
        if (variant != null) {
            quickBuyPopupView.productNameTextView.text = variant.product.title

            if (variant.media != null) {
                quickBuyPopupView.productImageView.visibility = View.VISIBLE

                // The square thumbnail at original size is loaded with the focal point plugin.
                // With no media, the image view is hidden rather than left showing an earlier
                // variant's picture.
                GBImageLoader.init()
                    .displayInto(quickBuyPopupView.productImageView)
                    .url(
                        variant.media.getMediaUrl(
                            ThumbFormat.SQUARE,
                            CommonConstants.ImageSize.ORIGINAL
                        )
                    )
                    .addImagePlugin(FocalPointImagePlugin())
                    .loadImage()
            } else {
                quickBuyPopupView.productImageView.visibility = View.GONE
            }

            quickBuyPopupView.priceTextView.text = CommerceUtils.getFormattedPrice(variant.price)
            // The compare-at price is shown with strike-through only when it is positive;
            // otherwise the view is hidden.
            if (variant.compareAt > 0.0) {
                quickBuyPopupView.strikePriceTextView.visibility = View.VISIBLE
                quickBuyPopupView.strikePriceTextView.text =
                    CommerceUtils.getFormattedPrice(variant.compareAt)
                quickBuyPopupView.strikePriceTextView.paintFlags =
                    quickBuyPopupView.strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                quickBuyPopupView.strikePriceTextView.visibility = View.GONE
            }

            // The quantity list comes from the view model's available stock, not from the variant
            // passed in, and the selection goes back to the first entry after each rebuild.
            val stock = mViewModel!!.availableStock
            setListValues(stock)

            quickBuyPopupView.quantityDropdown.selectItem(0)
            // If the bag has no value yet, the dropdown keeps its previous enabled state.
            val bag = CommerceRepository.getInstance().bagRepository.getGbBagLive().value
            if (bag != null) {
                quickBuyPopupView.quantityDropdown.isEnabled =
                    variant.hasStock() && bag.hasVariantMoreStock(variant.id)
            }
        }
    }


    private fun refreshDisplayedOptions(list: List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>?) {
        if (mOptionsAdapter == null) {
            mOptionsAdapter = CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter(
                context!!,
                mSectionId,
                mViewModel
            )

            quickBuyPopupView.optionsList.adapter = mOptionsAdapter
        }

        // A null or empty list hides the options view; a non-empty list is pushed into the shared
        // adapter and shown.
        if (list != null && !list.isEmpty()) {
            quickBuyPopupView.optionsList.visibility = View.VISIBLE
            if (mOptionsAdapter != null)
                mOptionsAdapter!!.addListData(list, true)
        } else {
            quickBuyPopupView.optionsList.visibility = View.GONE
        }
    }


    private fun displayQuantityDialog() {
        // The custom quantity dialog is given only the product id and is shown on the activity's
        // fragment manager, so it is not a child of this dialog.
        val quantityCustomDialog = CatalogQuantityCustomDialogFragment(mViewModel?.productId)

        quantityCustomDialog.show(
            activity?.supportFragmentManager!!,
            CatalogQuantityCustomDialogFragment.TAG
        )
    }

    /**
     * "10+" opens the free-entry quantity dialog. Any other entry is one of the numeric labels
     * from setListValues, which is parsed and written to productQuantity; the quantity observer
     * then moves the dropdown selection to match.
     */
    override fun onItemSelected(position: Int, dropdownItem: GBUIDropdownItem) {
        if (dropdownItem.value.contentEquals("10+")) {
            displayQuantityDialog()
        } else {
            mViewModel?.productQuantity?.value = dropdownItem.value.toInt()
        }
    }


    companion object {
        val TAG: String = QuickBuyPopupFragment::class.java!!.getSimpleName()

        /**
         * The argument keys written here must match the ones read in onCreate. If any of them is
         * missing, onCreate does not set up the view model or section, and the dialog dismisses
         * itself.
         */
        fun newInstance(
            sectionId: String,
            productId: String,
            variantId: String
        ): QuickBuyPopupFragment {
            val fragment = QuickBuyPopupFragment()
            val args = Bundle()
            args.putString("SECTION_ID", sectionId)
            args.putString("EXTRA_PRODUCT_ID", productId)
            args.putString("EXTRA_VARIANT_ID", variantId)
            fragment.arguments = args
            return fragment
        }
    }
}
