package com.obvizo.v2.classicV3.core.subscriptions.models

/**
 * A subscription the user holds in the store: only one in state PURCHASED is paid.
 */
data class GBPurchase(
    val packageName: String,
    val sku: String,
    val purchaseToken: String,
    val orderId: String?,
    val isAcknowledged: Boolean,
    val purchaseState: PurchaseState
)
