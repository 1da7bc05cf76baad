/*
 * Stacks two name fields above a CommerceFastCheckoutUserFormView. initUI hands both live data
 * objects to the address form and styles the name fields. A name edit copies both names into the
 * address form's current data and passes it on through updateAddressServer. updateViewContent
 * works in the other direction, filling all the fields from an address. Validation checks the
 * names first and then defers to the address form.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Billing address of the fast checkout when it differs from the shipping one: the first and last
 * name of the billed person above the address form, all written into the billing form's address
 * and sent as the address form sends its own fields.
 */
class CommerceFastCheckoutUserDifferentBillingFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    val firstNameField = GBProfileBasicField(context)
    val lastNameField = GBProfileBasicField(context)
    val addressForm = CommerceFastCheckoutUserFormView(context)

    /** While true, the names shown come from the address and are not written back. */
    private var mIsUpdatingContent = false

    /**
     * Both name fields share this one watcher, and it reads both fields on each keystroke, so the
     * address always carries the pair of names.
     */
    private val mNameTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // setText in updateViewContent fires this watcher at once, and the flag stops names
            // that came from the address from being sent back as an edit.
            if (!mIsUpdatingContent) {
                val address = addressForm.getCurrentUserFormData()
                address.firstName = firstNameField.fieldData
                address.lastName = lastNameField.fieldData
                addressForm.updateAddressServer(true, address)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    init {
        orientation = VERTICAL
        addView(firstNameField, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(lastNameField, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(addressForm, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLiveData: MutableLiveData<GBOrder>) {
        addressForm.initUI(sectionId, userFormDataLiveData, orderLiveData)

        // Both name fields get the same styling from these parameters.
        val uiParams = GBAbsField.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mLabelColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color
            mFieldBorderColor = mLabelColor
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }
        for ((field, label) in listOf(firstNameField to Languages.getShopFirstName(), lastNameField to Languages.getShopLastName())) {
            field.initField(uiParams, true)
            field.setLabel(label)
            field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            field.editTextContainer.textWatcherQueue.add(mNameTextWatcher)
        }
    }

    fun updateViewContent(address: GBCustomerAddress?) {
        // A null address leaves the name fields as they are, but it is still passed on to the
        // address form.
        if (address != null) {
            mIsUpdatingContent = true
            firstNameField.setText(address.firstName)
            lastNameField.setText(address.lastName)
            mIsUpdatingContent = false
        }
        addressForm.updateViewContent(address)
    }

    /**
     * @return the first field that can't be sent: a name, then the address form's fields
     */
    fun getFieldViewWithError(): View? = when {
        // This check order matches displayFieldError, so the error is shown on the same field that
        // is returned here.
        !firstNameField.isFieldReadyToBeSent() -> firstNameField
        !lastNameField.isFieldReadyToBeSent() -> lastNameField
        else -> addressForm.getFieldViewWithError()
    }

    /** Shows the error of the field that getFieldViewWithError gives. */
    fun displayFieldError() {
        when {
            !firstNameField.isFieldReadyToBeSent() -> firstNameField.animateFieldError(Languages.getShopErrorFirstnameRequired())
            !lastNameField.isFieldReadyToBeSent() -> lastNameField.animateFieldError(Languages.getShopErrorLastnameRequired())
            else -> addressForm.displayFieldError()
        }
    }
}
