package com.obvizo.v2.commerce.core.data.repository;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The products whose details the app shows: those of the variants it was handed, else loaded
 * from the commerce API.
 */
public class CatalogProductDetailsRepositoryData {

    /* Takes the webzine id, then the product's id */
    private static final String PRODUCT_ENDPOINT = "/commerceapi/v1.3/front/catalog/%s/products/%s/";

    /**
     * One option of a product as its dropdown shows it: its values and the one of the variant shown.
     */
    public static class DropdownOptionDisplay {
        public final String optionName;
        public final List<String> values;
        public final String selectedValue;

        public DropdownOptionDisplay(String optionName, List<String> values, String selectedValue) {
            this.optionName = optionName;
            this.values = values;
            this.selectedValue = selectedValue;
        }
    }

    private static CatalogProductDetailsRepositoryData sInstance;

    private final Map<String, GBProduct> mProducts = new ConcurrentHashMap<>();

    public static synchronized CatalogProductDetailsRepositoryData getInstance() {
        if (sInstance == null) {
            sInstance = new CatalogProductDetailsRepositoryData();
        }
        return sInstance;
    }

    /**
     * Forgets the products kept.
     */
    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * Keeps the products of the variants.
     */
    public void putVariants(List<GBVariant> variants) {
        for (GBVariant variant : variants) {
            if (variant.product != null && variant.product.id != null) {
                mProducts.put(variant.product.id, variant.product);
            }
        }
    }

    /**
     * @return the product kept under that id, or null
     */
    public GBProduct getProduct(String productId) {
        return productId != null ? mProducts.get(productId) : null;
    }

    /**
     * Blocking: downloads a product and keeps it.
     *
     * @return it, or null if the API doesn't answer it
     */
    public GBProduct fetchProduct(String productId) {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(PRODUCT_ENDPOINT, Settings.getWebzineid(), productId);
        GBProduct product = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.get(url, null, null, -1, 2), GBProduct.class, false,
                new CommerceAPIResponse<GBProduct>()).getDataResponse();
        if (product != null) {
            mProducts.put(productId, product);
        }
        return product;
    }

    /**
     * @return the product's options, each with the value the variant has
     */
    public static List<DropdownOptionDisplay> getDisplayedOptions(GBProduct product, GBVariant variant) {
        List<DropdownOptionDisplay> options = new ArrayList<>();
        for (GBProduct.Option option : product.options) {
            options.add(new DropdownOptionDisplay(option.name, option.values, valueOf(variant, option.name)));
        }
        return options;
    }

    /**
     * @return the product's variant that has the values of {@code variant}, but {@code value} for
     * the option {@code optionName}; null if the product has none
     */
    public static GBVariant findVariant(GBProduct product, GBVariant variant, String optionName, String value) {
        for (GBVariant candidate : product.variants) {
            boolean matches = true;
            for (GBProduct.Option option : product.options) {
                String wanted = option.name.equals(optionName) ? value : valueOf(variant, option.name);
                matches &= wanted != null && wanted.equals(valueOf(candidate, option.name));
            }
            if (matches) {
                return candidate;
            }
        }
        return null;
    }

    private static String valueOf(GBVariant variant, String optionName) {
        for (GBVariant.OptionValue value : variant.option_values) {
            if (value.name.equals(optionName)) {
                return value.value;
            }
        }
        return null;
    }
}
