/*
 * Holds a payment card's number, expiry month and year, security code and holder name.
 */
package com.obvizo.v2.core.data.commerce.models

data class GBCard (
    val id:String = "",
    val number: String?,
    val exp_month:Int?,
    val exp_year:Int?,
    val cvc:String?,
    val name: String?
)
