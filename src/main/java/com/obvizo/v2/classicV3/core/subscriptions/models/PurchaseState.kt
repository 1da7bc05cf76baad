package com.obvizo.v2.classicV3.core.subscriptions.models

/**
 * State of a purchase in the store: paid, waiting for its payment, or unknown.
 */
enum class PurchaseState {
    PURCHASED,
    PENDING,
    UNKNOWN
}
