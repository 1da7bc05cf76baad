package com.obvizo.v2.classicV3.core.subscriptions.models

/**
 * A subscription the store sells, as its screen shows it; the periods are ISO 8601 durations, e.g.
 * "P1M", and freeTrialPeriod is "" without a trial.
 */
class GBSkuDetails(
    val sku: String,
    val price: String,
    val title: String,
    val description: String,
    val priceCurrencyCode: String,
    val subscriptionPeriod: String,
    val freeTrialPeriod: String
)
