package com.obvizo.v2.commerce.core.common

import com.obvizo.v2.core.data.commerce.models.GBCard
import com.stripe.android.CardUtils
import com.stripe.android.cards.CardNumber
import com.stripe.android.model.CardBrand
import java.util.Calendar

/**
 * Check if the given card is valid
 */
fun GBCard.isCardValid(): Boolean {
    // The number is checked first because the CVC check derives the card type from the number.
    return isNumberValid() && isDateValid() && isCVCValid()
}

/**
 * Check if the given card's number is valid
 */
fun GBCard.isNumberValid(): Boolean {

    if (this.number.isNullOrEmpty()) return false

    val cardNumber = CardNumber.Unvalidated(this.number ?: "").normalized

    // Both the Luhn checksum and the brand's own length rule must pass.
    return CardUtils.isValidLuhnNumber(cardNumber) &&
        CardBrand.fromCardNumber(cardNumber).isValidCardNumberLength(cardNumber)
}

/**
 * Check if the given card's CVC code is valid
 */
fun GBCard.isCVCValid(): Boolean {

    if (this.cvc.isNullOrEmpty()) return false

    return StripeUtils.isCvcMaximalLength(
        StripeUtils.getPossibleCardType(this.number),
        this.cvc
    )
}

/**
 * Check if the given card's expiration date is valid
 */
fun GBCard.isDateValid(): Boolean {

    // Both checks return false for null, so the non-null assertions below only run when month and
    // year are present.
    if (isValidMonth() && isValidYear()) {
        if (!StripeUtils.DateUtils.hasMonthPassed(this.exp_year!!, this.exp_month!!, Calendar.getInstance())) {
            return true
        }
    }

    return false
}

fun GBCard.isValidMonth(): Boolean {
    return this.exp_month?.toInt() in 1..12
}

fun GBCard.isValidYear(): Boolean {
    return this.exp_year?.toInt()?.let { !StripeUtils.DateUtils.hasYearPassed(it, Calendar.getInstance()) } ?: false
}
