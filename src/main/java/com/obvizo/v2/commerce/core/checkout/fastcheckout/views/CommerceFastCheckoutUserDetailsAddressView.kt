/*
 * Shows the fast-checkout address step: shipping and billing address cards, a "bill to a different
 * address" toggle, and two mandatory-field forms. Each constructor inflates the same layout into
 * this view and binds the child views. initUI must run next to style the children and pass them
 * the modify listener. updateContent then fills them from an order. initUI also observes the
 * inherited view model's order so that orders flagged for the server are sent back.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {


    /**
     * All three constructors repeat the same inflate-and-bind steps, so a layout id change must be
     * made in each one. Otherwise the matching lateinit field stays unset and throws on first
     * access.
     */
    constructor(context: Context) : super(context) {
        // Passing true for attachToRoot puts the inflated children directly under this view, which
        // is what lets the findViewById calls below on this view find them.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    /**
     * These fields are assigned only in the constructors, after the superclass constructor has
     * returned.
     */
    lateinit var infosContainer: LinearLayout
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var shippingAddressContainer: CommerceCheckoutUserAddressView
    lateinit var billingAddress: CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm: CommerceFastCheckoutMandatoryFormView
    lateinit var shippingMandatoryForm: CommerceFastCheckoutMandatoryFormView

    /**
     * Read only inside initUI, so it must be set before initUI runs; assigning it later does not
     * reach the two address views.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    var fragmentManager: FragmentManager? = null

    override fun initUI(section: String?) {
        super.initUI(section)
        // Every design lookup below uses this one fixed design type, so only the section changes
        // which colors and fonts are applied.
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(section, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(section, designType)))

        differentInvoiceToggle.initUI(Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(section, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(section, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(section, designType),
            Settings.getGbsettingsSectionsIsrtl(section))

        shippingMandatoryForm.initUI(section)
        billingMandatoryForm.initUI(section)

        // The non-null assertion throws if section is null, even though initUI accepts null and
        // the earlier calls have already used it.
        shippingAddressContainer.initUI(section!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressContainer.setOnModifyClickListener(onModifyClickListener)
        billingAddress.initUI(section, Languages.getCommerceOrderBillingAdress(), false)
        billingAddress.setOnModifyClickListener(onModifyClickListener)

        // Push the order to the server whenever it is flagged as modified
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner) { gbOrder ->
            if (gbOrder != null && gbOrder.toUpdateOnServer == true) {
                // Comparing with == true treats a null flag as not modified. The observer is bound
                // to the context cast to LifecycleOwner, which throws if the hosting context is
                // not one, and each call to initUI registers another observer.
                mViewModel?.updateOrder()
            }
        }
    }

    fun updateContent(order: GBOrder?) {
        // Both addresses become null unless the current customer has an address and an order is
        // given. For example, a customer with no saved address gets empty address cards even when
        // the order carries addresses.
        val shippingAddress = if (GBAppUser.instance().customer.hasAddress() && order != null) order.shippingAddress else null
        shippingAddressContainer.updateContent(shippingAddress)
        val billingAddress = if (GBAppUser.instance().customer.hasAddress() && order != null) order.billingAddress else null
        // The qualified this is needed because the local val billingAddress above shadows the
        // property of the same name.
        this@CommerceFastCheckoutUserDetailsAddressView.billingAddress.updateContent(billingAddress)

        // The mandatory forms get the order as passed, including null, without the
        // customer-address check used for the address cards.
        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }
}
