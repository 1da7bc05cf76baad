package com.obvizo.v2.commerce.core.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The commerce data of the current shop, loaded from the commerce API.
 */
public class CommerceRepository {

    private static final String TAG = CommerceRepository.class.getSimpleName();
    private static final String COMMERCE_INFOS_ENDPOINT = "/commerceapi/v1.3/front/infos/%s/";

    private static CommerceRepository sInstance;

    private final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();

    public static synchronized CommerceRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceRepository();
        }
        return sInstance;
    }

    /**
     * @return the commerce settings of the shop last loaded; null while none are, or when the
     * shop has none
     */
    public LiveData<GBCommerceBaseInfos> getCommerceInfos() {
        return mCommerceInfos;
    }

    /**
     * Loads a shop's commerce settings off the main thread, then posts them (null when the shop
     * has none or the request fails) to {@code target} and to {@link #getCommerceInfos()}.
     */
    public void loadCommerceInfos(String webzineId, MutableLiveData<GBCommerceBaseInfos> target) {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_INFOS_ENDPOINT, webzineId);
        GBThreadPoolExecutor.instance().execute(() -> {
            GBCommerceBaseInfos infos = null;
            HttpResult result = GBNetworkManager.instance().get(url, null);
            try {
                if (result.is2XX()) {
                    infos = new GBCommerceBaseInfos(new JSONObject(IOUtils.toString(result.getDownloadStream(), StandardCharsets.UTF_8)));
                } else {
                    GBLog.e(TAG, "no commerce infos for " + webzineId);
                }
            } catch (Exception e) {
                GBLog.e(TAG, "commerce infos of " + webzineId + " unreadable", e);
            }
            mCommerceInfos.postValue(infos);
            if (target != null) {
                target.postValue(infos);
            }
        });
    }
}
