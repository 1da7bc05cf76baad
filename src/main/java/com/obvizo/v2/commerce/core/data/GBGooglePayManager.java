package com.obvizo.v2.commerce.core.data;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager;
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import kotlin.Unit;

/**
 * State of Google Pay for the checkout: whether the device can pay with it, the order being
 * checked out and the screen its sheet opens over. The device can't until the Google Pay module
 * tells it can.
 */
public class GBGooglePayManager {

    private static GBGooglePayManager sInstance;

    private final MutableLiveData<Boolean> mIsReadyToPayLiveData = new MutableLiveData<>(false);
    private LiveData<GBOrder> mCheckoutOrderLiveData;
    private Activity mActivity;

    public static synchronized GBGooglePayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBGooglePayManager();
        }
        return sInstance;
    }

    /**
     * @return true once the device can pay with Google Pay; never null
     */
    public MutableLiveData<Boolean> getIsReadyToPayLiveData() {
        return mIsReadyToPayLiveData;
    }

    public LiveData<GBOrder> getCheckoutOrderLiveData() {
        return mCheckoutOrderLiveData;
    }

    public void setCheckoutOrderLiveData(LiveData<GBOrder> checkoutOrderLiveData) {
        mCheckoutOrderLiveData = checkoutOrderLiveData;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Sets the screen the sheet opens over; the Google Pay module, when the program holds it, then
     * tells whether the device can pay over a new screen.
     */
    public void setActivity(Activity activity) {
        boolean isNewScreen = activity != null && activity != mActivity;
        mActivity = activity;
        if (isNewScreen && GBPaymentGPayModuleManager.getInstance().isModuleActivated()) {
            GBPaymentGPayModuleManager.getInstance().<IPaymentGPayModuleInterface>getBridgeImplementation().isReadyToPay(activity, isReady -> {
                if (!isReady.equals(mIsReadyToPayLiveData.getValue())) {
                    mIsReadyToPayLiveData.setValue(isReady);
                }
                return Unit.INSTANCE;
            });
        }
    }
}
