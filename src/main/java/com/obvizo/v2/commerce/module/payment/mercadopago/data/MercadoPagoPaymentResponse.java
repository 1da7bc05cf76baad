package com.obvizo.v2.commerce.module.payment.mercadopago.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * Outcome of a Mercado Pago payment: the API's answer, or the message of what went wrong.
 */
public class MercadoPagoPaymentResponse {

    private CommerceAPIResponse<GBPaymentResponse> mPaymentResponse;
    private String mErrorMessage;

    public CommerceAPIResponse<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    public void setPaymentResponse(CommerceAPIResponse<GBPaymentResponse> paymentResponse) {
        mPaymentResponse = paymentResponse;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
