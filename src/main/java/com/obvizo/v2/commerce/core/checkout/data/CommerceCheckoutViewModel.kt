/*
 * Runs a checkout screen. It creates a server-side order from the shared bag and keeps the order,
 * address forms, signup data, terms acceptance, shipping method, delivery slot and payment method
 * in LiveData. Each user change goes to the order API, and the server's reply replaces the stored
 * order. getReadyToPayState folds these values into one ReadyToPayState naming the first reason
 * payment is blocked, and startPaymentFlow checks it before registering a guest account or paying.
 * executePayment dispatches on PaymentType to a payment module, whose result returns through
 * onPaymentResponse, the Stripe intent LiveData or a channel for the Stripe payment sheet. Many
 * updates are posted to the main thread, so a value read right after a change can still be the old
 * one.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.isAddressValid
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.isCompanyValid
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.isCustomerNoteValid
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.isPhoneNumberValid
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.isVatNumberValid
import com.obvizo.v2.commerce.core.data.CommerceFormValidator.shouldDisplayPhoneNumberField
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceRepositoryDataCallback
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils.Companion.hasDeliverySlotsAvailable
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils.isStringNonNull
import com.obvizo.v2.core.common.utils.Utils.isStringValid
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages.getShopErrorGeneric
import com.obvizo.v2.core.data.languages.Languages.getShopErrorPaymentFailed
import com.obvizo.v2.core.data.languages.Languages.getShopErrorPromoCodeInvalid
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerAddress.getCopyOf
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.SettingsConstants
import com.stripe.android.PaymentIntentResult
import io.card.payment.CreditCard
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * View model of the commerce checkout.
 */
