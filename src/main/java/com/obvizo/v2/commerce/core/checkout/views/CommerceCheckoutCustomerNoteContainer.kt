/*
 * Shows a titled, multi-line customer-note field in checkout and copies its text into the order
 * held by the checkout view model. Each constructor inflates the layout and binds the child views;
 * initUI must then be called to style the field, attach a text watcher and prefill any saved note.
 * Keystrokes go through the watcher to updateOrderCustomerNoteOnServer, which debounces them on a
 * handler so the order is updated once typing pauses. getFieldViewWithError and displayFieldError
 * let checkout find and flag the field when it is visible but not ready to be sent.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutCustomerNoteContainer : CommerceCheckoutBaseView {

    val TAG = CommerceCheckoutCustomerNoteContainer::class.java.simpleName

    var titleContainer: GBLinearLayout
    var customerNoteTitleTextView: GBTextView
    var customerNoteField: GBProfileBasicField

    val mNoteTextWatcher: TextWatcher
    /**
     * Handler() binds to the looper of the constructing thread. Its queue holds at most the one
     * pending delayed note update, because each update call clears it first.
     */
    val mUpdateOrderDelayHandler: Handler

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById calls below can resolve them.
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        this.titleContainer = findViewById(R.id.customer_note_title_container)
        this.customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        this.customerNoteField = findViewById(R.id.view_tv_customer_note_field)
        this.mNoteTextWatcher = onNoteTextWatcher()
        this.mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        this.titleContainer = findViewById(R.id.customer_note_title_container)
        this.customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        this.customerNoteField = findViewById(R.id.view_tv_customer_note_field)
        this.mNoteTextWatcher = onNoteTextWatcher()
        this.mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)
        this.titleContainer = findViewById(R.id.customer_note_title_container)
        this.customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        this.customerNoteField = findViewById(R.id.view_tv_customer_note_field)
        this.mNoteTextWatcher = onNoteTextWatcher()
        this.mUpdateOrderDelayHandler = Handler()
    }

    fun initUI(uiParams: UIParams) {
        // This must run first: it sets mViewModel, which the visibility lookup and the note
        // prefill below read.
        super.initUI(uiParams.sectionId)

        titleContainer.setIsRtl(uiParams.isRtl)

        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        customerNoteTitleTextView.setGBSettingsFont(uiParams.titleFont)
        customerNoteTitleTextView.text = uiParams.titleText

        val uiParam = GBAbsField.UIParams()
        uiParam.mFieldBorderColor = uiParams.borderColor
        uiParam.mLabelColor = uiParams.borderColor
        uiParam.mFieldTextFont = uiParams.textFont
        uiParam.mIsRtl = uiParams.isRtl

        // A null or empty configured placeholder falls back to the fixed English prompt.
        val placeHolderText = if (Utils.isStringNonNull(uiParams.placeHolderText)) {
            uiParams.placeHolderText
        } else "Enter your message"

        // The visibility argument is null when the view model or its base-infos value is not yet
        // available.
        customerNoteField.initField(uiParam, mViewModel?.mCommerceBaseInfosLiveData?.value?.customer_note_visibility)
        customerNoteField.setLabel(placeHolderText)
        customerNoteField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        // Single-line mode is turned off and the enter action is suppressed, so the field can hold
        // up to 4 visible lines and at most 200 characters.
        customerNoteField.editText.setSingleLine(false)
        customerNoteField.editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        customerNoteField.editTextContainer.editText.maxLines = 4
        customerNoteField.editTextContainer.setMaxLength(200)
        // This watcher feeds each text change into the debounced order update.
        customerNoteField.editTextContainer.textWatcherQueue.add(onNoteTextWatcher())
        customerNoteField.editTextContainer.enableNestedScroll()
        customerNoteField.editTextContainer.setLeftMargin(0)
        customerNoteField.editTextContainer.setRightMargin(0)
        customerNoteField.editTextContainer.backgroundView.setPadding(0, customerNoteField.editTextContainer.backgroundView.paddingTop, 0, customerNoteField.editTextContainer.backgroundView.paddingBottom)

        // Prefills the note already stored on the order. If setText fires the watcher, the delayed
        // comparison finds the note unchanged and sends nothing.
        val customerNote = mViewModel?.mOrderLiveData?.value?.customerNote
        if (Utils.isStringNonNull(customerNote)) {
            customerNoteField.setText(customerNote)
        }
    }

    private fun onNoteTextWatcher(): TextWatcher {

        return object : TextWatcher {

            /**
             * Every change marks the form as being edited and restarts the 1000 ms debounce with
             * the field's current text.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel?.changeEditingFormState(true)
                val customerNote = customerNoteField.getFieldData()
                updateOrderCustomerNoteOnServer(true, customerNote)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

        }
    }

    fun updateOrderCustomerNoteOnServer(withDelay: Boolean, customerNote: String?) {
        // Cancels any pending delayed update, so only the latest call takes effect. For example,
        // keystrokes at 0, 400 and 900 ms produce a single update at about 1900 ms, and a direct
        // call cancels a pending one.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        // With no order loaded, nothing is scheduled and the editing state is left unchanged.
        mViewModel?.mOrderLiveData?.value ?: return

        if (!withDelay) {
            mViewModel?.changeEditingFormState(false)
        }

        if (withDelay) {
            // Debounce: only push the note once typing has paused
            val runnable = Runnable {
                mViewModel?.changeEditingFormState(false)
                val orderCustomerNote = mViewModel?.mOrderLiveData?.value?.customerNote

                // Compares the text captured when the update was scheduled with the order's note
                // at run time, using Kotlin structural equality, so two nulls count as equal.
                if (customerNote != orderCustomerNote) {
                    // The order is flagged, given the new note and only then passed to
                    // updateOrder, which therefore sees both changes.
                    mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true

                    mViewModel?.mOrderLiveData?.value?.customerNote = customerNote

                    mViewModel?.updateOrder()
                }
            }
            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
        } else {
            val orderCustomerNote = mViewModel?.mOrderLiveData?.value?.customerNote

            if (customerNote != orderCustomerNote) {
                mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true

                mViewModel?.mOrderLiveData?.value?.customerNote = customerNote

                mViewModel?.updateOrder()
            }
        }
    }

    /**
     * An id of -1 matches this field as a wildcard. The field is returned only when it is visible
     * and reports it is not ready to be sent; otherwise null is returned.
     */
    fun getFieldViewWithError(id: Int = -1): View? {
        if ((id == R.id.view_tv_customer_note_field || id == -1) && customerNoteField.visibility == View.VISIBLE && !customerNoteField.isFieldReadyToBeSent()) {
            return customerNoteField
        }
        return null
    }

    fun displayFieldError(id: Int = -1) {
        // Uses the same condition as getFieldViewWithError and animates the shop's required-field
        // error message.
        if ((id == R.id.view_tv_customer_note_field || id == -1) && customerNoteField.visibility == View.VISIBLE && !customerNoteField.isFieldReadyToBeSent()) {
            customerNoteField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    data class UIParams(val sectionId: String, val titleFont: GBSettingsFont, val titleText: String, val textFont: GBSettingsFont, private val placeHolderColor: Int, val placeHolderText: String, val borderColor: Int, val isRtl: Boolean) : BaseUIParameters()

    companion object {
        /**
         * Debounce delay in milliseconds, measured from the last text change.
         */
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
}
