package com.obvizo.v2.commerce.core.data;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBOrder;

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

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
