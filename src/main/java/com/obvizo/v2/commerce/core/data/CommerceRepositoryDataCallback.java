package com.obvizo.v2.commerce.core.data;

/**
 * Told when a change of {@link CommerceRepository}'s data is done.
 */
public interface CommerceRepositoryDataCallback<T> {

    void onSuccess(T response);
}
