package com.obvizo.v2.core.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;

/**
 * Receives the network connectivity changes, logs them and tells
 * {@link GBNetworkManager#mHasNetworkConnectionLiveData}.
 */
public class NetworkConnectivityChangedReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkConnectivityChangedReceiver.class.getSimpleName();

    /**
     * @return the filter of the broadcasts this receiver handles
     */
    public static IntentFilter getIntentFilters() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        GBLog.d(TAG, noConnectivity ? "network lost" : "network changed");
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.setValue(!noConnectivity && GBNetworkManager.isNetworkAvailable());
    }
}
