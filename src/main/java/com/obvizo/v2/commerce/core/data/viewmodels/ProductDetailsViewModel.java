package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.Collections;
import java.util.List;

/**
 * State of a product's detail (its screen or the quick buy popup): the variant shown, the
 * product's options, the quantity chosen and the adding to the bag. One per product and activity
 * (see ViewModelProviders' keys).
 */
public class ProductDetailsViewModel extends AndroidViewModel {

    private final MutableLiveData<GBVariant> mVariantDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<DropdownOptionDisplay>> mDisplayedOptions = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsAddingToCart = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> mProductQuantity = new MutableLiveData<>(1);
    private final MutableLiveData<Boolean> mOptionsChangePending = new MutableLiveData<>(false);
    private final MutableLiveData<CommerceAPIResponse<GBBag>> mAddToCartResponse = new MutableLiveData<>();
    private String mProductId;
    private GBProduct mProduct;
    private boolean mIsUIInitialized;

    public ProductDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Shows the product's variant (its first one if that id is not the product's), once the product
     * is had (options change is pending until then): from the products known, else loaded. Does
     * nothing for the product already shown. Call it on the main thread.
     */
    public void initializeViewModel(String productId, String variantId) {
        if (productId == null || productId.equals(mProductId)) {
            return;
        }
        mProductId = productId;
        mOptionsChangePending.setValue(true);
        GBProduct product = CatalogProductDetailsRepositoryData.getInstance().getProduct(productId);
        if (product != null && !product.variants.isEmpty()) {
            showProduct(product, variantId);
        } else if (product != null) {
            onProductUnavailable(productId);
        } else {
            GBThreadPoolExecutor.instance().execute(() -> {
                GBProduct loaded = CatalogProductDetailsRepositoryData.getInstance().fetchProduct(productId);
                if (loaded != null && !loaded.variants.isEmpty()) {
                    showProduct(loaded, variantId);
                } else {
                    onProductUnavailable(productId);
                }
            });
        }
    }

    private void onProductUnavailable(String productId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (productId.equals(mProductId)) {
                mProductId = null;
                mOptionsChangePending.setValue(false);
            }
        });
    }

    private void showProduct(GBProduct product, String variantId) {
        mProduct = product;
        GBVariant shown = product.variants.isEmpty() ? null : product.variants.get(0);
        for (GBVariant variant : product.variants) {
            if (variant.getId() != null && variant.getId().equals(variantId)) {
                shown = variant;
            }
        }
        if (shown != null) {
            mVariantDetailsLiveData.postValue(shown);
            mDisplayedOptions.postValue(CatalogProductDetailsRepositoryData.getDisplayedOptions(product, shown));
            mOptionsChangePending.postValue(false);
        }
    }

    /**
     * Shows the variant that has the option's new value; while it is looked for, options change
     * is pending. A value no variant has changes nothing.
     */
    public void selectOption(String optionName, String value) {
        GBVariant current = mVariantDetailsLiveData.getValue();
        if (mProduct == null || current == null) {
            return;
        }
        mOptionsChangePending.setValue(true);
        GBVariant variant = CatalogProductDetailsRepositoryData.findVariant(mProduct, current, optionName, value);
        if (variant != null && variant != current) {
            mVariantDetailsLiveData.setValue(variant);
            mDisplayedOptions.setValue(CatalogProductDetailsRepositoryData.getDisplayedOptions(mProduct, variant));
            mProductQuantity.setValue(1);
        }
        mOptionsChangePending.setValue(false);
    }

    /**
     * Puts the chosen quantity of the variant shown in the bag; adding to cart stays true until
     * the bag's answer, which {@link #getAddToCartResponse()} then gives.
     */
    public void addToCart() {
        GBVariant variant = mVariantDetailsLiveData.getValue();
        Integer quantity = mProductQuantity.getValue();
        if (variant == null || quantity == null || Boolean.TRUE.equals(mIsAddingToCart.getValue())) {
            return;
        }
        if (StatsManager.getInstance().getCommerceStatsManager() != null) {
            StatsManager.getInstance().getCommerceStatsManager().trackCartEvent(variant, quantity, BagActionType.ADD);
        }
        mIsAddingToCart.setValue(true);
        CommerceRepository.getInstance().addToCartRequest(variant, quantity, 0, BagRequestType.PUT, false, BagActionType.ADD, response -> {
            mAddToCartResponse.postValue(response);
            mIsAddingToCart.postValue(false);
        });
    }

    public LiveData<GBVariant> getVariantDetailsLiveData() {
        return mVariantDetailsLiveData;
    }

    public LiveData<List<DropdownOptionDisplay>> getDisplayedOptions() {
        return mDisplayedOptions;
    }

    public LiveData<Boolean> getIsAddingToCart() {
        return mIsAddingToCart;
    }

    /**
     * @return the answer of the last adding to the bag
     */
    public LiveData<CommerceAPIResponse<GBBag>> getAddToCartResponse() {
        return mAddToCartResponse;
    }

    public MutableLiveData<Integer> getProductQuantity() {
        return mProductQuantity;
    }

    public LiveData<Boolean> getOptionsChangePending() {
        return mOptionsChangePending;
    }

    /**
     * @return true once the screen that shows this state has set it up
     */
    public boolean isUIInitialized() {
        return mIsUIInitialized;
    }

    public void setIsUIInitialized(boolean isUIInitialized) {
        mIsUIInitialized = isUIInitialized;
    }

    /**
     * @return the units of the variant shown that can still be put in the bag, -1 when its stock
     * is not tracked, null while none is shown
     */
    public Integer getAvailableStock() {
        GBVariant variant = mVariantDetailsLiveData.getValue();
        if (variant == null) {
            return null;
        }
        if (variant.stock < 0) {
            return -1;
        }
        int inBag = 0;
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        for (GBBagVariant item : bag != null ? bag.getItems() : Collections.<GBBagVariant>emptyList()) {
            if (item.getVariant().getId() != null && item.getVariant().getId().equals(variant.getId())) {
                inBag += item.getQuantity();
            }
        }
        return Math.max(0, variant.stock - inBag);
    }

    public String getProductId() {
        return mProductId;
    }
}
