/*
 * Each constant's value is exactly its own name, so a lookup through the constant and one through
 * the same literal key reach the same text; changing a value without the name would silently point
 * callers at another text.
 */
package com.obvizo.v2.core.data.languages;

/**
 * Keys of the language texts that {@link Languages} names by constant.
 */
public class LanguagesConstants {

    /**
     * The in-app purchase keys come first: the subscription conditions, then the outcome messages
     * of restoring a purchase.
     */
    public static final String GB_IAP_LP_SUBSCRIPTION_CONDITIONS = "GB_IAP_LP_SUBSCRIPTION_CONDITIONS";
    public static final String GB_IAP_RESTORE_LINKED_ACCOUNT = "GB_IAP_RESTORE_LINKED_ACCOUNT";
    public static final String GB_IAP_RESTORE_ALREADY_SUBSCRIBER = "GB_IAP_RESTORE_ALREADY_SUBSCRIBER";
    public static final String GB_IAP_RESTORE_INVALID = "GB_IAP_RESTORE_INVALID";
    public static final String GB_IAP_RESTORE_SUCCESSFUL = "GB_IAP_RESTORE_SUCCESSFUL";
    public static final String GB_IAP_RESTORE_FAILED = "GB_IAP_RESTORE_FAILED";
    /**
     * These three keys are the Android wording of the restore and transfer messages.
     */
    public static final String GB_IAP_RESTORE_ACCOUNT_TO_ACCOUNT_ANDROID = "GB_IAP_RESTORE_ACCOUNT_TO_ACCOUNT_ANDROID";
    public static final String GB_IAP_RESTORE_ANONYMOUS_TO_ACCOUNT_ANDROID = "GB_IAP_RESTORE_ANONYMOUS_TO_ACCOUNT_ANDROID";
    public static final String GB_IAP_TRANSFER_ACCOUNT_CREATION_ANDROID = "GB_IAP_TRANSFER_ACCOUNT_CREATION_ANDROID";
    /**
     * The last three keys serve an email field error, the map's refresh button and the checkout's
     * other Stripe methods.
     */
    public static final String GB_FIELD_ERROR_EMAIL = "GB_FIELD_ERROR_EMAIL";
    public static final String GB_MAP_REFRESHBUTTON = "GB_MAP_REFRESHBUTTON";
    public static final String GBCOMMERCE_CHECKOUT_STRIPE_OTHER_METHODS = "GBCOMMERCE_CHECKOUT_STRIPE_OTHER_METHODS";
}