open class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Log tag used by the GBLog calls in the order-loading and card-loading paths.
     */
    private val TAG = "CommerceCheckoutViewModel"
    /**
     * viewListContainer throws until it has been set.
     */
    lateinit var mListContainer: WeakReference<GBRecyclerView>
    /**
     * Must be assigned before a Stripe, MercadoPago or PayPal payment starts, because those paths
     * pass it to the payment module and a lateinit read before assignment throws.
     */
    lateinit var mSectionId: String
    /**
     * Assigned a new MutableLiveData on each successful order load. updateUserLoggedin writes into
     * it, so it needs a prior successful loadCheckoutOrder or the access throws.
     */
    lateinit var mOrderFieldsState: MutableLiveData<OrderFieldsState>
    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean>

    /**
     * While true, getReadyToPayState reports NOT_READY_PROCESSING_PENDING, so no payment can start
     * during form editing.
     */
    val mIsFormEditing = MutableLiveData<Boolean>()

    val signupLiveData: MutableLiveData<CommerceCheckoutSignupData>
        get() = mSignupDataLiveData
    /**
     * Starts as false in init, which keeps the non-null assertion in isPayingLoading valid; only
     * setIsPayingLoading posts changes to it.
     */
    val mIsPayingLoadingLiveData = MutableLiveData<Boolean>()
    /**
     * When true, isPaymentPending returns true whatever the stored payment responses say;
     * executePayment and the failure paths reset it to false.
     */
    val mIsPendingPayment = MutableLiveData<Boolean>()

    /**
     * Exposes the create-account toggle read-only; shouldCreateAccountFirst and isSignupFormValid
     * read the same value.
     */
    fun getIsCreateAccountActive(): LiveData<Boolean> {
        return mIsCreateAccountActive
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setIsCreateAccountActive(isActive: Boolean) {
        mIsCreateAccountActive.value = isActive
    }

    /**
     * Guest billing form. Also returned by getDefaultUserFormData, so by default it is the source
     * for the company and VAT checks in getReadyToPayState.
     */
    val mBillingUserForm: MutableLiveData<GBCustomerAddress>
    /**
     * Guest shipping form. refreshFormAddresses fills it with a copy of the billing form when the
     * two are not shown as different.
     */
    val mShippingUserForm: MutableLiveData<GBCustomerAddress>
    /**
     * Shared repository LiveData. guest_order_enabled and delivery_slots_enabled are read from it
     * to decide signup and delivery-slot rules.
     */
    val mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos>

    /**
     * Bag shared with the repository; loadCheckoutOrder sends its current value to create the
     * order.
     */
    private val mBagLiveData: LiveData<GBBag>
    /**
     * The order as last returned by the server. Nearly every API callback replaces it with the
     * response body, and init hands it to the bag repository as the pending order.
     */
    val mOrderLiveData: MutableLiveData<GBOrder>
    /**
     * Holds a message for the view; applyCoupon posts the invalid-promo-code text here.
     */
    val mErrorMessageLiveData: MutableLiveData<String>

    val mDisplayFormErrors = MutableLiveData<Boolean>()
    /**
     * Starts from the app user's customer stripeData. loadPaymentCards and changePaymentCard
     * replace it.
     */
    val mStripeData: MutableLiveData<GBCustomerStripeData>
    /**
     * Read with a non-null assertion by refreshFormAddresses, updateBillingAddress,
     * updateCustomerAddressAPI and registerUser. The value posted in init becomes visible only
     * once the main thread runs the post.
     */
    val mShippingFormDiffersFromBilling: MutableLiveData<Boolean>
    var mShippingFormDiffersFromBillingInitialized = false
    /**
     * Holds a CommerceCheckoutPaymentMethod that the change and update methods mutate in place and
     * then re-post, so observers see the same object with new fields.
     */
    val mPaymentMethodLiveData: MutableLiveData<CommerceCheckoutPaymentMethod>
    val mIsOneClickEnabledLiveData: MutableLiveData<Boolean>
    /**
     * Set to true in init; no other method in this class changes it.
     */
    val mIsOneClickAbleToDisplay: MutableLiveData<Boolean>

    /**
     * Posted false when an order load starts. changeShippingMethodSelection recomputes it from
     * hasCheckoutInitialized, and updateIsInitialOrderFinished sets it directly.
     */
    val mIsInitialOrderLoadFinished: MutableLiveData<Boolean>
    /**
     * Written only through changeIsLoadingState, which posts to the main looper. startPaymentFlow
     * ignores taps while it is true.
     */
    val mIsLoading: MutableLiveData<Boolean>
    /**
     * Starts true for logged-in users and false for guests. isAcceptedTermsOfService only reads it
     * for guests.
     */
    private val mIsAcceptedToS: MutableLiveData<Boolean>
    /**
     * Posted with the new id only after the server accepts a shipping-method patch. Its being
     * non-null decides whether later changes show the loading state.
     */
    val mShippingMethodSelected: MutableLiveData<String>
    /**
     * Updated only in init and in displayPaymentFailingReason, so it shows the reason from the
     * last failed payment attempt, not a live state.
     */
    val mReadyToPayStateLive: MutableLiveData<ReadyToPayState>
    val mScannedCreditCard: MutableLiveData<CreditCard>
    /**
     * Weak reference so the view model does not keep the screen's callback alive.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback>? = null

    /**
     * Shared repository LiveData. init resets it to null so a previous checkout's payment result
     * is not reported again.
     */
    val mPaymentResponseLiveData: MutableLiveData<GBPaymentResponse>
    /**
     * Non-null only when the Stripe module is activated at construction; the Stripe payment paths
     * also check activation before using it.
     */
    val mStripeConfirmPaymentIntentResponseLiveData: MutableLiveData<StripePaymentIntentResult>?
    val mStripePaymentResponseLiveData: MutableLiveData<PaymentIntentResult>?
    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse>?

    private val mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>
    /**
     * Starts false through postValue. shouldCreateAccountFirst and isSignupFormValid read it with
     * a non-null assertion.
     */
    val mIsCreateAccountActive: MutableLiveData<Boolean>

    /**
     * Cleared before each shipping-method change and posted only after the server accepts a slot
     * patch.
     */
    val mSelectedDeliverySlot: MutableLiveData<GBDeliverySlots>

    /**
     * Created with the default capacity, so it is a rendezvous channel: send suspends until a
     * collector takes the value.
     */
    private val mStripeElementPaymentResultChannel = Channel<GBPaymentResponse>()
    /**
     * receiveAsFlow hands each payment-sheet result to a single collector, and a result is not
     * replayed to later collectors.
     */
    val mStripeElementPaymentResultFlow: Flow<GBPaymentResponse> = mStripeElementPaymentResultChannel.receiveAsFlow()
    /**
     * Carries the error of the last failed payment or intent creation; set to null when a payment
     * succeeds.
     */
    val mPaymentErrorResponseLiveData: MutableLiveData<ErrorAPIResponse>
    /**
     * Set to true when registerUser starts its API call.
     */
    val mIsUserRegistering: MutableLiveData<Boolean>
    /**
     * Passed to patchOrderAddressIdChanged with each address-id change.
     * updateLoggedInUserDifferentBillingAddressToggleState sets it.
     */
    private var mUserBillingDiffersFromShipping = false

    companion object {
        /**
         * isReadyToPay is true only for READY_TO_PAY. Every other constant names the first check
         * that failed in getReadyToPayState, so the view can show one reason at a time.
         */
        enum class ReadyToPayState(val isReadyToPay: Boolean) {
            NOT_READY_PROCESSING_PENDING(false),
            INVALID_USER_DETAILS_FORM(false),
            INVALID_BILLING_ADDRESS(false),
            INVALID_SHIPPING_ADDRESS(false),
            NO_SHIPPING_METHOD(false),
            NO_PAYMENT_VALID(false),
            SIGNUP_FORM_NOT_VALID(false),
            TOS_NOT_ACCEPTED(false),
            NOT_READY_FROM_API(false),
            MANDATORY_FORM_NOT_VALID(false),
            CUSTOMER_NOTE_NOT_VALID(false),
            NO_DELIVERY_SLOTS_AVAILABLE(false),
            NO_DELIVERY_SLOT_SELECTED(false),
            READY_TO_PAY(true)
        }
    }

    /**
     * Stored in mStripeConfirmPaymentIntentResponseLiveData. A Success whose intent has a valid
     * client secret is reused by payWithCreditCard and payWithStripeElements instead of requesting
     * a new intent.
     */
    sealed class StripePaymentIntentResult constructor(
            val paymentIntent: GBStripePaymentIntent,
    ) {
        /**
         * Posted once the module returns an intent, just before payment execution or the payment
         * sheet starts.
         */
        class Success(
                paymentIntent: GBStripePaymentIntent,
        ) : StripePaymentIntentResult(paymentIntent)

        /**
         * Set by payMercadoPago and payPaypal with a newly constructed intent, which replaces any
         * stored Success and its client secret.
         */
        class Canceled(
                paymentIntent: GBStripePaymentIntent,
        ) : StripePaymentIntentResult(paymentIntent)
    }

    /**
     * Tells the form whether to show the phone field, as decided by shouldDisplayPhoneNumberField
     * from the order's or user's phone.
     */
    data class OrderFieldsState(val isPhoneNumberVisible: Boolean)

    /**
     * Stored weakly through setOnCheckoutViewCallback; this class only stores it and returns it
     * from getOnCheckoutViewCallback.
     */
    interface CheckoutViewCallback {
        fun onScanCardClick()
        fun onDisplayModifyCardClick()
    }

    /**
     * Fields are assigned in order and some methods read fields assigned later, so statement order
     * matters. Several values are posted rather than set and only become visible once the main
     * thread processes them.
     */
    init {
        mIsFormEditing.value = false
        mReadyToPayStateLive = MutableLiveData()
        // Runs before mIsLoading is assigned, so getReadyToPayState takes its fallback path and
        // the first state is NOT_READY_PROCESSING_PENDING.
        mReadyToPayStateLive.value = getReadyToPayState()

        mIsPayingLoadingLiveData.value = false
        mIsPendingPayment.value = false

        // Bag from the repository, which also shares the pending order
        mBagLiveData = CommerceRepository.getInstance().bagRepository.gbBagLive
        mOrderLiveData = MutableLiveData()
        // From here the repository and this view model share one order LiveData until
        // deleteCurrentOrder passes null.
        CommerceRepository.getInstance().bagRepository.setPendingOrder(mOrderLiveData)

        mIsAcceptedToS = MutableLiveData()
        // Logged-in users count as having accepted the terms; guests must tick them.
        mIsAcceptedToS.value = GBApiUserManager.instance().isLoggedIn()

        mErrorMessageLiveData = MutableLiveData()
        mErrorMessageLiveData.postValue(null)

        mIsLoading = MutableLiveData()
        // Posts false to the main looper instead of setting it directly.
        changeIsLoadingState(false)

        mShippingUserForm = MutableLiveData()
        mBillingUserForm = MutableLiveData()

        mShippingFormDiffersFromBilling = MutableLiveData()
        mShippingFormDiffersFromBilling.postValue(false)

        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos

        mDisplayFormErrors.postValue(false)

        mStripeData = MutableLiveData()
        // Null when there is no customer. initDefaultPaymentMethod then falls back to the app user
        // again.
        mStripeData.value = GBAppUser.instance().customer?.stripeData

        mPaymentMethodLiveData = MutableLiveData()
        mPaymentMethodLiveData.value = CommerceCheckoutPaymentMethod()

        // Mutates the freshly created payment method object to select Stripe and posts it when the
        // type differs.
        changePaymentMethodSelection(PaymentType.STRIPE.serviceName)
        // Attaches the default saved card, if any, to the same payment method object and posts it
        // again.
        initDefaultPaymentMethod()

        mShippingMethodSelected = MutableLiveData()
        mIsOneClickEnabledLiveData = MutableLiveData()
        mIsOneClickEnabledLiveData.postValue(false)

        mIsOneClickAbleToDisplay = MutableLiveData()
        mIsOneClickAbleToDisplay.value = true

        mIsInitialOrderLoadFinished = MutableLiveData()
        mIsInitialOrderLoadFinished.value = false
        // Starts the async order creation. Its callback is posted to the main thread, so it runs
        // after the rest of init has finished.
        loadCheckoutOrder()

        // Payment responses
        mPaymentResponseLiveData = CommerceRepository.getInstance().paymentResponse
        // Synchronous set; init runs on the main thread, as setValue requires.
        mPaymentResponseLiveData.value = null

        // The Stripe LiveDatas exist only with the module active; otherwise they stay null, and
        // callers use safe calls or check activation first.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
            mStripePaymentResponseLiveData = MutableLiveData()
        } else {
            mStripeConfirmPaymentIntentResponseLiveData = null
            mStripePaymentResponseLiveData = null
        }

        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
            // The module is initialised before its response LiveData is taken, and that LiveData
            // is observed directly through mMercadoPagoPaymentResponseLiveData.
            GBPaymentMercadoPagoModuleManager.getBridgeImplementation<IPaymentMercadoPagoModuleInterface>().initModule()
            mMercadoPagoPaymentResponseLiveData = GBPaymentMercadoPagoModuleManager.getBridgeImplementation<IPaymentMercadoPagoModuleInterface>().getGetLiveMercadoPagoResponse()
        } else
            mMercadoPagoPaymentResponseLiveData = null

        // Clears the value synchronously. If either payment-method call above posted the object,
        // that post runs later on the main thread and puts the object back.
        mPaymentMethodLiveData.value = null

        // Asks the repository to fetch the available payment services.
        CommerceRepository.getInstance().loadPaymentServices()

        // Signup
        mSignupDataLiveData = MutableLiveData()
        // Empty signup data, so isSignupFormValid has an object to validate once the post is
        // applied.
        mSignupDataLiveData.postValue(CommerceCheckoutSignupData())

        mIsCreateAccountActive = MutableLiveData()
        mIsCreateAccountActive.postValue(false)

        mScannedCreditCard = MutableLiveData()

        mSelectedDeliverySlot = MutableLiveData()
        mPaymentErrorResponseLiveData = MutableLiveData()

        mIsUserRegistering = MutableLiveData()
        mIsUserRegistering.value = false
    }

    /**
     * Uses the view model's own Stripe data first, then the app user's current Stripe data. If
     * neither has a default customer source, the payment method is left unchanged.
     */
    fun initDefaultPaymentMethod() {
        val defaultCustomerSource = mStripeData.value?.defaultCustomerSource
        if (defaultCustomerSource != null) {
            updatePaymentCard(defaultCustomerSource)
        } else {
            val defaultSource = GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            if (defaultSource != null) {
                updatePaymentCard(defaultSource)
            }
        }
    }

    /**
     * Writes only on an actual change, which avoids notifying observers with the same value.
     * setValue requires the main thread.
     */
    fun changeEditingFormState(isEditing: Boolean) {
        if (mIsFormEditing.value != isEditing) {
            mIsFormEditing.value = isEditing
        }
    }

    /**
     * The getter reads the lateinit reference, so it throws until a setter call has stored a
     * reference.
     */
    var viewListContainer: GBRecyclerView?
        get() = mListContainer.get()
        set(listContainer) {
            mListContainer = WeakReference(listContainer)
        }

    /**
     * Posting through a main-looper Handler lets API callbacks on any thread change the flag. The
     * new value is not visible to code that reads mIsLoading right after the call.
     */
    fun changeIsLoadingState(isLoading: Boolean) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable { kotlin.run { mIsLoading.value = isLoading } })
    }

    /**
     * Same main-thread posting as changeIsLoadingState, used when terms acceptance changes from an
     * API callback or a toggle.
     */
    private fun changeIsAcceptedToSLiveData(isAccepted: Boolean) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable { kotlin.run { mIsAcceptedToS.value = isAccepted } })
    }

    /**
     * Relies on init having set a non-null value.
     */
    fun isPayingLoading(): Boolean {
        return mIsPayingLoadingLiveData.value!!
    }

    /**
     * Creates or refreshes the server order from the bag. On success it publishes the order and
     * the phone field state, reports begin-checkout stats and, for guests, pushes the current
     * address forms. On error it either clears the order or retries after cleaning the bag.
     */
    fun loadCheckoutOrder() {
        changeIsLoadingState(true)

        // May be null if the bag has not loaded; it is passed to postOrder as it is.
        val bag = mBagLiveData.value
        mIsInitialOrderLoadFinished.postValue(false)

        return CheckoutAPIManager.postOrder(bag) { response ->
            val handler = Handler(Looper.getMainLooper())
            // The callback hops to the main thread because the code below uses setValue on
            // LiveData.
            handler.post(Runnable {
                kotlin.run {
                    if (response != null && response.isSuccess()) {
                        changeIsLoadingState(false)

                        // Update needed fields
                        mOrderFieldsState = MutableLiveData()
                        val displayField = shouldDisplayPhoneNumberField((response.dataResponse as GBOrder).phone)
                        mOrderFieldsState.value = OrderFieldsState(displayField)

                        // Update the order
                        mOrderLiveData.value = response.dataResponse as GBOrder

                        if (mOrderLiveData.value != null) {
                            val infos = CommerceRepository.getInstance().commerceInfos.value
                            val currency = infos?.currency
                            // Stats are reported only when the commerce infos have a currency and
                            // a commerce stats manager exists.
                            if (currency != null && StatsManager.getInstance().commerceStatsManager != null) {
                                    StatsManager.getInstance().commerceStatsManager?.trackBeginCheckout(
                                            mOrderLiveData.value!!.subtotal,
                                            CommerceRepository.getInstance().commerceInfos.value?.currency!!,
                                            mOrderLiveData.value!!.orderNumber,
                                            CommerceRepository.getInstance().bagRepository.gbBagLive.value!!.items)
                                }
                        }

                        // Guests' locally held address forms are sent to the new order. Logged-in
                        // users get their addresses through updateUserLoggedin instead.
                        if (!GBApiUserManager.instance().isLoggedIn()) {
                            refreshFormAddresses()
                        }

                    } else {

                        if (response != null && response.hasErrorData()) {
                            // For this error code the error ids go to removeProductsNotFoundBag,
                            // and on its success the order load starts again. The loading flag is
                            // not cleared on this path, so it stays on until that reload ends.
                            if (response.errorResponse.errorCode == 3001)
                                CommerceRepository.getInstance().removeProductsNotFoundBag(response.errorResponse?.errorIds, object : CommerceRepositoryDataCallback<Void> {

                                    override fun onSuccess(response: Void?) {
                                        loadCheckoutOrder()
                                    }
                                })
                            else {
                                changeIsLoadingState(false)
                                mOrderLiveData.postValue(null)
                            }

                            // The error is also stored in the bag repository as consumable data,
                            // for the bag screen to show.
                            CommerceRepository.getInstance().bagRepository.setCheckoutError(ConsumableData(response.errorResponse, 10_000))
                        }
                        // Runs on every failure, including a null response, in which case the
                        // banner manager gets a null error response.
                        BannerMessageManager.getInstance().onAPIResponse(SettingsConstants.ModuleType.COMMERCE_BAG.name, response?.errorResponse, *arrayOf("3002"))
                        GBLog.e(TAG, "Couldn't get the order correctly: " + response?.jsonResponse)
                    }
                }
            })
        }
    }

    /**
     * Skips deleting the server order once the payment succeeded. In every case it then detaches
     * the pending order from the bag repository.
     */
    fun deleteCurrentOrder() {
        if (!isPaymentSuccessful()) {
            if (mOrderLiveData.value != null) {
                // After the server delete callback, the order is cleared and the bag reloaded.
                // With no order, only the bag is reloaded.
                CheckoutAPIManager.deleteOrder(mOrderLiveData.value?.id) {
                    mOrderLiveData.postValue(null)
                    CommerceRepository.getInstance().loadCommerceBag()
                }
            } else
                CommerceRepository.getInstance().loadCommerceBag()
        }
        CommerceRepository.getInstance().bagRepository.setPendingOrder(null)
    }

    /**
     * Only for a valid app user. On success the refreshed cards are read back from the app user's
     * customer, not from a response object.
     */
    fun loadPaymentCards() {
        if (GBAppUser.instance().isValid)
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), object : GBApiUserManager.GBApiUserListener {
                override fun onRequestSuccess() {
                    val newStripeData = GBAppUser.instance().customer?.stripeData
                    mStripeData.value = newStripeData
                }

                override fun onRequestFailed(errorMessage: String) {
                    GBLog.e(TAG, "Loading cards - Failed on getting user cards: $errorMessage")
                }
            }, false)
    }

    /**
     * Does nothing when the order already uses this shipping method. Otherwise it clears the
     * delivery slot and patches the order with the new method and no slot.
     */
    fun changeShippingMethodSelection(shippingMethodId: String) {
        val shippingMethodIdOrder = mOrderLiveData.value?.shippingMethod?.id

        if (shippingMethodIdOrder != shippingMethodId) {
            // The loading overlay is shown only when a method had already been selected, so the
            // first automatic selection does not show it.
            if (mShippingMethodSelected.value != null)
                changeIsLoadingState(true)
            mSelectedDeliverySlot.value = null

            return CheckoutAPIManager.patchOrderShippingMethod(mOrderLiveData.value?.id, shippingMethodId, mSelectedDeliverySlot.value) { responseAPI ->
                if (responseAPI.isSuccess()) {
                    // Loading stays on when the returned order has delivery slots for this method.
                    // Otherwise it is cleared here, and a later slot selection is what clears it
                    // in the other case.
                    if (responseAPI.dataResponse == null ||
                            !hasDeliverySlotsAvailable(responseAPI.dataResponse.getDeliverySlotsForShippingMethod(shippingMethodId))) {
                        changeIsLoadingState(false)
                    }

                    mShippingMethodSelected.postValue(shippingMethodId)
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                } else {
                    changeIsLoadingState(false)
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), responseAPI.errorResponse)
                }
                // Recomputed on both success and failure of the patch.
                mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())
            }
        }
    }

    /**
     * Patches the order's current shipping method with the chosen slot. The slot is stored locally
     * only after the server accepts it, and the callback always clears loading.
     */
    fun updateDeliverySlotSelection(deliverySlot: GBDeliverySlots) {
        if (mSelectedDeliverySlot.value != null)
            changeIsLoadingState(true)

        return CheckoutAPIManager.patchOrderShippingMethod(mOrderLiveData.value?.id,
                getOrderShippingMethodId(),
                deliverySlot) { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess()) {
                mSelectedDeliverySlot.postValue(deliverySlot)
                mOrderLiveData.postValue(responseAPI.dataResponse)
            } else
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), responseAPI.errorResponse)
        }
    }

    /**
     * Compares the requested type with the one on the current payment method object. When they
     * differ, it mutates that object and re-posts it so observers are notified.
     */
    fun changePaymentMethodSelection(paymentMethod: String) {
        val shownPaymentMethod = mPaymentMethodLiveData.value
        if (PaymentType.getTypeByName(paymentMethod) != shownPaymentMethod?.selectedPaymentMethod) {
            shownPaymentMethod?.selectedPaymentMethod = PaymentType.getTypeByName(paymentMethod)
            setCommerceCheckoutPaymentMethod(shownPaymentMethod)
        }
    }

    /**
     * Copies the app user's card sources into the held Stripe data and marks sourceId as default.
     * The payment method switches to Stripe, with the new default source attached, only when
     * Stripe was not already selected.
     */
    fun changePaymentCard(sourceId: String) {
        val stripeData = mStripeData.value
        stripeData?.sources = GBAppUser.instance().customer.stripeData.sources
        stripeData?.defaultSource = sourceId
        mStripeData.postValue(stripeData)

        val shownPaymentMethod = mPaymentMethodLiveData.value
        if (PaymentType.getTypeByName(PaymentType.STRIPE.serviceName) != shownPaymentMethod?.selectedPaymentMethod) {
            shownPaymentMethod?.selectedPaymentMethod = PaymentType.getTypeByName(PaymentType.STRIPE.serviceName)
            shownPaymentMethod?.customerSource = stripeData?.defaultCustomerSource
            setCommerceCheckoutPaymentMethod(shownPaymentMethod)
        }
    }

    /**
     * Replaces the billing or shipping address on the order with a saved address id. The current
     * billing-differs flag is sent along, and the returned order replaces the stored one.
     */
    fun changeOrderAddress(isShippingAddress: Boolean, addressId: String) {
        changeIsLoadingState(true)
        return CheckoutAPIManager.patchOrderAddressIdChanged(mOrderLiveData.value?.id, isShippingAddress, addressId, { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess()) {
                mOrderLiveData.postValue(responseAPI.dataResponse)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), responseAPI.errorResponse)
            }
        }, mUserBillingDiffersFromShipping)
    }

    /**
     * Attaches the logged-in user to the order, sending the user's default address as both
     * shipping and billing. On success terms are marked accepted, since isAcceptedTermsOfService
     * treats logged-in users as accepting.
     */
    fun updateUserLoggedin() {
        changeIsLoadingState(true)
        val user = GBAppUser.instance().customer
        if (user != null) {
            // Needs mOrderFieldsState from a successful loadCheckoutOrder and a main-thread call,
            // because it uses setValue.
            mOrderFieldsState.value = OrderFieldsState(shouldDisplayPhoneNumberField(user.phone))
            CheckoutAPIManager.patchOrderUserLoggedinChanged(mOrderLiveData.value?.id, GBAppUser.instance().userId, user.defaultAddress, user.defaultAddress) { responseAPI ->
                if (responseAPI.isSuccess()) {
                    changeIsAcceptedToSLiveData(true)
                    mOrderLiveData.postValue(responseAPI.dataResponse)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), responseAPI.errorResponse)
                }

                changeIsLoadingState(false)
            }
        } else
            changeIsLoadingState(false)
    }

    /**
     * Called after registration. It links the new user to the order without sending addresses, and
     * when the returned order carries a user id it continues straight to executePayment.
     */
    fun updateUserRegisteredToPay() {
        changeIsLoadingState(true)
        if (GBAppUser.instance().customer != null) {
            CheckoutAPIManager.patchOrderUserLoggedinChanged(mOrderLiveData.value?.id, GBAppUser.instance().userId, null, null) { responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess()) {
                    // The order is set synchronously on the main thread, so the user-id check
                    // below reads the order that was just returned.
                    Handler(Looper.getMainLooper()).post {
                        mOrderLiveData.value = responseAPI.dataResponse
                        if (mOrderLiveData.value != null && isStringNonNull(mOrderLiveData.value!!.userId))
                            executePayment()
                    }
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), responseAPI.errorResponse)
                }
            }
        } else
            changeIsLoadingState(false)
    }

    /**
     * A successful response can still carry a different promo code than the one sent. For example,
     * sending a code the server rejects silently returns an order whose promoCode differs, and the
     * invalid-code message is posted while the order is updated anyway.
     */
    fun applyCoupon(promoCode: String) {
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderPromoCode(mOrderLiveData.value?.id, promoCode) { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess()) {
                mOrderLiveData.postValue(responseAPI.dataResponse)
                if (promoCode != responseAPI.dataResponse.promoCode)
                    mErrorMessageLiveData.postValue(getShopErrorPromoCodeInvalid())
            } else {
                mErrorMessageLiveData.postValue(getShopErrorPromoCodeInvalid())
            }
        }
    }

    /**
     * Marks each non-null address as not needing a server update and publishes it to its form
     * LiveData, then patches the order. The patch sends the email from signup data, the phone from
     * the order, the terms acceptance and whether shipping differs from billing.
     */
    open fun updateCustomerAddressAPI(customerAddressShipping: GBCustomerAddress?, customerAddressBilling: GBCustomerAddress?) {
        if (customerAddressShipping != null) {
            customerAddressShipping.toUpdateOnServer = false
            mShippingUserForm.postValue(customerAddressShipping)
        }
        if (customerAddressBilling != null) {
            customerAddressBilling.toUpdateOnServer = false
            mBillingUserForm.postValue(customerAddressBilling)
        }

        CheckoutAPIManager.patchOrderAddressChanged(mOrderLiveData.value?.id,
                mSignupDataLiveData.value?.email,
                customerAddressShipping,
                customerAddressBilling,
                mOrderLiveData.value?.phone,
                isAcceptedTermsOfService(),
                mShippingFormDiffersFromBilling.value!!) { response ->
            changeIsLoadingState(false)
            if (response.isSuccess()) {
                mOrderLiveData.postValue(response.dataResponse)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), response.errorResponse)
            }
        }
    }

    /**
     * Sends the order's company, VAT number, customer note and phone, as they are now held
     * locally, in one patch. Nothing happens when there is no order.
     */
    open fun updateOrder() {
        if (mOrderLiveData.value != null) {
            mOrderLiveData.value!!.toUpdateOnServer = false
            val orderBodyParams = JSONObject()
            orderBodyParams.put("company", mOrderLiveData.value?.company)
            orderBodyParams.put("vat_number", mOrderLiveData.value?.vatNumber)
            orderBodyParams.put("customer_note", mOrderLiveData.value?.customerNote)
            orderBodyParams.put("phone", mOrderLiveData.value?.phone)

            CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, orderBodyParams) { response ->
                if (response.isSuccess()) {
                    mOrderLiveData.postValue(response.dataResponse)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), response.errorResponse)
                }
            }
        }
    }

    /**
     * Returns true for logged-in users. For guests it returns the stored acceptance, so a guest
     * with an unticked box gets false.
     */
    fun isAcceptedTermsOfService(): Boolean {
        return !(!GBApiUserManager.instance().isLoggedIn() && !mIsAcceptedToS.value!!)
    }

    /**
     * Resends the guest forms. When shipping differs, both forms are sent as they are. Otherwise a
     * copy of billing, marked as shipping, is sent for shipping, so the two stay identical on the
     * order. Billing is always marked isShipping false first.
     */
    open fun refreshFormAddresses() {
        if (mShippingFormDiffersFromBilling.value!!) {
            val tempBillingUserForm = mBillingUserForm.value
            if (tempBillingUserForm != null) {
                tempBillingUserForm.isShipping = false
            }
            updateCustomerAddressAPI(mShippingUserForm.value, tempBillingUserForm)
        } else {
            val tempBillingUserForm = mBillingUserForm.value
            if (tempBillingUserForm != null) {
                tempBillingUserForm.isShipping = false
            }
            val tempShippingUserForm = getCopyOf(tempBillingUserForm)
            if (tempShippingUserForm != null) {
                tempShippingUserForm.isShipping = true
            }
            updateCustomerAddressAPI(tempShippingUserForm, tempBillingUserForm)
        }
    }


    /**
     * Only stores the flag when the toggle turns on. Turning it off sets the order's billing
     * address to its current shipping address id, when that id is a valid string.
     */
    fun updateLoggedInUserDifferentBillingAddressToggleState(isActive: Boolean) {
        mUserBillingDiffersFromShipping = isActive

        if (!mUserBillingDiffersFromShipping && isStringValid(mOrderLiveData.value?.shippingAddressId)) {
            changeOrderAddress(false, mOrderLiveData.value!!.shippingAddressId)
        }
    }

    /**
     * Without separate shipping, the same object is sent and stored as both shipping and billing
     * after being marked isShipping, so later edits to one form object affect both.
     */
    open fun updateBillingAddress(customerAddress: GBCustomerAddress?) {
        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(mShippingUserForm.value, customerAddress)
        } else {
            customerAddress?.isShipping = true
            updateCustomerAddressAPI(customerAddress, customerAddress)
        }
    }

    /**
     * Billing is passed as null, so the billing form LiveData is left untouched and the patch
     * carries no billing address.
     */
    open fun updateShippingAddress(customerAddress: GBCustomerAddress?) {
        updateCustomerAddressAPI(customerAddress, null)
    }

    /**
     * The local acceptance is posted before the patch so the checkbox reflects the tap
     * immediately; the server's order then replaces the stored one.
     */
    fun updateTermsOfService(isActive: Boolean) {
        changeIsAcceptedToSLiveData(isActive)
        changeIsLoadingState(true)

        return CheckoutAPIManager.patchOrderTermsOfService(mOrderLiveData.value?.id, isActive) { response ->
            if (response.isSuccess()) {
                mOrderLiveData.postValue(response.dataResponse)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), response.errorResponse)
            }

            changeIsLoadingState(false)
        }
    }

    /**
     * Registers a guest with the signup credentials and the addresses already on the order, then
     * continues through updateUserRegisteredToPay. When not ready it shows a generic error banner
     * instead of calling the API.
     */
    open fun registerUser() {
        changeIsLoadingState(true)

        if (isReadyToPay()) {
            // READY_TO_PAY is only returned for a non-null order, so this assertion holds after
            // the check above.
            val order = mOrderLiveData.value!!
            val signupData = mSignupDataLiveData.value!!
            mIsUserRegistering.postValue(true)

            return CheckoutAPIManager.registerUser(signupData.email,
                    signupData.password,
                    order.phone,
                    order.shippingAddress,
                    order.billingAddress,
                    mShippingFormDiffersFromBilling.value!!) { response ->

                changeIsLoadingState(false)
                if (response != null && response.isSuccess()) {
                    updateUserRegisteredToPay()
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), response?.errorResponse)
                }
            }
        } else {
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(getShopErrorGeneric("-1000"), BannerMessageManager.InfoBannerType.ERROR))
            changeIsLoadingState(false)
        }
    }

    /**
     * Pays with whatever payment type is currently selected.
     */
    fun executePayment() {
        return executePayment(mPaymentMethodLiveData.value?.selectedPaymentMethod)
    }

    /**
     * Turns the paying spinner on and clears the pending flag before dispatching. A null or
     * UNKNOWN argument falls back to the selected type; for example, executePayment(UNKNOWN) with
     * PAYPAL selected calls payPaypal. A type with no branch just turns the spinner off.
     */
    fun executePayment(selectedPayment: PaymentType?) {
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)

        val type = (if (selectedPayment == null || selectedPayment == PaymentType.UNKNOWN)
            mPaymentMethodLiveData.value?.selectedPaymentMethod
        else
            selectedPayment)

        when (type) {
            PaymentType.STRIPE -> this.payWithCreditCard(false)
            PaymentType.OFFLINE -> this.payOfflinePayment()
            PaymentType.SANDBOX -> this.paySandbox()
            PaymentType.MERCADOPAGO -> this.payMercadoPago()
            PaymentType.PAYPAL -> this.payPaypal()
            PaymentType.CB_ONECLICK -> this.payWithCreditCard(true)
            PaymentType.ONECLICK -> this.payGooglePay(true)
            PaymentType.GPAY -> this.payGooglePay(false)
            PaymentType.STRIPE_ELEMENTS -> this.payWithStripeElements()
            else -> setIsPayingLoading(false)
        }
    }

    /**
     * Entry point of the pay button. It is ignored while loading, shows the blocking reason when
     * not ready, and otherwise registers first when an account is required, or pays directly.
     */
    fun startPaymentFlow() {
        if (!mIsLoading.value!!) {
            if (isReadyToPay()) {
                if (shouldCreateAccountFirst()) {
                    registerUser()
                } else {
                    this.executePayment()
                }
            } else {
                displayPaymentFailingReason()
            }
        }
    }

    /**
     * Publishes the current state so the view can show why payment is blocked.
     */
    fun displayPaymentFailingReason() {
        val newState = getReadyToPayState()
        mReadyToPayStateLive.postValue(newState)
    }

    /**
     * True only when ready to pay and either the selected payment method reports one-click as
     * enabled or the app user has a default Stripe source.
     */
    fun isOneClickPayEnabled(): Boolean {
        val paymentMethodCheckout = mPaymentMethodLiveData.value
        if (isReadyToPay()) {
            if ((paymentMethodCheckout != null && paymentMethodCheckout.isOneClickEnabled())
                    || GBAppUser.instance().customer?.stripeData?.defaultCustomerSource != null) {
                return true
            }
        }
        return false
    }

    /**
     * Logged-in users never need an account first. For guests, a false guest_order_enabled forces
     * registration, and otherwise the create-account toggle decides, including when
     * guest_order_enabled is null.
     */
    fun shouldCreateAccountFirst(): Boolean {
        if (!GBApiUserManager.instance().isLoggedIn()) {
            // Guest orders disabled: an account is required
            if (mCommerceBaseInfosLiveData.value?.guest_order_enabled == false)
                return true
            return mIsCreateAccountActive.value!!
        }
        return false
    }

    /**
     * Logged-in users always pass. For guests the full signup validation is used when guest orders
     * are disabled, unknown (null) or the create-account toggle is on; only when guest orders are
     * enabled and the toggle is off is the email alone checked. Missing signup data fails.
     */
    fun isSignupFormValid(): Boolean {
        if (!GBApiUserManager.instance().isLoggedIn()) {
            val signup = mSignupDataLiveData.value
            if (signup != null) {
                return if (mCommerceBaseInfosLiveData.value?.guest_order_enabled == null ||
                        (mCommerceBaseInfosLiveData.value?.guest_order_enabled == false) ||
                        mIsCreateAccountActive.value!!) {
                    signup.isValid()
                } else {
                    signup.isEmailValid()
                }
            }

            return false
        }

        return true
    }

    /**
     * False when no payment method object is held.
     */
    fun isPaymentMethodValid(): Boolean {
        val paymentMethodInfo = mPaymentMethodLiveData.value
        return paymentMethodInfo != null && paymentMethodInfo.isPaymentMethodValid()
    }

    fun isReadyToPay(): Boolean {
        return getReadyToPayState().isReadyToPay
    }

    /**
     * Checks run in a fixed order and the first failure is returned, so the view shows one reason
     * at a time. As an example, a logged-in user with valid forms, a TRANSPORT shipping type, a
     * valid payment, a selected shipping method, a valid note and accepted terms, but with
     * order.readyToPay false, gets NOT_READY_FROM_API.
     */
    open fun getReadyToPayState(): ReadyToPayState {
        // mIsLoading is still unset when called during construction
        if (mIsLoading?.value != null && !mIsLoading.value!! && !mIsFormEditing.value!!) {
            val order = mOrderLiveData.value
            if (order != null) {
                // Signup / user
                if (!GBApiUserManager.instance().isLoggedIn()) {
                    // Guests' local billing and shipping forms are checked before anything else; a
                    // non-null result ends the evaluation.
                    val notLoggedUserState = getNotLoggedUserFormPayState(order)
                    if (notLoggedUserState != null)
                        return notLoggedUserState
                }

                // All five must hold; any single failure falls through to the reason checks below.
                if (order.readyToPay && isSignupFormValid() && isPaymentMethodValid() &&
                        order.isSelectedShippingMethodValid && isPhoneNumberValid(order.phone))
                    return ReadyToPayState.READY_TO_PAY

                // Can't pay the order, display the reason
                if (!isSignupFormValid()) {
                    return ReadyToPayState.SIGNUP_FORM_NOT_VALID
                } else if (getDefaultUserFormData().value != null &&
                        !isCompanyValid(getDefaultUserFormData().value?.company) &&
                        !isStringValid(order.company))
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
                // The order's phone number and VAT number are valid
                else if (isPhoneNumberValid(order.phone) && !(getDefaultUserFormData().value != null &&
                                !isVatNumberValid(getDefaultUserFormData().value?.vatNumber) &&
                                !isStringValid(order.vatNumber)))
                    // Delivery slots are only checked for shipping types other than TRANSPORT and
                    // UNKNOWN, and only when base infos enable them; the !! requires those infos
                    // to be loaded. This branch is only taken when no slot is available or none is
                    // selected; otherwise the payment method, shipping, customer note and ToS
                    // checks below run.
                    if (order.shippingType != ShippingType.TRANSPORT &&
                            order.shippingType != ShippingType.UNKNOWN &&
                            mCommerceBaseInfosLiveData.value?.delivery_slots_enabled!! &&
                            (!hasDeliverySlotsAvailable(order.getDeliverySlotsForShippingMethod(getOrderShippingMethodId())) ||
                                    order.shippingMethod?.selectedDeliverySlot == null)) {
                        // Having no slot for the method takes priority over having no slot
                        // selected.
                        if (!hasDeliverySlotsAvailable(order.getDeliverySlotsForShippingMethod(getOrderShippingMethodId()))) {
                            return ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE
                        } else {
                            if (order.shippingMethod?.selectedDeliverySlot == null)
                            // Missing delivery slot
                                return ReadyToPayState.NO_DELIVERY_SLOT_SELECTED
                            else
                                return ReadyToPayState.NOT_READY_PROCESSING_PENDING
                        }
                    } else if (!isPaymentMethodValid()) {
                        // Reached only after the delivery-slot check passed or did not apply.
                        return ReadyToPayState.NO_PAYMENT_VALID
                    } else if (!hasShippingMethodsAvailable(order) || !order.hasShippingMethodSelected()) {
                        // Uses the overridable hasShippingMethodsAvailable, so subclasses can
                        // change what counts as available.
                        return ReadyToPayState.NO_SHIPPING_METHOD
                    } else if (!isCustomerNoteValid(order.customerNote)) {
                        return ReadyToPayState.CUSTOMER_NOTE_NOT_VALID
                    } else if (!order.acceptTerms) {
                        return ReadyToPayState.TOS_NOT_ACCEPTED
                    } else {
                        // Every local check passed, so the block comes from a server-side flag
                        // such as order.readyToPay or the selected method's validity.
                        return ReadyToPayState.NOT_READY_FROM_API
                    }
                else
                    return ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
        }
        // Reached while loading, while a form is being edited, during construction, or when there
        // is no order.
        return ReadyToPayState.NOT_READY_PROCESSING_PENDING
    }

    /**
     * Overridable source of the form used for the company and VAT checks; the billing form by
     * default.
     */
    open fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress> {
        return mBillingUserForm
    }

    /**
     * Overridable hook; by default it asks whether the order lists any shipping methods.
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * An invalid billing form or order phone both report INVALID_BILLING_ADDRESS. Otherwise an
     * invalid shipping form reports INVALID_SHIPPING_ADDRESS, and null lets the general checks
     * run.
     */
    open fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        if (!isAddressValid(mBillingUserForm.value) || !isPhoneNumberValid(order.phone)) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        } else if (!isAddressValid(mShippingUserForm.value)) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        }
        return null
    }

    /**
     * Sets the save-card choice on the held object and re-posts it. onPaymentResponse reads this
     * flag to reload cards after a failed payment.
     */
    fun updateSaveCreditCard(isSaveCreditCardSelected: Boolean) {
        val paymentMethodLiveData = mPaymentMethodLiveData.value
        if (paymentMethodLiveData != null) {
            paymentMethodLiveData.saveCreditCard = isSaveCreditCardSelected
        }
        setCommerceCheckoutPaymentMethod(paymentMethodLiveData)
    }

    /**
     * Card overload: stores a card on the payment method and re-posts it.
     */
    fun updatePaymentCard(card: GBCard) {
        val paymentMethodLiveData = mPaymentMethodLiveData.value
        if (paymentMethodLiveData != null) {
            paymentMethodLiveData.card = card
        }
        setCommerceCheckoutPaymentMethod(paymentMethodLiveData)
    }

    /**
     * Saved-source overload: stores a Stripe customer source, as initDefaultPaymentMethod does for
     * the default card.
     */
    fun updatePaymentCard(customerSource: GBCustomerSource) {
        val paymentMethodLiveData = mPaymentMethodLiveData.value
        if (paymentMethodLiveData != null) {
            paymentMethodLiveData.customerSource = customerSource
        }
        setCommerceCheckoutPaymentMethod(paymentMethodLiveData)
    }

    /**
     * Clears only a card, not a customer source. Unlike the other updates it uses setValue, so it
     * must run on the main thread.
     */
    fun removePaymentCard() {
        val paymentCard = mPaymentMethodLiveData.value
        if (paymentCard?.card != null) {
            if (paymentCard != null) {
                paymentCard.card = null
            }
            mPaymentMethodLiveData.value = paymentCard
        }
    }

    /**
     * Posted, so when several calls happen before the main thread runs, observers receive only the
     * last value.
     */
    fun setCommerceCheckoutPaymentMethod(commerceCheckoutPaymentMethod: CommerceCheckoutPaymentMethod?) {
        mPaymentMethodLiveData.postValue(commerceCheckoutPaymentMethod)
    }

    open fun setBillingUserForm(billingUserForm: GBCustomerAddress?) {
        mBillingUserForm.postValue(billingUserForm)
    }

    open fun setShippingUserForm(shippingUserForm: GBCustomerAddress?) {
        mShippingUserForm.postValue(shippingUserForm)
    }

    /**
     * Kept weakly, as with the list container.
     */
    fun setOnCheckoutViewCallback(callback: CheckoutViewCallback) {
        onCheckoutViewCallback = WeakReference(callback)
    }

    fun getOnCheckoutViewCallback(): CheckoutViewCallback? {
        return if (onCheckoutViewCallback == null) null else onCheckoutViewCallback!!.get()
    }

    /**
     * Compares against the currently applied value, not a post still waiting, and posts only on a
     * difference.
     */
    fun setIsPayingLoading(isLoading: Boolean) {
        if (mIsPayingLoadingLiveData.value != isLoading) {
            mIsPayingLoadingLiveData.postValue(isLoading)
        }
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    fun updateIsInitialOrderFinished(isFinished: Boolean) {
        mIsInitialOrderLoadFinished.value = isFinished
    }

    /**
     * True when an order exists and either it has no shipping methods or one is selected. For
     * example, an order with three methods and none selected returns false.
     */
    open fun hasCheckoutInitialized(): Boolean {
        return mOrderLiveData.value != null &&
                (!mOrderLiveData.value!!.hasShippingMethods() ||
                        mOrderLiveData.value!!.hasShippingMethods() && mOrderLiveData.value!!.hasShippingMethodSelected())
    }

    /**
     * Common handler for payment-module results. Success publishes the response and clears the
     * error. A failure with error data may reset saved-card state, publishes the error, clears
     * pending and paying flags and shows the banner. A failure without error data or a null
     * response shows the generic payment-failed banner.
     */
    fun onPaymentResponse(response: CommerceAPIResponse<GBPaymentResponse>?) {
        if (response != null) {
            if (response.isSuccess()) {
                mPaymentResponseLiveData.postValue(response.dataResponse)
                mPaymentErrorResponseLiveData.postValue(null)
            } else {
                if (response.hasErrorData()) {
                    // Reload the cards when the card was to be saved
                    if (isRegisterCardActive()) {
                        loadPaymentCards()
                        updateSaveCreditCard(false)
                    }

                    mPaymentResponseLiveData.postValue(null)
                    mPaymentErrorResponseLiveData.postValue(response.errorResponse)
                    mIsPendingPayment.postValue(false)
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), response.errorResponse)
                    setIsPayingLoading(false)
                } else {
                    setIsPayingLoading(false)
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR))
                }
            }
        } else {
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR))
        }
    }

    /**
     * False when no payment method object is held.
     */
    private fun isRegisterCardActive(): Boolean {
        return mPaymentMethodLiveData.value != null && mPaymentMethodLiveData.value!!.saveCreditCard
    }

    /**
     * Pays by card through the Stripe module. A stored intent with a valid client secret is
     * reused; otherwise a new intent is requested for the order, section and user. An inactive
     * module goes through the null-response failure path.
     */
    private fun payWithCreditCard(isOneClick: Boolean) {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            if (mStripeConfirmPaymentIntentResponseLiveData == null || mStripeConfirmPaymentIntentResponseLiveData.value == null ||
                    !isStringValid(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent?.clientSecret)) {

                // The order id is asserted non-null, so this path requires a loaded order.
                GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().generateAutomaticPaymentIntent(mOrderLiveData.value?.id!!, mSectionId, GBAppUser.instance().userId) { apiResponse ->
                    if (apiResponse.isSuccess() || !apiResponse.hasErrorData()) {
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(StripePaymentIntentResult.Success(apiResponse.dataResponse))
                        if (isOneClick)
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.ONE_CLICK)
                        else
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.REGULAR)

                        GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().executePayment(apiResponse.dataResponse, mPaymentMethodLiveData.value!!)
                    } else {
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(apiResponse.errorResponse)
                        mIsPendingPayment.postValue(false)
                        BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), apiResponse.errorResponse)
                    }
                }
            } else {
                if (!isStringValid(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent?.clientSecret))
                    return

                // Reuses the stored intent with the current payment method for the module's
                // payment execution.
                GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().executePayment(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent!!, mPaymentMethodLiveData.value!!)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * Same intent reuse or creation as payWithCreditCard, but it opens the Stripe payment sheet
     * instead of executing the payment directly. executePayment calls it without arguments, so
     * stats record the REGULAR checkout path.
     */
    private fun payWithStripeElements(isOneClick: Boolean = false) {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            if (mStripeConfirmPaymentIntentResponseLiveData == null || mStripeConfirmPaymentIntentResponseLiveData.value == null ||
                    !isStringValid(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent?.clientSecret)) {

                GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().generateAutomaticPaymentIntent(mOrderLiveData.value?.id!!, mSectionId, GBAppUser.instance().userId) { apiResponse ->
                    if (apiResponse.isSuccess() || !apiResponse.hasErrorData()) {
                        if (isOneClick)
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.STRIPE_ELEMENTS, StatsManager.CheckoutPath.ONE_CLICK)
                        else
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.STRIPE_ELEMENTS, StatsManager.CheckoutPath.REGULAR)

                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(StripePaymentIntentResult.Success(apiResponse.dataResponse))
                        initStripePaymentSheet(apiResponse.dataResponse)
                    } else {
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(apiResponse.errorResponse)
                        mIsPendingPayment.postValue(false)
                        BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.getCheckoutBannerId(), apiResponse.errorResponse)
                    }
                }
            } else {
                if (!isStringValid(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent?.clientSecret))
                    return

                initStripePaymentSheet(mStripeConfirmPaymentIntentResponseLiveData.value?.paymentIntent!!)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * The sheet's callback builds the payment response locally from the order number, email and
     * the sheet's status. It goes out through the channel, not through onPaymentResponse, so
     * mPaymentResponseLiveData is not updated on this path.
     */
    private fun initStripePaymentSheet(stripePaymentIntent: GBStripePaymentIntent) {
        GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().displayPaymentSheet(stripePaymentIntent) { paymentResult ->
            setIsPayingLoading(false)
            val paymentResponse = GBPaymentResponse()
            paymentResponse.orderNum = mOrderLiveData.value?.orderNumber
            paymentResponse.email = mOrderLiveData.value?.email
            paymentResponse.status = paymentResult

            // Sending from viewModelScope means a send still waiting for a collector is cancelled
            // when the view model is cleared.
            viewModelScope.launch {
                mStripeElementPaymentResultChannel.send(paymentResponse)
            }
        }
    }

    /**
     * Delegates to the offline module with the order id; an inactive module reports failure
     * through the null response.
     */
    private fun payOfflinePayment() {
        if (GBOfflinePaymentModuleManager.isModuleActivated()) {
            GBOfflinePaymentModuleManager.getBridgeImplementation<IOfflinePaymentModuleInterface>().executePayment(mOrderLiveData.value?.id) { response ->
                onPaymentResponse(response)
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Same pattern as offline payment, through the sandbox module.
     */
    private fun paySandbox() {
        if (GBPaymentSandboxModuleManager.getInstance().isModuleActivated()) {
            GBPaymentSandboxModuleManager.getInstance().getBridgeImplementation<IPaymentSandboxModuleInterface>().executePayment(mOrderLiveData.value?.id) { response ->
                onPaymentResponse(response)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * Replaces any stored Stripe Success before paying, so a later card or payment-sheet attempt
     * no longer reuses that intent's client secret.
     */
    private fun payMercadoPago() {
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled)
            mStripeConfirmPaymentIntentResponseLiveData?.value = StripePaymentIntentResult.Canceled(GBStripePaymentIntent())

        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
            GBPaymentMercadoPagoModuleManager.getBridgeImplementation<IPaymentMercadoPagoModuleInterface>().executePayment(GBApplication.getAppContext(), mOrderLiveData.value?.id, mSectionId) { response ->
                onPaymentResponse(response)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * Same Stripe-result replacement as payMercadoPago, then delegates to the PayPal module with
     * the order id and section.
     */
    private fun payPaypal() {
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled)
            mStripeConfirmPaymentIntentResponseLiveData?.value = StripePaymentIntentResult.Canceled(GBStripePaymentIntent())

        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated()) {
            GBPaymentPaypalModuleManager.getInstance().getBridgeImplementation<IPaymentPaypalModuleInterface>().executePayment(mOrderLiveData.value?.id, mSectionId) { response ->
                onPaymentResponse(response)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * ONECLICK passes true and GPAY passes false. A null module response shows the payment-failed
     * banner here rather than going through onPaymentResponse.
     */
    private fun payGooglePay(isOneClick: Boolean) {
        if (GBPaymentGPayModuleManager.getInstance().isModuleActivated()) {
            GBPaymentGPayModuleManager.getInstance().getBridgeImplementation<IPaymentGPayModuleInterface>().executePayment(mOrderLiveData.value?.id, isOneClick) { response ->
                if (response == null) {
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR))
                    setIsPayingLoading(false)
                } else
                    onPaymentResponse(response)
            }
        } else
            onPaymentResponse(null)
    }

    /**
     * True only when a stored response has status SUCCESS; deleteCurrentOrder uses it to keep a
     * paid order.
     */
    fun isPaymentSuccessful(): Boolean {
        return mPaymentResponseLiveData.value != null &&
                mPaymentResponseLiveData.value?.status === GBPaymentResponse.PaymentStatus.SUCCESS
    }

    /**
     * True when the pending flag is set, when the stored payment response is PENDING, or when the
     * MercadoPago response LiveData exists and holds a PENDING status.
     */
    fun isPaymentPending(): Boolean {
        if (!mIsPendingPayment.value!!) {
            if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status === GBPaymentResponse.PaymentStatus.PENDING)
                return true
            else if (mMercadoPagoPaymentResponseLiveData != null &&
                    mMercadoPagoPaymentResponseLiveData.value?.paymentResponse?.dataResponse?.status === GBPaymentResponse.PaymentStatus.PENDING)
                return true
        } else
            return true

        return false
    }


    fun getOrderShippingMethodId(): String? {
        return mOrderLiveData.value?.shippingMethodId
    }

    /**
     * Emits only when the shipping method id changes. An order update from a coupon that keeps the
     * same method emits nothing, and each call returns a new LiveData.
     */
    fun getOrderShippingMethodIdLiveData(): LiveData<String?> {
        return Transformations.distinctUntilChanged(Transformations.map(mOrderLiveData) { order -> order?.shippingMethodId })
    }

    /**
     * Same distinct mapping for the phone, so the phone field updates only when the number
     * actually changes.
     */
    fun getOrderPhoneNumberLiveData(): LiveData<String?> {
        return Transformations.distinctUntilChanged(Transformations.map(mOrderLiveData) { order -> order?.phone })
    }

    /**
     * Not distinct, so every order update emits. A missing order or a null slot list becomes an
     * empty list, and the method id is read from the order value being mapped.
     */
    fun getOrderDeliverySlotsLiveData(): LiveData<List<GBDeliverySlots>> {
        return Transformations.map(mOrderLiveData) { order ->
            order?.getDeliverySlotsForShippingMethod(getOrderShippingMethodId()) ?: ArrayList()
        }
    }
}
