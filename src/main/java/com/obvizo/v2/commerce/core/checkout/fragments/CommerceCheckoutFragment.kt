/*
 * Runs a checkout screen. It reads a section id, builds the order list adapter, then binds to a
 * view model shared through the host activity and keyed by that id. Observers on that view model
 * refresh the list, pick a shipping method, start a pending payment and send each payment outcome
 * to the success screen, an external authorization screen or an error banner. Address editing,
 * card editing and card scanning run in child activities, and their results go back into the view
 * model. Every activity result is also offered to Stripe when payment keys exist.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obvizo.mygbcommerce.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import kotlinx.coroutines.launch

/**
 * It implements CheckoutViewCallback so the view model can call back into it for card editing and
 * scanning. It is open so that subclasses can replace the adapter, the view model and the shipping
 * method defaults.
 */
open class CommerceCheckoutFragment : CommerceCheckoutBaseFragment(),
    CommerceCheckoutViewModel.CheckoutViewCallback {

    companion object {

        private const val TAG = "CommerceCheckoutFragment"

        /**
         * The section id is stored under EXTRA_SECTIONID. onCreate reads it back with a non-null
         * assertion, so a fragment created without this argument fails in onCreate.
         */
        fun newInstance(sectionId: String): CommerceCheckoutFragment {
            return CommerceCheckoutFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        EXTRA_SECTIONID,
                        sectionId
                    )
                }
            }
        }

        private val LAYOUT_ID: Int = R.layout.commerce_checkout_fragment_container
    }

    /**
     * The section id keys the settings lookups and the view model instance, and it is passed to
     * every child activity this screen starts.
     */
    lateinit var mSectionId: String
    /**
     * It is set only in initViewModel, which runs from onViewCreated. onResume and onDestroy read
     * it, so those callbacks rely on a view having been created first.
     */
    protected lateinit var mViewModel: CommerceCheckoutViewModel
    protected lateinit var mAdapter: CommerceCheckoutOrderAdapter
    /**
     * The navbar belongs to the host, which is cast to CommerceCheckoutActivity in onViewCreated.
     * Any other host type fails at that cast.
     */
    private var mNavbar: CommonNavbar? = null
    lateinit var viewContainer: GBRecyclerView
    lateinit var bannerMessageView: BannerMessageView
    lateinit var overlayContainer: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The section id must be read before generateAdapter, because the default adapter is built
        // with it.
        mSectionId = (arguments as Bundle).getString(EXTRA_SECTIONID)!!

        generateAdapter()
        // RecyclerView only allows stable ids to be switched on before the adapter has observers.
        // Setting it here, before initUI attaches the adapter, keeps that order.
        mAdapter.setHasStableIds(true)

        // Taps on an address view's modify control arrive here with a flag telling shipping from
        // billing.
        mAdapter.onModifyClickListener = object : CommerceCheckoutUserAddressView.OnModifyClickListener {
            override fun onClickListener(isShipping: Boolean) {
                displayModifyAddress(isShipping)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated with no parent, so the root's layout parameters are not resolved
        // against the container.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onResume() {
        super.onResume()
        // If the fragment comes back into view while the view model reports a payment still
        // pending, the whole activity is closed instead of showing the checkout again.
        if (mViewModel.isPaymentPending()) {
            activity?.finish()
        }
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        // These views must be bound before initViewModel, because its observers write to
        // viewContainer and overlayContainer.
        viewContainer = view.findViewById(R.id.view_container)
        bannerMessageView = view.findViewById(R.id.view_top_banner)
        overlayContainer = view.findViewById(R.id.view_overlay_container)

        mNavbar = (activity as CommerceCheckoutActivity).navbar
        // The navbar's height is added to the top padding, so the first rows begin below the
        // navbar instead of under it.
        viewContainer.setPadding(
            viewContainer.paddingLeft,
            viewContainer.paddingTop + mNavbar!!.getNavBarHeight(),
            viewContainer.paddingRight,
            viewContainer.paddingBottom
        )

        bannerMessageView
            .setErrorBgColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(mSectionId))
            .setTextColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(mSectionId))

        // The same banner id is passed to every BannerMessageManager.displayMessage call in this
        // fragment, so those messages appear in this view.
        bannerMessageView.bannerId = CommerceCheckoutActivity.checkoutBannerId
        bannerMessageView.attachNavbar(mNavbar)

        initViewModel()

        initUI()

        // initUI has just made the list background transparent. The configured colour and opacity
        // are applied after it, so the configured value is the one that stays.
        attachNavbarToScroll(viewContainer)

        viewContainer.setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                mSectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                mSectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        ))
    }

    /**
     * The navbar is linked to the list's scrolling with a threshold of 0. Nothing happens when
     * either the navbar or the recycler is null.
     */
    protected fun attachNavbarToScroll(recycler: RecyclerView?) {
        if (mNavbar != null && recycler != null) {
            NavbarScrollHelper.Builder(mNavbar!!)
                .setRecycler(recycler)
                .setAnimThreshold(0)
                .build()
        }
    }

    private fun initUI() {
        // Attaching the adapter here comes after setHasStableIds in onCreate, which keeps the
        // order that call requires.
        viewContainer.setGBAdapter(mAdapter)
        viewContainer.setBackgroundColor(Color.TRANSPARENT)

        (viewContainer.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // This empty listener absorbs taps while the loading overlay is visible, so the controls
        // under it cannot be pressed.
        overlayContainer.setOnClickListener {
            //consume clicks on lock screen
        }
        // The back button closes the whole activity, not just this fragment.
        mNavbar?.addLeftButton(
            CommonNavbarButton.createBackButton(
                context,
                mSectionId
            )
        ) {
            activity?.finish()
        }

        mNavbar?.setTitle(
            Languages.getCommerceCheckoutCheckout(),
            true
        )
    }

    /**
     * The shipping or billing address id of the current order is passed on, and it is null when no
     * order is loaded. The chosen address comes back through onActivityResult under
     * REQUEST_ADDRESS.
     */
    protected fun displayModifyAddress(isShipping: Boolean) {
        val value = mViewModel.mOrderLiveData.value
        val shippingAddressId: String?
        if (isShipping) {
            shippingAddressId = value?.shippingAddressId
        } else {
            shippingAddressId = value?.billingAddressId
        }
        CommerceCheckoutCustomerActivity.startActivityForAddress(
            this,
            mSectionId,
            shippingAddressId,
            isShipping
        )
    }

    /**
     * The currently selected payment source id is passed on, or null if none. The chosen card
     * comes back under REQUEST_CARD.
     */
    override fun onDisplayModifyCardClick() {
        val value = mViewModel.mPaymentMethodLiveData.value
        val cardId = value?.sourceId
        CommerceCheckoutCustomerActivity.startActivityForCard(
            this,
            mSectionId,
            cardId
        )
    }

    override fun onScanCardClick() {
        startScanning()
    }

    /**
     * Open so subclasses can extend it. The Google Pay manager and the view model get each other's
     * LiveData: the manager's ready-to-pay flag goes into the view model, and the view model's
     * order goes into the manager. All observers are tied to the view lifecycle.
     */
    open fun initViewModel() {
        generateViewModel()
        mViewModel.viewListContainer = viewContainer
        mViewModel.setOnCheckoutViewCallback(this)
        val mIsGooglePayReadyToPay = GBGooglePayManager.getInstance().isReadyToPayLiveData
        mViewModel.mIsGooglePayReadyToPay = mIsGooglePayReadyToPay
        GBGooglePayManager.getInstance().checkoutOrderLiveData = mViewModel.mOrderLiveData
        mViewModel.mSectionId = mSectionId

        // A null order closes the activity. Orders flagged toUpdateOnServer are skipped until a
        // later emission arrives without the flag. Any other order refreshes the address forms and
        // the list, runs a payment that was waiting for readiness, and then settles the shipping
        // method.
        mViewModel.mOrderLiveData.observe(this.viewLifecycleOwner) {
            if (it != null) {
                if (!it.toUpdateOnServer) {
                    mViewModel.setBillingUserForm(it.billingAddress)
                    mViewModel.setShippingUserForm(it.shippingAddress)
                    updateCheckoutView()
                    // mIsPendingPayment must already hold a value here, because it is read with a
                    // non-null assertion.
                    if (mViewModel.isReadyToPay() && mViewModel.mIsPendingPayment.value!!) {
                        mViewModel.executePayment()
                    }
                    updateOneClickPayButtonState()
                    // When the order has no shipping method id but either a selection is
                    // remembered or methods exist, the remembered selection is reused if the order
                    // accepts it. Failing that, the default is chosen. For example, a remembered
                    // method the order rejects, with two methods available, leads to the first
                    // method's id. If no method can be chosen, the initial load is marked finished
                    // instead.
                    if (!Utils.isStringNonNull(it.shippingMethodId) &&
                        (Utils.isStringValid(
                            mViewModel.mShippingMethodSelected.value
                        ) || it.hasShippingMethods())
                    ) {
                        if (it.isShippingMethodValid(mViewModel.mShippingMethodSelected.value)) {
                            mViewModel.changeShippingMethodSelection(mViewModel.mShippingMethodSelected.value!!)
                        } else if (hasShippingMethodsAvailable(it)) {
                            mViewModel.changeShippingMethodSelection(
                                getDefaultShippingMethodFromOrder(
                                    it
                                )
                            )
                        } else {
                            mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                        }
                    } else if (!it.hasShippingMethodSelected() && hasShippingMethodsAvailable(it)) {
                        mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(it))
                    } else {
                        mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                    }
                }
            } else {
                activity?.finish()
            }

        }

        // While a payment is running, the overlay is left as it is. The loading dialog below
        // covers that phase.
        mViewModel.mIsLoading.observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                if (!mViewModel.isPayingLoading()) {
                    overlayContainer.setVisibility(if (it!!) View.VISIBLE else View.GONE)
                }
            })


        // Each true emission shows a new dialog, and the dialog is handed the same LiveData. False
        // emissions do nothing here.
        mViewModel.mIsPayingLoadingLiveData.observe(
            viewLifecycleOwner,
            Observer<Boolean> {
                if (it!!) {
                    CommerceCheckoutLoadingDialogFragment.newInstance(
                        mSectionId,
                        Languages.getCommerceCheckoutPaymentLoading(),
                        -1,
                        mViewModel.mIsPayingLoadingLiveData
                    ).show(
                        childFragmentManager.beginTransaction(),
                        "CommerceCheckoutLoadingDialogFragment"
                    )
                }
            })


        // lastUserState starts at the value present before observing. The first delivery of that
        // same value is therefore ignored, and only a real change to LOGGEDIN, outside
        // registration, resets the indicators and reloads the user and the cards.
        var lastUserState = GBApiUserManager.instance().userEventLiveData.value
        GBApiUserManager.instance().userEventLiveData.observe(
            this.viewLifecycleOwner,
            { element ->
                if (lastUserState != element && element == GBApiUserHelper.UserEventType.LOGGEDIN && !mViewModel.mIsUserRegistering.value!!) {
                    mAdapter.isIndicatorsInitialized = false
                    mViewModel.updateUserLoggedin()
                    mViewModel.loadPaymentCards()
                }
                lastUserState = element
            })

        mViewModel.mPaymentResponseLiveData.observe(viewLifecycleOwner) { paymentResponse ->
            paymentResponse?.let {
                managePaymentResponse(it)
            }
        }

        // A result with no payment intent, or a Success whose intent has an empty client secret,
        // is reported to the view model as a null payment response. Other results are left alone
        // here.
        mViewModel.mStripeConfirmPaymentIntentResponseLiveData?.observe(viewLifecycleOwner) { paymentIntentResult ->
            if (paymentIntentResult?.paymentIntent != null) {
                if (paymentIntentResult is CommerceCheckoutViewModel.StripePaymentIntentResult.Success &&
                    !Utils.isStringValid(paymentIntentResult.paymentIntent.clientSecret)
                ) {
                    mViewModel.onPaymentResponse(null)
                }
            } else {
                mViewModel.onPaymentResponse(null)
            }
        }

        // A null result is written by the Stripe error callback in onActivityResult. It ends the
        // paying state and shows the authorization-failed banner.
        mViewModel.mStripePaymentResponseLiveData?.observe(
            viewLifecycleOwner
        ) { paymentIntentResult ->
            if (paymentIntentResult != null) {
                // 1 is the Stripe SUCCEEDED outcome
                if (paymentIntentResult.outcome == 1) {
                    GBLog.d(
                        TAG,
                        "Stripe.outcome.SUCCEEDED"
                    )
                    // On success the payment status is requested through the Stripe module bridge
                    // using the current order id. The order must be loaded at this point.
                    GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>().getPaymentStatus(
                        requireActivity(), mViewModel, mSectionId,
                        mViewModel.mOrderLiveData.value!!.id, true
                    )
                } else {
                    mViewModel.setIsPayingLoading(false)

                    // A failure message is only asked for when the Stripe module is active. A
                    // missing or empty message ends the paying state without showing any banner.
                    val failureMessage = if (GBPaymentStripeModuleManager.getInstance()
                            .isModuleActivated()
                    ) {
                        GBPaymentStripeModuleManager.getInstance().getBridgeImplementation<IPaymentStripeModuleInterface>()
                            .getPaymentPaymentIntentResultFailureMessage(
                                paymentIntentResult
                            )
                    } else {
                        null
                    }

                    if (Utils.isStringValid(failureMessage)) {
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                                failureMessage!!,
                                BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                    }
                }
            } else {
                mViewModel.setIsPayingLoading(false)

                BannerMessageManager.getInstance().displayMessage(
                    CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorPaymentAuthFailed(),
                        BannerMessageManager.InfoBannerType.ERROR
                    )
                )
            }
        }

        // The MercadoPago observer is only registered when that module is active at setup time.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
            mViewModel.mMercadoPagoPaymentResponseLiveData?.observe(
                viewLifecycleOwner
            ) { paymentResponse ->
                if (paymentResponse != null) {
                    // Error text is shown as given. Otherwise a data response whose status is not
                    // PENDING is handled like any other payment response. Enum constants are
                    // single instances, so the identity test works like an equality test.
                    if (paymentResponse.errorMessage != null) {
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                                paymentResponse.errorMessage!!,
                                BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                    } else if (paymentResponse.paymentResponse!!.dataResponse != null && paymentResponse.paymentResponse!!.dataResponse.status !== GBPaymentResponse.PaymentStatus.PENDING) {
                        managePaymentResponse(paymentResponse.paymentResponse!!.dataResponse)
                    }
                }
            }
        }

        // lastValue is captured once and never updated. Every emission that differs from the value
        // at setup refreshes the list, while every emission updates the one-click button and hands
        // the current activity to the Google Pay manager.
        val lastValue = mViewModel.mIsGooglePayReadyToPay.value
        mViewModel.mIsGooglePayReadyToPay.observe(this.viewLifecycleOwner) {
            updateOneClickPayButtonState()
            if (lastValue != it) {
                updateCheckoutView()
            }
            GBGooglePayManager.getInstance().activity = activity
        }

        mViewModel.mPaymentMethodLiveData.observe(this.viewLifecycleOwner) {
            updateOneClickPayButtonState()
            updateCheckoutView()
        }

        mViewModel.mStripeData.observe(this.viewLifecycleOwner) { data ->
            if (data != null) {
                mAdapter.notifyDataSetChanged()
            }
        }

        // Cards are loaded only when no Stripe data is held yet, so a view recreated on the same
        // view model does not fetch them again.
        if (mViewModel.mStripeData.value == null) {
            mViewModel.loadPaymentCards()
        }

        // The first emission only sets the initialized flag, which lives in the view model. Later
        // emissions send both address forms to the API.
        mViewModel.mShippingFormDiffersFromBilling.observe(this.viewLifecycleOwner) {
            if (mViewModel.mShippingFormDiffersFromBillingInitialized) {
                mViewModel.updateCustomerAddressAPI(
                    mViewModel.mShippingUserForm.value,
                    mViewModel.mBillingUserForm.value
                )
            }
            mViewModel.mShippingFormDiffersFromBillingInitialized = true
        }

        // Once the initial load finishes, the one-click option is hidden if it was displayable but
        // the order is not ready to pay.
        mViewModel.mIsInitialOrderLoadFinished.observe(this.viewLifecycleOwner) {
            if (it!! && !mViewModel.isReadyToPay() && mViewModel.mIsOneClickAbleToDisplay.value!!) {
                mViewModel.mIsOneClickAbleToDisplay.postValue(false)
            }
        }

        // TOS_NOT_ACCEPTED is the only state that shows a message here. Other states are only
        // logged.
        mViewModel.mReadyToPayStateLive.observe(this.viewLifecycleOwner) {
            GBLog.e(
                TAG,
                "ReadyToPayState: ${it?.name}"
            )
            if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.TOS_NOT_ACCEPTED) {
                BannerMessageManager.getInstance().displayMessage(
                    CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorTosRequired(),
                        BannerMessageManager.InfoBannerType.ERROR
                    )
                )
            }
        }

        // repeatOnLifecycle collects only while the view is at least STARTED, cancels below that
        // state and restarts when it is reached again. Each result ends the paying state. Statuses
        // other than SUCCESS and FAILED are otherwise ignored.
        val lifecycleScope: LifecycleCoroutineScope = this.viewLifecycleOwner.lifecycleScope
        lifecycleScope.launch {
            this@CommerceCheckoutFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.mStripeElementPaymentResultFlow.collect { response ->
                    mViewModel.setIsPayingLoading(false)
                    when (response.status) {
                        GBPaymentResponse.PaymentStatus.SUCCESS -> {
                            CommercePaymentSuccessActivity.startActivity(
                                requireContext(),
                                mSectionId,
                                response,
                                mViewModel.mPaymentMethodLiveData.value!!.selectedPaymentMethod.serviceName!!
                            )
                            activity?.finish()
                        }
                        GBPaymentResponse.PaymentStatus.FAILED -> {
                            BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                                    Languages.getShopErrorPaymentFailed(),
                                    BannerMessageManager.InfoBannerType.ERROR
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }
            }
        }

    }

    /**
     * Each time the fragment is destroyed, the shared view model is asked to delete its current
     * order.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.deleteCurrentOrder()
    }

    /**
     * The adapter is given the LiveData itself rather than its current value.
     */
    private fun updateCheckoutView() {
        if (mViewModel.mOrderLiveData.value != null) {
            viewContainer.visibility = View.VISIBLE
            mAdapter.updateOrder(mViewModel.mOrderLiveData)
        } else {
            viewContainer.visibility = View.GONE
        }
    }

    /**
     * postValue applies the value later on the main thread. Several posts made before it runs keep
     * only the last one.
     */
    private fun updateOneClickPayButtonState() {
        mViewModel.mIsOneClickEnabledLiveData.postValue(mViewModel.isOneClickPayEnabled())
    }

    /**
     * The request code is first matched against the three child flows. After that, every result,
     * whatever its code, is passed to Stripe's onPaymentResult when a platform public key and an
     * account id are both valid.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        GBLog.d(
            TAG,
            "[STRIPE] onActivityResult - " + requestCode + " resultCode: " + resultCode + " data: " + if (data != null && data.extras != null) data.toString() else "no data received"
        )

        when (requestCode) {
            // address edition
            CommerceCheckoutCustomerActivity.REQUEST_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing IS_SHIPPING extra counts as shipping. ADDRESS_ID must be present
                    // for a successful result, because it is read with a non-null assertion.
                    val isShipping = data.getBooleanExtra(CommerceCheckoutCustomerActivity.IS_SHIPPING, true)
                    val addressId = data.getStringExtra(CommerceCheckoutCustomerActivity.ADDRESS_ID)!!
                    mViewModel.changeOrderAddress(isShipping, addressId)
                }
            }
            // card edition
            CommerceCheckoutCustomerActivity.REQUEST_CARD -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val sourceId = data.getStringExtra(CommerceCheckoutCustomerActivity.SOURCE_ID)!!
                    mViewModel.changePaymentCard(sourceId)
                }
            }
            // card scan
            4003 -> {
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    val scanResult = data.getParcelableExtra<CreditCard>("io.card.payment.scanResult")
                    mViewModel.mScannedCreditCard.postValue(scanResult)
                }
            }
        }

        val paymentServicesInfo = CommerceRepository.getInstance().paymentServices.value
        if (paymentServicesInfo != null && Utils.areStringValid(
                paymentServicesInfo.platformPublicKey,
                paymentServicesInfo.stripeAccountId
            )
        ) {
            // A new Stripe client is built for each result, using the stored account id.
            val stripe = Stripe(
                GBApplication.getAppContext(),
                paymentServicesInfo.platformPublicKey,
                paymentServicesInfo.stripeAccountId
            )

            // The callbacks set the LiveData value directly. onSuccess stores the result, and
            // onError stores null, which the observer turns into the authorization-failed banner.
            stripe.onPaymentResult(requestCode, data,
                object : ApiResultCallback<PaymentIntentResult> {
                    override fun onSuccess(result: PaymentIntentResult) {
                        mViewModel.mStripePaymentResponseLiveData?.value = result
                    }

                    override fun onError(e: Exception) {
                        mViewModel.mStripePaymentResponseLiveData?.value = null
                        GBLog.e(
                            TAG,
                            e.message
                        )
                    }
                })
        }

    }

    /**
     * Without camera permission, permission is requested instead. onRequestPermissionsResult then
     * checks again and retries the scan. The scanner does not require expiry, CVV or cardholder
     * name, and it hides its logo.
     */
    private fun startScanning() {
        if (PermissionsUtils.isCameraPermissionGranted()) {
            if (activity != null) {
                UiUtils.hideSoftKeyboard(requireActivity())
                val scanIntent = Intent(
                    activity,
                    CardIOActivity::class.java
                )
                scanIntent.putExtra(
                    CardIOActivity.EXTRA_REQUIRE_EXPIRY,
                    false
                )
                scanIntent.putExtra(
                    CardIOActivity.EXTRA_REQUIRE_CVV,
                    false
                )
                scanIntent.putExtra(
                    CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME,
                    false
                )
                scanIntent.putExtra(
                    CardIOActivity.EXTRA_HIDE_CARDIO_LOGO,
                    true
                )
                startActivityForResult(
                    scanIntent,
                    4003
                )
            }
        } else {
            PermissionsUtils.requestCameraPermissionFromFragment(this)
        }
    }

    /**
     * Returns the first available method. It throws on an empty list, so callers check
     * hasShippingMethodsAvailable first. Open so subclasses can pick another default.
     */
    open fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        return order.availableShippingMethods[0].id
    }

    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * SUCCESS and OFFLINEPAYMENT end the paying state, open the success screen and close the
     * activity. PENDING opens external authorization only when a redirect URL is valid, and it
     * leaves the paying state unchanged. Any other status only ends the paying state, with no
     * banner.
     */
    fun managePaymentResponse(paymentResponse: GBPaymentResponse) {
        when (paymentResponse.status) {
            GBPaymentResponse.PaymentStatus.SUCCESS, GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT -> {
                mViewModel.setIsPayingLoading(false)
                CommercePaymentSuccessActivity.startActivity(
                    requireContext(),
                    mSectionId,
                    paymentResponse,
                    mViewModel.mPaymentMethodLiveData.value!!.selectedPaymentMethod.serviceName!!
                )
                activity?.finish()
            }
            GBPaymentResponse.PaymentStatus.PENDING -> {
                if (Utils.isStringValid(paymentResponse.getFinalRedirectUrl())) {
                    CommercePaymentExternalAuthorizationActivity.startActivity(
                        requireContext(),
                        paymentResponse.getFinalRedirectUrl(),
                        mSectionId,
                        mViewModel.mPaymentMethodLiveData.value!!.selectedPaymentMethod.serviceName!!
                    )
                }
            }
            else -> {
                mViewModel.setIsPayingLoading(false)

            }
        }
    }

    /**
     * Called from onCreate. It needs the context and mSectionId, and it uses the child fragment
     * manager for anything the adapter hosts.
     */
    open fun generateAdapter() {
        mAdapter = CommerceCheckoutOrderAdapter(
            requireContext(),
            mSectionId,
            childFragmentManager
        )
    }

    /**
     * The view model is stored in the activity's ViewModelStore under the section id. Fragments of
     * the same activity that use the same id share one instance, and different ids get separate
     * ones.
     */
    open fun generateViewModel() {
        mViewModel = ViewModelProviders.of(activity as FragmentActivity)
            .get(
                mSectionId,
                CommerceCheckoutViewModel::class.java
            )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // camera permission request
            0 -> {
                // Permission is checked again through PermissionsUtils instead of reading
                // grantResults. A denial shows a toast and does not start scanning.
                if (PermissionsUtils.isCameraPermissionGranted()) {
                    startScanning()
                } else {
                    PermissionsUtils.showToastForCameraPermission()
                }
            }
            else -> super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

}
