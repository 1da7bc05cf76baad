package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress

import org.json.JSONObject

class FastCheckoutViewModel(application : Application): CommerceCheckoutViewModel(application) {

    val mShippingTypeSelected = MutableLiveData<GBShippingMethod.ShippingType>()
    private val mLocalOrderLiveData = MutableLiveData<GBOrder?>()

    /**
     * Both forms are seeded here so the validators and update paths never start from an empty
     * form.
     */
    init {
        generateDefaultCustomerAddress()
    }

    fun generateDefaultCustomerAddress(): GBCustomerAddress {
        val address = GBCustomerAddress().apply {
            country = CommerceUtils.getDefaultCountryString()
            checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        }

        // One instance backs both forms, so an edit through either is seen by the other until a
        // setter posts a different object.
        mBillingUserForm.value = address
        mShippingUserForm.value = address

        return address
    }

    fun saveCurrentOrderInformation() {
        // This snapshot keeps the order id and addresses from before the shipping method reset,
        // because the patch response replaces mOrderLiveData.
        mLocalOrderLiveData.value = mOrderLiveData.value
    }

    fun resetShippingMethodSelection() {
        mShippingMethodSelected.value = ""
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderShippingMethod(
            mLocalOrderLiveData.value?.id,
            "",
            mSelectedDeliverySlot.value,
            fun(dataResponse: CommerceAPIResponse<GBOrder>) {
                if (dataResponse.isSuccess) {
                    (mOrderLiveData as MutableLiveData<GBOrder>).postValue(dataResponse.dataResponse)
                    // The addresses come from the snapshot rather than the response, which
                    // postValue may not have applied yet.
                    val shipping = mLocalOrderLiveData.value?.shippingAddress
                    val billing = mLocalOrderLiveData.value?.billingAddress
                    updateCustomerAddressAPI(shipping, billing)
                }
                else {
                    changeIsLoadingState(false)

                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        dataResponse.errorResponse
                    )
                }

                // This runs on both success and failure, so observers can tell once a shipping
                // type is also selected.
                mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())
            }
        )
    }

    /**
     * Set the billing user form with the given address, marked as a fast checkout address.
     * @param address The address edited by the user
     */
    override fun setBillingUserForm(address: GBCustomerAddress?) {
        address?.checkoutAddressType= GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mBillingUserForm.postValue(address)
    }

    /**
     * Set the shipping user form with the given address, marked as a fast checkout address.
     * @param address The address edited by the user
     */
    override fun setShippingUserForm(address: GBCustomerAddress?) {
        address?.checkoutAddressType= GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mShippingUserForm.postValue(address)
    }

    /**
     * Specialised updateCustomerAddressAPI function depending on the type ShippingType the user
     * selected.
     * @param shippingAddress The address of shipping edited by the user.
     * @param billingAddress The address of billing edited by the user
     */
    override fun updateCustomerAddressAPI(shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?) {
        // The flag is cleared before the early return, so a call made with no shipping type still
        // marks the order as handled.
        mOrderLiveData.value?.toUpdateOnServer = false

        // With no shipping type chosen, nothing is sent and the loading state is left unchanged.
        if (mShippingTypeSelected.value == null) {
            return
        }
        if (mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            // Pickup sends only names and contact details through a patch of the order, and the
            // billing argument is ignored.
            updateCustomerOrderAddress(shippingAddress)
        }
        else {
            super.updateCustomerAddressAPI(shippingAddress, billingAddress)
        }
    }

    /**
     * Use the patchOrder function to assign the customer address to the order without using the
     * updateCustomerAddressAPI.
     */
    fun updateCustomerOrderAddress(address: GBCustomerAddress?) {

        address?.toUpdateOnServer = false
        // The pickup address also becomes the billing form, so later validation reads the same
        // values.
        address?.let { mBillingUserForm.postValue(it) }

        val orderParams = JSONObject()

        // Empty strings are sent instead of null because JSONObject.put with a null value removes
        // the key.
        orderParams.put("first_name", if (Utils.isStringValid(address?.firstName)) address?.firstName else "")
        orderParams.put("last_name", if (Utils.isStringValid(address?.lastName)) address?.lastName else "")
        orderParams.put("phone", if (Utils.isStringValid(mOrderLiveData.value?.phone)) mOrderLiveData.value?.phone else "")
        orderParams.put(
            "email",
            signupLiveData.value?.email.takeIf { Utils.isStringValid(signupLiveData.value?.email) } ?: ""
        )

        CheckoutAPIManager.patchOrderParams(
            mOrderLiveData.value?.id,
            orderParams
        ) { response ->
            changeIsLoadingState(false)
            if (response.isSuccess) {
                (mOrderLiveData as MutableLiveData<GBOrder>).postValue(response.dataResponse)
            }
            else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    response.errorResponse
                )
            }
        }

    }

    /**
     * Function to determine if shipping methods are available or not for the order,
     * for the shipping type the user selected.
     */
    override fun hasShippingMethodsAvailable(order : GBOrder): Boolean {

        // An order without any shipping method fails here whatever type was selected.
        if (!order.hasShippingMethods()) {
            return false
        }

        return order.hasShippingMethodsWithShippingType(mShippingTypeSelected.value)
    }

    override fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        // A name counts as present if either the default form or the order holds one.
        val defaultFormValue = Utils.isStringNonNull(getDefaultUserFormData().value?.firstName) ||
                Utils.isStringNonNull(order.firstName)

        val defaultLastnameValue = Utils.isStringNonNull(getDefaultUserFormData().value?.lastName) ||
                Utils.isStringNonNull(order.lastName)

        val validPhoneNumber = CommerceFormValidator.isPhoneNumberValid(order.phone)

        if (!defaultFormValue || !defaultLastnameValue || !validPhoneNumber) {
            return ReadyToPayState.INVALID_USER_DETAILS_FORM
        }

        // Pickup needs no address, so address validation is skipped entirely.
        if (mShippingTypeSelected.value != null &&
            mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            return null
        }

        // Validate fast checkout addresses when shipping type is delivery
        if (!CommerceFormValidator.isCheckoutAddressFastValid(mShippingUserForm.value)) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        }
        if (!CommerceFormValidator.isCheckoutAddressFastValid(mBillingUserForm.value)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }
        // mShippingFormDiffersFromBilling must be set by now, otherwise the !! throws.
        if (mShippingFormDiffersFromBilling.value!! && !CommerceFormValidator.isCheckoutDifferentBillingAddressFastValid(
                mBillingUserForm.value!!)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }

        return null
    }

    /**
     * In fast checkout the shipping form is the default user form.
     */
    override fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mShippingUserForm
    }

    override fun registerUser() {
        if (mShippingTypeSelected.value != null &&
            mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP
        ) {
            registerUserNoAddress()
        }
        else {
            super.registerUser()
        }
    }

    /**
     * Creates a customer account without any address, used when the shipping type is Pickup.
     */
    fun registerUserNoAddress() {
        changeIsLoadingState(true)

        // The !! below relies on isReadyToPay only passing once the order and signup data exist.
        if(isReadyToPay()){

            val user = mOrderLiveData.value!!
            val signup = signupLiveData.value!!

            CheckoutAPIManager.registerUserNoAddress(
                signup.email,
                signup.password,
                user.phone,
                user.firstName,
                user.lastName,
            ) { response ->

                changeIsLoadingState(false)
                // The response may be null, which is handled like a failure.
                if (response?.isSuccess == true) {
                    updateUserRegisteredToPay()
                }
                else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response?.errorResponse
                    )
                }
            }

        }else {
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    BannerMessageManager.InfoBannerType.ERROR,
                )
            )

            changeIsLoadingState(false)
        }
    }

    /**
     * The billing address is updated on the server.
     * A call to the API is made as a result.
     */
    override fun updateBillingAddress(address: GBCustomerAddress?) {
        updateCustomerAddressAPI(null, address)
    }

    /**
     * The shipping address is updated on the server.
     * If the shipping form is different than the billing form, the billing address is also updated.
     * A call to the API is made as a result.
     */
    override fun updateShippingAddress(address: GBCustomerAddress?) {

        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(address, mBillingUserForm.value)
        } else {
            // Shipping and billing share this object, so it is flagged as not shipping before
            // being sent as both.
            address?.isShipping = false
            updateCustomerAddressAPI(address, address)
        }
    }

    /**
     * Refresh the addresses on the server based on what the user did with the checkbox.
     * A call to the API is made as a result.
     */
    override fun refreshFormAddresses() {
        if (mShippingFormDiffersFromBilling.value!!) {
            // Shipping and billing are now different
            mBillingUserForm.value?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, mBillingUserForm.value)
        } else {
            // The two addresses are now the same
            mShippingUserForm.value?.isShipping = true
            // A copy keeps the billing flag from changing the shipping form, which must stay
            // flagged as shipping.
            val copy = GBCustomerAddress.getCopyOf(mShippingUserForm.value)
            copy?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.value, copy)
        }
    }

    override fun hasCheckoutInitialized() : Boolean {
        // The checkout is not considered initialized until a shipping type has been chosen, on top
        // of the parent's own conditions.
        return super.hasCheckoutInitialized() && mShippingTypeSelected.value != null
    }

    override fun updateOrder() {

        if (mOrderLiveData.value != null) {
            // Cleared before the request goes out, so a second call in the meantime is not
            // blocked.
            mOrderLiveData.value!!.toUpdateOnServer = false

            val orderParams = JSONObject()
            // Null fields drop their keys from the patch instead of being sent as empty values.
            orderParams.put("company", mOrderLiveData.value?.company)
            orderParams.put("vat_number", mOrderLiveData.value?.vatNumber)
            orderParams.put("customer_note", mOrderLiveData.value?.customerNote)
            orderParams.put("phone", mOrderLiveData.value?.phone)
            orderParams.put("first_name", mOrderLiveData.value?.firstName)
            orderParams.put("last_name", mOrderLiveData.value?.lastName)

            // Unlike the pickup patch, this request leaves the loading state unchanged.
            CheckoutAPIManager.patchOrderParams(
                mOrderLiveData.value?.id,
                orderParams
            ) { response ->
                if (response.isSuccess) {
                    (mOrderLiveData as MutableLiveData<GBOrder>).postValue(response.dataResponse)
                }
                else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response.errorResponse
                    )
                }
            }

        }
    }

    /**
     * Check the mandatory fields of the order on top of the parent ready to pay state.
     * For a pickup order, the VAT number and the company are also checked.
     */
    override fun getReadyToPayState(): ReadyToPayState {
        var state = super.getReadyToPayState()

        // Only NOT_READY_FROM_API is refined further, and any other parent state is returned
        // unchanged.
        if (state == ReadyToPayState.NOT_READY_FROM_API) {
            //Mandatory fields checks
            if (!Utils.isStringValid(mOrderLiveData.value?.firstName) || !Utils.isStringValid(mOrderLiveData.value?.lastName)) {
                state = ReadyToPayState.MANDATORY_FORM_NOT_VALID
            } else if (mOrderLiveData.value?.shippingType == GBShippingMethod.ShippingType.PICKUP &&
                (!CommerceFormValidator.isVatNumberValid(mOrderLiveData.value?.vatNumber) || !CommerceFormValidator.isCompanyValid(
                    mOrderLiveData.value?.company
                ))
            ) {
                state = ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
        }
        return state
    }
}
