package com.obvizo.v2.payment.mercadopago.core.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse;

/**
 * The outcome of the last Mercado Pago payment, for the checkout to observe.
 */
public class MercadoPagoRepositoryData {

    private static final MutableLiveData<MercadoPagoPaymentResponse> sLiveMercadoPagoResponse = new MutableLiveData<>();

    /**
     * Forgets the outcome of an earlier payment at once (called on the main thread, by a new
     * checkout and a new payment), so that no checkout that observes next is handed it; the
     * LiveData stays the same.
     */
    public static void initData() {
        sLiveMercadoPagoResponse.setValue(null);
    }

    /**
     * Publishes an outcome; may be called from any thread.
     */
    public static void setLiveMercadoPagoResponse(MercadoPagoPaymentResponse response) {
        sLiveMercadoPagoResponse.postValue(response);
    }

    public static LiveData<MercadoPagoPaymentResponse> getGetLiveMercadoPagoResponse() {
        return sLiveMercadoPagoResponse;
    }
}
