/*
 * Builds the fast-checkout address section: it inflates a layout holding a shipping form, a
 * billing form and a toggle, then wires them to the view model in initUI. Flagged address edits
 * from either form's LiveData are sent to the view model, and the toggle writes the "shipping
 * differs from billing" flag back to it. initUI must run after mViewModel and its LiveData fields
 * exist, because it force-unwraps them. The context must also be a LifecycleOwner for its
 * observers.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

/**
 * Registers itself as the toggle's checked-change listener, so onCheckedChanged below receives
 * every switch change.
 */
class CommerceFastCheckoutUserFormContainer : CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {
    lateinit var viewContainer: LinearLayout
    lateinit var shippingUserForm: CommerceFastCheckoutUserFormView
    lateinit var billingFormContainer: FrameLayout
    lateinit var billingUserForm:
            CommerceFastCheckoutUserDifferentBillingFormView
    lateinit var shippingToggle: CommerceCheckoutToggleLineView

    /**
     * Each of the three constructors inflates the same layout into this view and then binds the
     * five children by id. A null context fails at context!! before any inflation.
     */
    constructor(context: Context?) : super(context!!) {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    override fun initUI(instance: String?) {
        super.initUI(instance)
        // The side margin pads left, right and bottom but leaves the top at zero.
        val defaultMargin = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(defaultMargin, 0, defaultMargin, defaultMargin)
        // The background is the design-settings list colour with the configured opacity applied.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    instance,
                    DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    instance,
                    DesignType.COMMERCE_BAG
                )
            )
        )

        // Both forms share the order LiveData. If mViewModel or either field is null, the !!
        // throws here before anything else is wired.
        shippingUserForm.initUI(
            instance,
            mViewModel?.mShippingUserForm!!,
            mViewModel?.mOrderLiveData!!
        )

        billingUserForm.initUI(
            instance,
            mViewModel?.mBillingUserForm!!,
            mViewModel?.mOrderLiveData!!
        )

        //Listeners that notify the viewModel that we want to change the billing or shipping address
        mViewModel?.mBillingUserForm?.observe(this.context as LifecycleOwner, { address ->
            if (address != null && address.toUpdateOnServer) {
                // Null addresses and those without toUpdateOnServer are ignored, so only flagged
                // values reach the view model. The cast of context to LifecycleOwner throws if the
                // context is not one.
                mViewModel?.updateBillingAddress(address)
            }
        })
        mViewModel?.mShippingUserForm?.observe(this.context as LifecycleOwner, { address ->
            if (address != null && address.toUpdateOnServer) {
                mViewModel?.updateShippingAddress(address)
            }
        })

        //Toggle for shipping
        shippingToggle.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                instance,
                DesignType.COMMERCE_BAG
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(
                instance,
                DesignType.COMMERCE_BAG
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                instance,
                DesignType.COMMERCE_BAG
            ),
            Settings.getGbsettingsSectionsIsrtl(instance)
        )

        // The listener is attached only after the toggle is initialised, so its setup does not
        // call onCheckedChanged.
        shippingToggle.setSwitchListener(this)
    }

    /**
     * Lets a caller follow the differs flag with the same lifecycle owner. It does nothing if
     * mViewModel or the flag is null.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(
            this.context as LifecycleOwner,
            observer
        )
    }

    /**
     * For example, the flag holds false and the user switches on, so isChecked true differs from
     * false and the change is applied. If the flag already holds true, isAlreadySet is true and
     * nothing runs. A null flag value never equals isChecked, so it is treated as not yet set.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        /*
        * if the value returned by the observer (is different shippingAddress  is the same as the returned 
        * value from the isCheckedChangeListener (observer has the priority to call the function), 
        * the new value is already set by the observer 
        * (avoids doing an infinite loop in the viewModel <--> isCheckedListener) 
        */
        val isAlreadySet =
            mViewModel?.mShippingFormDiffersFromBilling?.let { return@let isChecked == it.value }
                ?: false

        if (!isAlreadySet) {
            if (isChecked) {
                // Turning the toggle on pre-fills the billing form with the current shipping form
                // value. Turning it off leaves the billing form as it is.
                billingUserForm.updateViewContent(shippingUserForm.mUserFormDataLiveData.value)
            }

            // The flag is written before the refresh, so refreshFormAddresses sees the new state.
            // Its observers will then report a value equal to the toggle, which the isAlreadySet
            // check skips.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked

            mViewModel?.let {
                it.refreshFormAddresses()
            }
        }
    }
}
