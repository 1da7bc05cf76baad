package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.users.data.GBCustomerAddress

object CommerceFormValidator
{
    var mCommerceBaseInfosLiveData : LiveData<GBCommerceBaseInfos>
        private set

    init
    {
        // Runs once, on first access to this object. After that, only resetData swaps in another
        // LiveData.
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos()
    }

    fun resetData()
    {
        // This replaces only the reference held here. Callers that kept the previous LiveData
        // still hold the old instance.
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos()
    }

    fun isAddressValid(address : GBCustomerAddress?) : Boolean
    {
        if(address == null)
        {
            return false
        }

        // Fast checkout addresses pass without any field check. Any other type goes through the
        // full check below.
        return when(address.checkoutAddressType)
        {
            GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST -> true  // no need to check if address is valid for checkout fast
            else -> isCheckoutAddressNormalValid(address)
        }
    }

    fun isCheckoutAddressNormalValid(address : GBCustomerAddress) : Boolean
    {
        return   (Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country)
                && Utils.isStringValid(address.firstName))
    }

    // Same as the normal check, but without the first and last name.
    fun isCheckoutAddressFastValid(address : GBCustomerAddress?) : Boolean
    {
        if(address == null)
        {
            return false
        }

        return (isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country))
    }

    // Checks the same fields as the normal check. Unlike isAddressValid, it does not look at the
    // address type.
    fun isCheckoutDifferentBillingAddressFastValid(address : GBCustomerAddress?) : Boolean
    {
        if(address == null)
        {
            return false
        }

        return (Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country))
    }

    fun isCompanyValid(company : String?) : Boolean
    {
        // First we get the visibility data to know if the company field content is mandatory or optional in the checkout
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        // If the settings have no value yet, this is null and the field counts as not mandatory.
        // So only a MANDATORY field needs a non-empty value.
        if(commerceBaseInfos?.company_visibility != GBCommerceBaseInfos.FieldVisibility.MANDATORY)
        {
            return true
        }

        return Utils.isStringValid(company)
    }

    fun shouldDisplayCompanyField(company : String?) : Boolean
    {
        // First we get the visibility data to know if we display the company field in the checkout or not
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        // True only when the field is not HIDDEN and has no value yet, so a filled company hides
        // the field. Settings not loaded yet count as not hidden.
        return (commerceBaseInfos?.company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                && !Utils.isStringValid(company))
    }

    fun shouldDisplayVATnumberField(companyVATNumber : String?) : Boolean
    {
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        return (commerceBaseInfos?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                && !Utils.isStringValid(companyVATNumber))
    }

    fun isVatNumberValid(vatNumber : String?) : Boolean
    {
        // First we get the visibility data to know if the VAT number field content is mandatory or optional in the checkout
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        // As with the company, a null or non-MANDATORY visibility accepts any value.
        if(commerceBaseInfos?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.MANDATORY)
        {
            return true
        }

        return Utils.isStringValid(vatNumber)
    }

    fun isCustomerNoteValid(customerNote : String?) : Boolean
    {
        // First we get the visibility data to know if the customer note field content is mandatory or optional in the checkout
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        if(commerceBaseInfos?.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.MANDATORY)
        {
            return true
        }

        return Utils.isStringValid(customerNote)
    }

    fun isPhoneNumberValid(phoneNumber : String?) : Boolean
    {
        // First we get the visibility data to know if the phone number field content is mandatory or optional in the checkout
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        // If the settings are not loaded or the field is HIDDEN, any value passes. For OPTIONAL,
        // an empty value passes, but a given value needs at least 4 characters. For example, "123"
        // fails and "1234" passes.
        if(commerceBaseInfos?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            && Utils.isStringValid(phoneNumber))
        {
            phoneNumber?.apply {
                return phoneNumber.length >= 4
            }
        }
        else if(mCommerceBaseInfosLiveData.value?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
        {
            if(!Utils.isStringValid(phoneNumber))
            {
                return false
            }
            else
            {
                // we check the phone number content, we must have at least 4 characters
                phoneNumber?.apply {
                    if(phoneNumber.length < 4)
                    {
                        return false
                    }
                }
            }
        }

        return true
    }

    fun shouldDisplayPhoneNumberField(phoneNumber : String?) : Boolean
    {
        // First we get the visibility data to know if we display the phone number field in the checkout or not
        val commerceBaseInfos = mCommerceBaseInfosLiveData.value

        // HIDDEN always hides the field. A non-null number keeps it shown only while it is shorter
        // than 4 characters, so "12" shows it and "1234" does not. A null number shows it.
        return if(commerceBaseInfos?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
        {
            false
        }

        else if(Utils.isStringNonNull(phoneNumber))
        {
            phoneNumber?.length!! < 4
        }

        else
        {
            true
        }
    }
}
