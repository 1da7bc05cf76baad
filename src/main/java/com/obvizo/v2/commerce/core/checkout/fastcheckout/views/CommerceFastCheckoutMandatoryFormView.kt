/*
 * Shows company and VAT-number inputs in fast checkout, writes what the user types into the
 * current GBOrder and publishes that order through the view model's order LiveData. Each
 * constructor inflates the layout and builds two text watchers and a Handler. initUI then styles
 * both fields from design settings, passes each one a visibility setting from the base infos and
 * adds the watchers. updateOrder copies an order into the visible fields and keeps that order for
 * edits to change, while focused edits restart a one-second timer before the order is pushed.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {

    /**
     * Assigned in initUI only when the view model exposes an order LiveData; updateOrderOnServer
     * writes to it, so it must be assigned before any push or the lateinit read throws.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    /** Company field displayed in the fastCheckout  */
    var mCompanyMandatoryTextField: GBProfileBasicField

    /** VAT field displayed in the fastCheckout  */
    var mVatMandatoryTextField: GBProfileBasicField

    /** Container of the fields  */
    var mMandatoryContainer: LinearLayout

    /** Current order whose fields are edited by this view */
    open var mCurrentOrder: GBOrder? = null

    /**
     * Each constructor builds these watchers, but only initUI adds them to the fields' watcher
     * queues.
     */
    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    /**
     * Debounces the order push, because updateOrderOnServer cancels everything queued here before
     * scheduling again. Created without a Looper, it runs callbacks on the Looper of the thread
     * that built the view.
     */
    val mUpdateOrderDelayHandler: Handler

    companion object {
        val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }

    /**
     * All three constructors do the same work: they inflate the form into this view and look up
     * the container and both fields, which the layout must provide under these ids.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    /***************************************************
     * Initialisation and Lifecycle
     */

    override fun initUI(sectionId: String?) {
        // super.initUI runs before anything here reads mViewModel, which this class never assigns
        // itself.
        super.initUI(sectionId)

        if (mViewModel?.mOrderLiveData != null) {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
        }

        setPadding(0, 0, 0, 0)

        val params = GBAbsField.UIParams()
        // The field text uses the subtitle font, while the label and border both take the text
        // font's color over a transparent background.
        val dataSettingsSubtitle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val dataSettingsText = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = dataSettingsSubtitle
        params.mLabelColor = dataSettingsText.color
        params.mFieldBorderColor = dataSettingsText.color
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        initCompanyField(params)
        initVatField(params)
    }


    private fun initCompanyField(params: GBAbsField.UIParams) {
        // Starts hidden; updateOrder, the delayed push and both error checks only consider fields
        // that are visible.
        mCompanyMandatoryTextField.visibility = View.GONE
        // Like the VAT field below, falls back to OPTIONAL when the base infos are not loaded
        // yet.
        mCompanyMandatoryTextField.initField(params, mViewModel?.mCommerceBaseInfosLiveData?.value?.company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        mCompanyMandatoryTextField.setLabel(Languages.getShopCompany())
        mCompanyMandatoryTextField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        mCompanyMandatoryTextField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        mCompanyMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(params: GBAbsField.UIParams) {
        val visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility
        else
            GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        mVatMandatoryTextField.initField(params, visibility)
        mVatMandatoryTextField.setLabel(Languages.getShopVatNumber())
        // Assigning a new array replaces any filters the edit text already had and caps VAT input
        // at 50 characters.
        mVatMandatoryTextField.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        mVatMandatoryTextField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        mVatMandatoryTextField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        mVatMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    /***************************************************
     * Fields Management
     */

    /**
     * Fills the visible fields with the values contained in the order and keeps
     * the order as the current one.
     */
    fun updateOrder(order: GBOrder?) {
        // A null order fills nothing but still replaces mCurrentOrder, after which the watchers
        // stop pushing edits.
        if (order != null) {
            // Hidden fields are left as they are; a visible field gets the order's value, or is
            // cleared when Utils.isStringValid rejects that value.
            if (Utils.isStringValid(order.company) && mCompanyMandatoryTextField.visibility == View.VISIBLE)
                mCompanyMandatoryTextField.setText(order.company)
            else if (!Utils.isStringValid(order.company) && mCompanyMandatoryTextField.visibility == View.VISIBLE)
                mCompanyMandatoryTextField.editTextContainer.clearText()

            if (Utils.isStringValid(order.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE)
                mVatMandatoryTextField.setText(order.vatNumber)
            else if (!Utils.isStringValid(order.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE)
                mVatMandatoryTextField.editTextContainer.clearText()
        }
        // The reference itself is kept, not a copy, so the watchers' edits change the caller's
        // GBOrder object.
        mCurrentOrder = order
    }

    /***************************************************
     * Listeners Management
     */

    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only edits made while this field has focus count, so a setText from updateOrder
                // into an unfocused field neither marks the form as edited nor pushes the order.
                if (mVatMandatoryTextField.hasFocus()) {
                    // The editing state is raised before the null check, so typing marks the form
                    // as edited even when there is no current order.
                    mViewModel?.changeEditingFormState(true)
                    if (mCurrentOrder == null)
                        return

                    // Comparing first avoids restarting the push timer when the field's data
                    // already equals the stored value.
                    if (mCurrentOrder!!.vatNumber != mVatMandatoryTextField.fieldData) {

                        mCurrentOrder!!.vatNumber = mVatMandatoryTextField.fieldData

                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the VAT watcher for the company field: focus check, editing state, then
                // copy and debounced push only when the value changed.
                if (mCompanyMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)
                    if (mCurrentOrder == null)
                        return

                    if (mCurrentOrder!!.company != mCompanyMandatoryTextField.fieldData) {

                        mCurrentOrder!!.company = mCompanyMandatoryTextField.fieldData

                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    open fun updateOrderOnServer(delayed: Boolean) {
        // Cancelling any pending push first makes each call restart the timer: edits at 0, 300 and
        // 600 ms give a single push at 1600 ms. A hidden form also drops a push that was already
        // scheduled.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (visibility != View.VISIBLE) {
            return
        }
        // Editing ends when the push runs, not when it is scheduled; the watchers set it back to
        // true on the next change.
        if (delayed) {
            // Runs on the handler's thread and uses setValue. It publishes only when at least one
            // field is visible, and it reads mCurrentOrder when it runs, so it sends the order as
            // it stands after the last edit.
            val updateOrder = Runnable {
                mViewModel?.changeEditingFormState(false)
                if (mCompanyMandatoryTextField.visibility == View.VISIBLE || mVatMandatoryTextField.visibility == View.VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    mOrderLiveData.value = mCurrentOrder
                }
            }

            mUpdateOrderDelayHandler.postDelayed(updateOrder, TIME_TO_UPDATE_MULTIPLE)
        } else {
            // The immediate path skips the field visibility check and uses postValue, which hands
            // the value to the main thread; repeated calls before delivery dispatch only the
            // latest value.
            mViewModel?.changeEditingFormState(false)
            mCurrentOrder?.toUpdateOnServer = true
            mOrderLiveData.postValue(mCurrentOrder)
        }

    }

    /**
     * Checks whether the visible field with the given id (or any field when the id
     * is -1) is not ready to be sent.
     *
     * @return the view of the first mandatory field with error, or null if every
     * checked field is ready to be sent
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        // -1 matches both fields, and the company field is checked first, so it is returned when
        // both fail. With the VAT id, a failing company field is ignored and null comes back if
        // VAT is ready.
        return if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && mCompanyMandatoryTextField.visibility == View.VISIBLE && !mCompanyMandatoryTextField.isFieldReadyToBeSent) {
            mCompanyMandatoryTextField
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && mVatMandatoryTextField.visibility == View.VISIBLE && !mVatMandatoryTextField.isFieldReadyToBeSent) {
            mVatMandatoryTextField
        } else {
            null
        }
    }

    /**
     * Displays the error message of the first visible field with the given id (or of
     * any field when the id is -1) that is not ready to be sent.
     */
    fun displayFieldError(fieldId: Int = -1) {
        // Uses the same conditions and order as getFieldViewWithError, so it animates the error on
        // the field that method would return and does nothing when that would be null.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && mCompanyMandatoryTextField.visibility == View.VISIBLE && !mCompanyMandatoryTextField.isFieldReadyToBeSent) {
            mCompanyMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && mVatMandatoryTextField.visibility == View.VISIBLE && !mVatMandatoryTextField.isFieldReadyToBeSent) {
            mVatMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

}
