package com.obvizo.v2.commerce.core.data;

import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.GBApplication;

/**
 * Addresses of the shops' commerce API (string resources commerce_api_url and
 * commerce_api_staging_url).
 */
public class CommerceAPIUrlHelper {

    /**
     * @param isStaging true for the staging API
     * @return the API's host, without trailing slash; paths start with "/commerceapi/"
     */
    public static String getCommerceApiBaseUrl(boolean isStaging) {
        return GBApplication.getAppResources().getString(isStaging ? R.string.commerce_api_staging_url : R.string.commerce_api_url);
    }
}
