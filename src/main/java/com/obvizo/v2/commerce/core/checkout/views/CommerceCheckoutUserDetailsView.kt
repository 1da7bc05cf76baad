/*
 * Shows the checkout's user-details section: a shipping address block, a billing address block, a
 * mandatory form under each, and a toggle line for a separate invoice address. Each constructor
 * inflates the same layout and binds the child views. initUI then styles the section from
 * per-section design settings, hands the modify listener to both address views, and starts
 * observing the order. updateContent pushes an order's data into the children. Set
 * onModifyClickListener before initUI, and call initUI before updateContent.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {
    lateinit var infosContainer: LinearLayout
    lateinit var shippingAddressView: CommerceCheckoutUserAddressView
    lateinit var shippingMandatoryForm: CommerceCheckoutMandatoryFormView
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var billingAddressContainer: LinearLayout
    lateinit var billingAddressView: CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm: CommerceCheckoutMandatoryFormView

    var fragmentManager: FragmentManager? = null

    /**
     * initUI copies this listener into both address views once, so a listener assigned after
     * initUI never reaches them.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    /**
     * The same layout is inflated into this view in every constructor. Because findViewById
     * results go into non-null lateinit fields, a missing id throws here rather than on later use.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    /**
     * Builds the section for sectionUID, which must not be null because of the assertion below.
     * The view's context must be a LifecycleOwner, or the cast in the observer registration
     * throws.
     */
    override fun initUI(sectionUID: String?) {
        super.initUI(sectionUID)

        // All design lookups in this method use the COMMERCE_BAG design type rather than a type
        // chosen by the caller.
        val orderDesignType = DesignSettings.DesignType.COMMERCE_BAG

        // The section background is the configured colour with the configured opacity applied
        // through UiUtils.addOpacity.
        this.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionUID, orderDesignType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionUID, orderDesignType) ))

        // The toggle takes its label, font, normal and selected colours, and right-to-left flag
        // from the section's settings.
        differentInvoiceToggle.initUI(Languages.getCommerceCheckoutBillDifferent(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionUID, orderDesignType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionUID, orderDesignType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionUID, orderDesignType),
                Settings.getGbsettingsSectionsIsrtl(sectionUID))

        // The third argument is true for the shipping block and false for the billing block.
        shippingAddressView.initUI(sectionUID!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressView.setOnModifyClickListener(this.onModifyClickListener)

        billingAddressView.initUI(sectionUID, Languages.getCommerceOrderBillingAdress(), false)
        billingAddressView.setOnModifyClickListener(this.onModifyClickListener)

        // Both forms are initialised with the same section id. Their content comes later through
        // updateContent.
        shippingMandatoryForm.initUI(sectionUID)
        billingMandatoryForm.initUI(sectionUID)

        // Push the order to the server whenever it is flagged as changed
        mViewModel?.mOrderLiveData?.observe((context as LifecycleOwner), Observer<GBOrder?> { gbOrder ->
            if(gbOrder != null) {
                // Null emissions are ignored, and only orders flagged toUpdateOnServer trigger
                // updateOrder. Every flagged emission sends a request while the lifecycle owner is
                // active.
                if(gbOrder.toUpdateOnServer){
                    mViewModel?.updateOrder()
                }
            }
        })
    }

    /**
     * A null order passes null addresses and a null order to all four children, so clearing the
     * section is left to each child.
     */
    fun updateContent(gbOrder: GBOrder?) {
        shippingAddressView.updateContent(gbOrder?.shippingAddress)
        billingAddressView.updateContent(gbOrder?.billingAddress)
        shippingMandatoryForm.updateOrder(gbOrder)
        billingMandatoryForm.updateOrder(gbOrder)
    }
}
