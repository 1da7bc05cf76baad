package com.obvizo.v2.classicV3.core.users.push.data

import android.os.Handler
import android.os.Looper
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.languages.Languages

/**
 * The push settings of the classic V3 user, kept by the app's server.
 */
object PushV3Manager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts to {@code <base URL>/apiv3/push/settings/} the ids of the settings turned on and off
     * (parameters enabled and disabled, comma separated); the answer reaches the callback on the
     * main thread.
     */
    fun sendPushSettings(callback: IDataManager.PushSettingsCallback, enabled: ArrayList<String>, disabled: ArrayList<String>) {
        val params = hashMapOf(
            "webzine_id" to GBApplication.getCurrentAppId(),
            "enabled" to enabled.joinToString(","),
            "disabled" to disabled.joinToString(",")
        )
        GBThreadPoolExecutor.instance().execute {
            val result = GBNetworkManager.instance().post(GBApplication.getAppBaseUrl() + "/apiv3/push/settings/", params, -1)
            mainHandler.post {
                if (result.is2XX()) callback.onSucess() else callback.onError(Languages.getNoConnectionError())
            }
        }
    }
}
