package com.obvizo.v2.core.data.sharing;

import android.app.Activity;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;

/**
 * The app's link with Facebook's app events. Install tracking needs the app's Facebook id (string
 * app_id_facebook, "000000000" when it has none); Facebook's SDK is not part of this build, so an
 * activation is only logged.
 */
public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();

    private static FacebookManager sInstance;

    public static synchronized FacebookManager getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookManager();
        }
        return sInstance;
    }

    /**
     * Reports to Facebook that the app is in use, when the app has a Facebook id.
     */
    public void activateInstallTracker(Activity activity) {
        String appId = activity.getString(R.string.app_id_facebook);
        if (Utils.isStringValid(appId) && !"000000000".equals(appId)) {
            GBLog.d(TAG, "app events activated for " + appId);
        }
    }
}
