package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * Outcome of the payment of an order, as the commerce API answers it: {@code {"status":
 * "SUCCESS", "order_num": "1001", "email": "…", "final_redirect_url": "…"}}. A PENDING payment
 * with a redirect URL waits for the user's approval on that page.
 */
public class GBPaymentResponse implements Serializable {

    /**
     * State of the payment; an unknown value is FAILED.
     */
    public enum PaymentStatus {
        SUCCESS, FAILED, PENDING, CANCELED, OFFLINEPAYMENT
    }

    private String orderNum;
    private String email;
    private PaymentStatus status;
    private String finalRedirectUrl;

    public GBPaymentResponse() {
    }

    public GBPaymentResponse(JSONObject json) {
        orderNum = json.optString("order_num", null);
        email = json.optString("email", "");
        try {
            status = PaymentStatus.valueOf(json.optString("status").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            status = PaymentStatus.FAILED;
        }
        finalRedirectUrl = json.isNull("final_redirect_url") ? null : json.optString("final_redirect_url", null);
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public PaymentStatus getStatus() {
        return status;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    /**
     * @return the page where the user approves a PENDING payment, null if none
     */
    public String getFinalRedirectUrl() {
        return finalRedirectUrl;
    }
}
