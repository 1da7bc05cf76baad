package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;

/**
 * Receives the outcome of a commerce API request, on the thread that made it.
 */
public interface CommerceAPIManagerListener<T> {

    void onRequestResponse(CommerceAPIResponse<T> response);
}
