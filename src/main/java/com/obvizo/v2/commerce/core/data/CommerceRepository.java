package com.obvizo.v2.commerce.core.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The commerce data of the current shop, loaded from the commerce API: its settings and the bag
 * of its user.
 */
public class CommerceRepository {

    private static final String TAG = CommerceRepository.class.getSimpleName();
    private static final String COMMERCE_INFOS_ENDPOINT = "/commerceapi/v1.3/front/infos/%s/";
    /* Takes the webzine id, then the bag's id */
    private static final String BAG_ENDPOINT = "/commerceapi/v1.3/front/bag/%s/%s/";
    private static final int TIMEOUT = 30000;
    private static final int RETRIES = 2;
    /* How long an error of a change of the bag stays valid for the bag screen, in ms */
    private static final long BAG_ERROR_LIFETIME = 10_000;

    private static CommerceRepository sInstance;

    private final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();
    private final CommerceBagRepositoryData mBagRepository = new CommerceBagRepositoryData();

    public static synchronized CommerceRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceRepository();
        }
        return sInstance;
    }

    /**
     * Drops the current instance, with the shop's settings and bag it holds.
     */
    public static synchronized void reset() {
        sInstance = null;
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
        GBThreadPoolExecutor.instance().execute(() -> {
            GBCommerceBaseInfos infos = fetchCommerceInfos(webzineId);
            if (target != null) {
                target.postValue(infos);
            }
        });
    }

    /**
     * Blocking: downloads a shop's commerce settings and posts them to {@link #getCommerceInfos()}.
     *
     * @return them, or null when the shop has none or the request fails
     */
    public GBCommerceBaseInfos fetchCommerceInfos(String webzineId) {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_INFOS_ENDPOINT, webzineId);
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
        return infos;
    }

    /* ---- Bag ---- */

    public CommerceBagRepositoryData getBagRepository() {
        return mBagRepository;
    }

    /**
     * Loads the bag off the main thread and publishes it in {@link #getBagRepository()}.
     */
    public void loadCommerceBag() {
        GBThreadPoolExecutor.instance().execute(this::fetchCommerceBag);
    }

    /**
     * Blocking: downloads the bag and publishes it in {@link #getBagRepository()}; the last line
     * removed is forgotten.
     */
    public CommerceAPIResponse<GBBag> fetchCommerceBag() {
        mBagRepository.postItemPositionRemoved(null);
        return handleBagResponse(AuthJWTRequests.get(bagUrl(), null, null, TIMEOUT, RETRIES));
    }

    /**
     * Changes a line of the bag off the main thread; the bag answered is published in
     * {@link #getBagRepository()}, even with a stock error (the API keeps the line and tells the
     * error), and the error is kept as its checkout error.
     *
     * @param quantity    units added (ADD) or taken away (REMOVE) by a PUT
     * @param position    position of the line in the bag screen's list, told when a DELETE or a
     *                    REMOVE down to 0 units removes it
     * @param requestType PUT changes the line's quantity, DELETE removes the line
     * @param isBagEdit   true when the bag screen asks: the bag is marked as being edited until
     *                    the answer
     * @param listener    told of the answer, on the executor's thread
     */
    public void addToCartRequest(GBVariant variant, int quantity, int position, BagRequestType requestType, boolean isBagEdit,
                                 BagActionType actionType, CommerceAPIManagerListener<GBBag> listener) {
        if (isBagEdit) {
            mBagRepository.setIsBagEditingQuantity(true);
        }
        String url = bagUrl() + "items/" + variant.getId() + "/";
        GBThreadPoolExecutor.instance().execute(() -> {
            HttpResult result;
            if (requestType == BagRequestType.DELETE) {
                result = AuthJWTRequests.delete(url, null, null, TIMEOUT, RETRIES);
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("quantity", quantity).put("action", actionType.name().toLowerCase());
                } catch (org.json.JSONException e) {
                    GBLog.e(TAG, e.getMessage(), e);
                }
                result = AuthJWTRequests.put(url, params, null, TIMEOUT, RETRIES);
            }
            CommerceAPIResponse<GBBag> response = handleBagResponse(result);
            GBBag bag = response.getDataResponse();
            if (bag != null && !containsVariant(bag, variant.getId())) {
                mBagRepository.postItemPositionRemoved(position);
            }
            if (isBagEdit) {
                mBagRepository.setIsBagEditingQuantity(false);
            }
            if (listener != null) {
                listener.onRequestResponse(response);
            }
            if (bag != null && response.hasErrorData()) {
                // Read again once the bag answered is shown: after a stock case, the bag screen
                // lets the next bag pass and shows the one after
                new Handler(Looper.getMainLooper()).post(this::loadCommerceBag);
            }
        });
    }

    private CommerceAPIResponse<GBBag> handleBagResponse(HttpResult result) {
        CommerceAPIResponse<GBBag> response = CommerceAPIResponse.handleAPIResponse(result, GBBag.class, true, new CommerceAPIResponse<>());
        if (response.getDataResponse() != null) {
            mBagRepository.setBag(response.getDataResponse());
        }
        if (response.hasErrorData()) {
            GBLog.d(TAG, "bag error " + response.getErrorResponse().errorCode);
            mBagRepository.setCheckoutError(new ConsumableData<>(response.getErrorResponse(), BAG_ERROR_LIFETIME));
        }
        return response;
    }

    private static boolean containsVariant(GBBag bag, String variantId) {
        for (GBBagVariant item : bag.getItems()) {
            if (variantId != null && variantId.equals(item.getVariant().getId())) {
                return true;
            }
        }
        return false;
    }

    private String bagUrl() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(BAG_ENDPOINT, Settings.getWebzineid(), mBagRepository.getBagUid());
    }

    /* ---- Checkout ---- */

    private static final String PAYMENT_SERVICES_ENDPOINT = "/commerceapi/v1.3/front/payment/%s/services/";

    private final MutableLiveData<GBPaymentResponse> mPaymentResponse = new MutableLiveData<>();
    private final MutableLiveData<GBPaymentServicesInfo> mPaymentServices = new MutableLiveData<>();

    /**
     * @return the outcome of the last payment of a checkout, null while none is known
     */
    public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    /**
     * Publishes the outcome of a payment; may be called from any thread.
     */
    public void setPaymentResponse(GBPaymentResponse paymentResponse) {
        mPaymentResponse.postValue(paymentResponse);
    }

    /**
     * @return the shop's payment services and the keys of its card payments; null until loaded
     */
    public LiveData<GBPaymentServicesInfo> getPaymentServices() {
        return mPaymentServices;
    }

    /**
     * Loads the shop's payment services off the main thread into {@link #getPaymentServices()}.
     */
    public void loadPaymentServices() {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(PAYMENT_SERVICES_ENDPOINT, Settings.getWebzineid());
        GBThreadPoolExecutor.instance().execute(() -> {
            CommerceAPIResponse<GBPaymentServicesInfo> response = CommerceAPIResponse.handleAPIResponse(
                    AuthJWTRequests.get(url, null, null, TIMEOUT, RETRIES), GBPaymentServicesInfo.class, false, new CommerceAPIResponse<>());
            if (response.isSuccess()) {
                mPaymentServices.postValue(response.getDataResponse());
            }
        });
    }

    /**
     * Removes from the bag, off the main thread, the lines of the variants the shop no longer
     * sells, then tells the callback.
     *
     * @param variantIds the ids of an error of the API
     */
    public void removeProductsNotFoundBag(List<String> variantIds, CommerceRepositoryDataCallback<Void> callback) {
        GBThreadPoolExecutor.instance().execute(() -> {
            for (String variantId : variantIds != null ? variantIds : new java.util.ArrayList<String>()) {
                AuthJWTRequests.delete(bagUrl() + "items/" + variantId + "/", null, null, TIMEOUT, RETRIES);
            }
            fetchCommerceBag();
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }
}
