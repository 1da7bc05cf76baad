/*
 * Inflates a checkout block with a title, a billing form, a "ship to a different address" toggle
 * and a shipping form, and in initUI styles them from the design settings of the given section and
 * binds both forms to the inherited view model's form and order LiveData. Observers send billing
 * or shipping forms flagged toUpdateOnServer to the view model, show field errors when asked, and
 * refresh addresses after a flagged signup. The toggle calls back into onCheckedChanged, which
 * stores the choice in the view model. initUI needs mViewModel and its LiveData already set, and a
 * context that is a LifecycleOwner.
 */
package com.obvizo.v2.commerce.core.checkout.views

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
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Implements OnCheckedChangeListener so the instance can register itself as the shipping toggle's
 * listener at the end of initUI.
 */
class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView , CompoundButton.OnCheckedChangeListener{
    lateinit var viewContainer: LinearLayout
    lateinit var titleContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var billingForm: CommerceCheckoutUserFormView
    lateinit var shippingToggle: CommerceCheckoutToggleLineView
    lateinit var shippingForm: CommerceCheckoutUserFormView
    lateinit var billingFormContainer: FrameLayout

    /**
     * Read from the section settings in initUI and passed to both the title container and the
     * toggle, so both follow the same direction.
     */
    private var mIsRtl : Boolean = false

    /**
     * Each of the three constructors inflates the same layout with attachToRoot true and looks up
     * the same children, so the views are ready whichever constructor the framework calls.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    override fun initUI(designSection: String?) {
        super.initUI(designSection)
        // Must be read before the title container and toggle are set up, because both take this
        // flag.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(designSection)
        titleContainer.setIsRtl(mIsRtl)

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // The background colour and its opacity both come from the COMMERCE_BAG design type of
        // this section and are merged by UiUtils.addOpacity.
        setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(designSection, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(designSection, designType) ))

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(designSection, designType))
        titleTextView.setText(Languages.getCommerceCheckoutDetails())

        //INIT BILLING FORM VIEW
        //init email field and signup data
        if(mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled == true) {
            billingForm.setHasEmailField(true)
            billingForm.setSignupLiveData(mViewModel?.signupLiveData!!)
        }else{
            billingForm.setHasEmailField(false)
        }

        //init
        billingForm.initUI(
            designSection,
            mViewModel?.mBillingUserForm!!,
            mViewModel?.mOrderLiveData!!
        )

        //INIT SHIPPING FORM VIEW
        shippingForm.initUI(
            designSection,
            mViewModel?.mShippingUserForm!!,
            mViewModel?.mOrderLiveData!!
        )

        // Each observer casts the context to LifecycleOwner, so hosting this view in a context
        // that is not one throws ClassCastException. Each call to initUI adds another set of
        // observers.
        mViewModel?.let {
            it.mBillingUserForm?.observe(getContext() as LifecycleOwner, androidx.lifecycle.Observer { billingUserForm ->
                if(billingUserForm != null && billingUserForm.toUpdateOnServer) {
                    mViewModel?.updateBillingAddress(billingUserForm)
                }
            })
        }
        mViewModel?.let {
            it.mShippingUserForm?.observe(getContext() as LifecycleOwner, androidx.lifecycle.Observer { shippingUserForm ->
                if(shippingUserForm != null && shippingUserForm.toUpdateOnServer) {
                    mViewModel?.updateShippingAddress(shippingUserForm)
                }
            })
        }
        mViewModel?.let {
            it.mDisplayFormErrors?.observe(getContext() as LifecycleOwner, androidx.lifecycle.Observer { displayFormErrors ->
                if(displayFormErrors!!){
                    displayFieldError()
                    mViewModel?.mDisplayFormErrors?.postValue(false)
                }
            })
        }

        //observe signupLiveData and refresh the form addresses
        mViewModel?.let {
            it.signupLiveData?.observe(getContext() as LifecycleOwner, androidx.lifecycle.Observer { data ->
                if(data!= null && data.getUpdateToServer()) {
                    mViewModel?.refreshFormAddresses()
                }
            })
        }

        //INIT SHIPPING TOGGLE
        shippingToggle.initUI(Languages.getCommerceCheckoutShippingifferent(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(designSection, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(designSection, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(designSection, designType),
            mIsRtl)

        // Registered last so the listener is attached only after the toggle has been styled.
        shippingToggle.setSwitchListener(this)
    }

    /**
     * Lets a caller react to the same flag that onCheckedChanged writes, tied to the context's
     * lifecycle.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>){
        mViewModel?.let {
            it.mShippingFormDiffersFromBilling?.observe(getContext() as LifecycleOwner, observer)
        }
    }

    /**
     * The same index goes to both forms; the default of -1 is passed through unchanged.
     */
    fun displayFieldError( pScrollToFirstErrorView : Int = -1) {
        billingForm.displayFieldError(pScrollToFirstErrorView)
        shippingForm.displayFieldError(pScrollToFirstErrorView)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // Nothing happens when the toggle already matches the stored flag. For example, stored
        // true and isChecked true stops here, while a stored null with isChecked false goes ahead
        // because false is not equal to null.
        if(!(isChecked == mViewModel.let { it?.mShippingFormDiffersFromBilling?.value }))
        {
            if(isChecked)
            {
                // When the switch is turned on, the shipping form starts as a copy of the current
                // billing data.
                shippingForm.updateViewContent(billingForm.mUserFormDataLiveData.value)
            }
            // Setting the value right away notifies observers added through
            // setObserverOnIsDifferentShipping before the addresses are refreshed.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked

            mViewModel?.refreshFormAddresses()
        }

    }

}
