/*
 * A checkout form view that shows company, VAT number and phone number fields, sets them up from
 * the view model's commerce base infos and design settings in initUI, and writes the user's edits
 * back into the shared order LiveData. initUI has to run after the inherited mViewModel holds an
 * order LiveData with a value, because the phone setup reads that value with a non-null assertion.
 * updateOrder fills the fields from an order and keeps it as mCurrentOrder. The three text
 * watchers copy focused user edits into that order and call updateOrderOnServer, which uses one
 * Handler to debounce the pushes. displayFieldError and getFieldViewWithError both check the
 * fields in the order company, VAT, phone, and -1 means any field.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView
{
    var mandatoryContainer : LinearLayout
    var companyMandatoryField : GBProfileBasicField
    var vatNumberMandatoryField : GBProfileBasicField
    var phoneNumberMandatoryField : GBProfileBasicField

    // Assigned only in initUI, and only when the view model's LiveData is non-null; if it stays
    // unassigned, initPhoneNumberField and updateOrderOnServer throw on access.
    lateinit var mOrderLiveData : MutableLiveData<GBOrder>
    // Set only by updateOrder. Until then the watchers mark the form as being edited but return
    // before storing anything or pushing.
    private var mCurrentOrder : GBOrder? = null
    // True while updateOrder writes the order's values into the fields
    private var mIsUpdatingContent = false

    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher
    val mPhoneNumberTextWatcher : TextWatcher

    // The no-argument Handler binds to the Looper of the thread that builds the view. Every
    // debounced push goes through it, so removeCallbacksAndMessages(null) cancels all pending
    // pushes at once.
    val mUpdateOrderDelayHandler : Handler

    // All three constructors do the same inflation, lookups, watcher creation and Handler setup,
    // so a change to one must be copied to the other two.
    constructor(context: Context?) : super(context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    // The order of steps matters: super.initUI runs first, then the order LiveData is captured,
    // and then each field is built. The phone field needs mOrderLiveData already assigned.
    override fun initUI(settingsKey: String?)
    {
        super.initUI(settingsKey)

        // If this is skipped, mOrderLiveData stays uninitialized and initPhoneNumberField throws
        // when it reads it.
        if(mViewModel?.mOrderLiveData != null)
            mOrderLiveData = mViewModel?.mOrderLiveData!!

        setPadding(0,0,0,0)

        // One params object is shared by the three fields. The subtitle font sets the field text,
        // and the text font's colour sets both the label and the border.
        val params : GBAbsField.UIParams = GBAbsField.UIParams()

        //Get design configurations
        val fontTitle : GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(settingsKey, DesignSettings.DesignType.COMMERCE_BAG)
        val fontText : GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(settingsKey, DesignSettings.DesignType.COMMERCE_BAG)

        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = fontTitle
        params.mLabelColor = fontText.color
        params.mFieldBorderColor = fontText.color

        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(settingsKey)

        initCompanyField(params)
        initVatField(params)
        initPhoneNumberField(params)
    }

    // The field is hidden first and then receives its configured visibility through initField. The
    // VISIBLE checks in updateOrder and in the error methods depend on the visibility it ends up
    // with.
    private fun initCompanyField(params: GBAbsField.UIParams)
    {
        //Hide the field by default
        companyMandatoryField.visibility = View.GONE

        // OPTIONAL is the fallback when the base infos have not arrived yet. The same fallback
        // applies to the VAT and phone fields.
        var companyVisibility : GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if(mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            companyVisibility  = mViewModel?.mCommerceBaseInfosLiveData!!.value!!.company_visibility

        companyMandatoryField.initField(params, companyVisibility)

        companyMandatoryField.setLabel(Languages.getShopCompany())

        companyMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        // The watcher is added to the container's queue and not directly to the EditText.
        companyMandatoryField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)

        //Remove the horizontal padding of the field background
        companyMandatoryField.editTextContainer.backgroundView.setPadding(0, 
            companyMandatoryField.editTextContainer.backgroundView.paddingTop,
            0, companyMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    // Unlike the company and phone fields, this one is not set to GONE before initField.
    private fun initVatField(params: GBAbsField.UIParams)
    {
        var visibility: GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        if(mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            visibility = mViewModel?.mCommerceBaseInfosLiveData!!.value!!.vat_number_visibility

        vatNumberMandatoryField.initField(params, visibility)

        vatNumberMandatoryField.setLabel(Languages.getShopVatNumber())
        // Assigning the filters array replaces any filters already on the EditText, which caps
        // input at 50 characters.
        vatNumberMandatoryField.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME or
                InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        vatNumberMandatoryField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)

        //Remove the horizontal padding of the field background
        vatNumberMandatoryField.editTextContainer.backgroundView.setPadding(0,
            vatNumberMandatoryField.editTextContainer.backgroundView.paddingTop,
            0,
            vatNumberMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    // The phone field is the only one that gets an extra input validator, a Done IME action and an
    // initial value read from the order LiveData.
    private fun initPhoneNumberField(params: GBAbsField.UIParams)
    {
        //Hide the field by default
        var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        phoneNumberMandatoryField.setVisibility(View.GONE)

        if(mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            visibility = mViewModel?.mCommerceBaseInfosLiveData!!.value!!.phone_number_visibility

        phoneNumberMandatoryField.initField(params, visibility)

        // This validator is queried by hasError and getError in displayFieldError and
        // getFieldViewWithError, even when the field counts as ready to be sent.
        phoneNumberMandatoryField.editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))

        phoneNumberMandatoryField.setLabel(Languages.getShopPhoneNumber())

        phoneNumberMandatoryField.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneNumberMandatoryField.editTextContainer.textWatcherQueue.add(mPhoneNumberTextWatcher)
        // The keyboard shows a Done action here because the phone field is the last field of this
        // form.
        phoneNumberMandatoryField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        //Apply an initial value to the field if the phone number exists
        if(Utils.isStringValid(mOrderLiveData.value!!.phone))
            // mIsUpdatingContent is false at this point. The phone watcher still ignores this text
            // unless the field has focus, and it returns early if no order has been stored yet.
            phoneNumberMandatoryField.setText(mOrderLiveData.value!!.phone)

        //Remove the horizontal padding of the field background
        phoneNumberMandatoryField.editTextContainer.backgroundView.setPadding(0,
            phoneNumberMandatoryField.editTextContainer.backgroundView.paddingTop,
            0,
            phoneNumberMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    //Update the fields with the given order
    fun updateOrder(order: GBOrder?)
    {
        // A null order leaves both the fields and mCurrentOrder untouched.
        if(order == null)
            return

        // This raises the guard flag so the watchers skip the setText and clearText calls below
        // and do not push them back. The flag is a plain boolean and is reset only on the normal
        // path.
        mIsUpdatingContent = true
        // The company and VAT fields are changed only while visible. A valid value replaces the
        // text and an invalid one clears it, so for example an empty order.company wipes a visible
        // field that holds typed text.
        if(Utils.isStringValid(order.company) && companyMandatoryField.visibility == View.VISIBLE)
            companyMandatoryField.setText(order.company)
        else if(!Utils.isStringValid(order.company) && companyMandatoryField.visibility == View.VISIBLE)
            companyMandatoryField.editTextContainer.clearText()

        if(Utils.isStringValid(order.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE)
            vatNumberMandatoryField.setText(order.vatNumber)
        else if(!Utils.isStringValid(order.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE)
            vatNumberMandatoryField.editTextContainer.clearText()

        // The phone field is not checked for visibility and is never cleared. An empty order.phone
        // keeps whatever text the field already has.
        if(Utils.isStringValid(order.phone))
            phoneNumberMandatoryField.setText(order.phone)
        mIsUpdatingContent = false

        // The reference is stored, not a copy, so the watchers later change the very order object
        // passed in here.
        mCurrentOrder = order
    }

    //Callback fired when user change VAT number text
    private fun onVatTextWatch(): TextWatcher
    {
        return object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Only the user's edits, made while the field has focus, count. Text set by
                // updateOrder neither marks the form as edited nor triggers a push back.
                if (!mIsUpdatingContent && vatNumberMandatoryField.hasFocus())
                {
                    // The editing state turns true on every focused change, even before an order
                    // exists. Only updateOrderOnServer turns it back to false.
                    mViewModel?.changeEditingFormState(true)

                    if(mCurrentOrder == null)
                        return

                    // The push is skipped when the text matches the stored value. For example,
                    // pasting "AB1" over a field whose order already holds "AB1" changes nothing.
                    if (mCurrentOrder!!.vatNumber != vatNumberMandatoryField.fieldData)
                    {
                        mCurrentOrder!!.vatNumber = vatNumberMandatoryField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        }
    }

    //Callback fired when user change company text
    private fun onCompanyTextWatch(): TextWatcher
    {
        return object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                if (!mIsUpdatingContent && companyMandatoryField.hasFocus())
                {
                    mViewModel?.changeEditingFormState(true)

                    if(mCurrentOrder == null)
                        return

                    // Same comparison as for the VAT field: the push happens only when the company
                    // text differs from the value stored in the order.
                    if (mCurrentOrder!!.company != companyMandatoryField.fieldData)
                    {
                        mCurrentOrder!!.company = companyMandatoryField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        }
    }

    //Display an error on the first invalid field matching the given id (-1 for any field)
    fun displayFieldError(fieldViewId : Int = -1)
    {
        if((fieldViewId == R.id.view_tv_company_mandatory_field || fieldViewId == -1)
            && companyMandatoryField.visibility == View.VISIBLE
            && !companyMandatoryField.isFieldReadyToBeSent)
        {
            companyMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        else if((fieldViewId == R.id.view_tv_vat_number_mandatory_field || fieldViewId == -1)
            && vatNumberMandatoryField.visibility == View.VISIBLE
            && !vatNumberMandatoryField.isFieldReadyToBeSent)
        {
            vatNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        else if((fieldViewId == R.id.view_tv_phone_number_mandatory_field || fieldViewId == -1)
            && phoneNumberMandatoryField.visibility == View.VISIBLE)
        {
            // The required check comes first. The validator's own message is shown only for a
            // field that is filled in but still fails a validator.
            if (!phoneNumberMandatoryField.isFieldReadyToBeSent)
            {
                phoneNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
            else if (phoneNumberMandatoryField.editTextContainer.inputValidators.hasError(phoneNumberMandatoryField.fieldData))
            {
                phoneNumberMandatoryField.animateFieldError(
                    phoneNumberMandatoryField.editTextContainer.inputValidators.getError(
                        phoneNumberMandatoryField.fieldData
                    ).message
                )
            }
        }
    }

    //Get the first field view with an error matching the given id (-1 for any field)
    fun getFieldViewWithError(fieldViewId : Int = -1) : View?
    {
        if((fieldViewId == R.id.view_tv_company_mandatory_field || fieldViewId == -1)
            && companyMandatoryField.visibility == View.VISIBLE)
        {
            if (!companyMandatoryField.isFieldReadyToBeSent)
            {
                return companyMandatoryField
            }
        }

        if((fieldViewId == R.id.view_tv_vat_number_mandatory_field || fieldViewId == -1)
            && vatNumberMandatoryField.visibility == View.VISIBLE)
        {
            if (!vatNumberMandatoryField.isFieldReadyToBeSent)
            {
                return vatNumberMandatoryField
            }
        }

        if((fieldViewId == R.id.view_tv_phone_number_mandatory_field || fieldViewId == -1)
            && phoneNumberMandatoryField.visibility == View.VISIBLE)
        {
            if (!phoneNumberMandatoryField.isFieldReadyToBeSent)
            {
                return phoneNumberMandatoryField
            }
            else if (phoneNumberMandatoryField.editTextContainer.inputValidators.hasError(phoneNumberMandatoryField.fieldData))
            {
                return phoneNumberMandatoryField
            }
        }

        // Returns null when every visible field matching the id passes its checks, or when the id
        // matches none of the three fields.
        return null
    }

    // Pending pushes are cancelled before anything else. That means an immediate call, or a call
    // made while this form is not VISIBLE, also drops a push that was already scheduled.
    fun updateOrderOnServer(withDelay: Boolean)
    {
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        // This checks the visibility of the form view itself, not of its fields.
        if(visibility != View.VISIBLE)
            return

        // Editing state is cleared when the push runs, not when it is scheduled.
        if (withDelay)
        {
            // The runnable reads mCurrentOrder when it runs, so it includes edits made after it
            // was scheduled. For keystrokes at 0, 300 and 700 ms, only the last one survives, and
            // it pushes once at 1700 ms.
            val runnable = Runnable {
                mViewModel?.changeEditingFormState(false)
                if (companyMandatoryField.visibility == View.VISIBLE
                    || vatNumberMandatoryField.visibility == View.VISIBLE
                    || phoneNumberMandatoryField.visibility == View.VISIBLE
                )
                {
                    mCurrentOrder?.toUpdateOnServer = true
                    // setValue runs on the Handler's looper thread, and the value is delivered to
                    // observers at once.
                    mOrderLiveData.value = mCurrentOrder
                }
            }
            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
        }
        else
        {
            mViewModel?.changeEditingFormState(false)
            mCurrentOrder?.toUpdateOnServer = true
            // postValue hands the value to the main thread later instead of setting it at once.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    //Callback fired when user change phone number
    private fun onPhoneNumberTextWatch(): TextWatcher
    {
        return object : TextWatcher
        {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                if (!mIsUpdatingContent && phoneNumberMandatoryField.hasFocus())
                {
                    mViewModel?.changeEditingFormState(true)

                    if(mCurrentOrder == null)
                        return

                    // Unlike the company and VAT fields, there is no equality check, so every
                    // focused phone change reschedules a push.
                    mCurrentOrder!!.phone = phoneNumberMandatoryField.fieldData

                    updateOrderOnServer(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        }
    }

    companion object
    {
        // The debounce delay in milliseconds, counted from the last edit.
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
}
