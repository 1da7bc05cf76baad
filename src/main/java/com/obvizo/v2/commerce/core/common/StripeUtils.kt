package com.obvizo.v2.commerce.core.common

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCard
import java.util.Calendar

/**
 * Card checks of the card entry: the brand a number belongs to, its length and Luhn checksum,
 * the CVC's length, the expiry date, and the card made of valid fields.
 */
object StripeUtils {

    const val AMERICAN_EXPRESS = "American Express"
    const val VISA = "Visa"
    const val MASTERCARD = "MasterCard"
    const val DISCOVER = "Discover"
    const val UNKNOWN = "Unknown"

    /** Brands by the prefixes of their numbers, with the lengths of their numbers. */
    private val BRANDS = listOf(
            Triple(AMERICAN_EXPRESS, listOf("34", "37"), listOf(15)),
            Triple(VISA, listOf("4"), listOf(13, 16, 19)),
            Triple(MASTERCARD, listOf("51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"), listOf(16)),
            Triple(DISCOVER, listOf("6011", "64", "65"), listOf(16, 19)))

    /**
     * @return the brand of a number, from its first digits; "Unknown" if none matches
     */
    fun getPossibleCardType(cardNumber: String?): String {
        val digits = cardNumber?.filter { it.isDigit() } ?: return UNKNOWN
        return BRANDS.firstOrNull { brand -> brand.second.any { digits.startsWith(it) } }?.first ?: UNKNOWN
    }

    /**
     * @return true when the number has its brand's length and a valid Luhn checksum
     */
    fun isValidCardNumber(cardNumber: String?): Boolean {
        val digits = cardNumber?.filter { it.isDigit() } ?: return false
        val lengths = BRANDS.firstOrNull { it.first == getPossibleCardType(digits) }?.third ?: listOf(16)
        return digits.length in lengths && isValidLuhnNumber(digits)
    }

    private fun isValidLuhnNumber(digits: String): Boolean {
        var sum = 0
        for ((index, char) in digits.reversed().withIndex()) {
            var digit = char - '0'
            if (index % 2 == 1) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return digits.isNotEmpty() && sum % 10 == 0
    }

    /**
     * @return the greatest length of a number of that brand
     */
    fun getMaxCardNumberLength(brand: String?): Int {
        return BRANDS.firstOrNull { it.first == brand }?.third?.maxOrNull() ?: 16
    }

    /**
     * @return true when the CVC has as many digits as the brand's CVCs: 4 for American Express, 3
     * for the others
     */
    fun isCvcMaximalLength(brand: String?, cvc: String?): Boolean {
        val length = cvc?.trim()?.length ?: 0
        return length == if (brand == AMERICAN_EXPRESS) 4 else 3
    }

    /**
     * @return a plain card shape in the brand's colour
     */
    fun getSvgBrandIcon(brand: String?): Drawable? {
        val color = when (brand) {
            VISA -> Color.rgb(0x1A, 0x1F, 0x71)
            MASTERCARD -> Color.rgb(0xEB, 0x00, 0x1B)
            AMERICAN_EXPRESS -> Color.rgb(0x2E, 0x77, 0xBC)
            DISCOVER -> Color.rgb(0xFF, 0x60, 0x00)
            else -> Color.GRAY
        }
        val icon = GradientDrawable()
        icon.setColor(color)
        icon.cornerRadius = UiUtils.convertDpToPixel(3f).toFloat()
        icon.setSize(UiUtils.convertDpToPixel(32f), UiUtils.convertDpToPixel(20f))
        return icon
    }

    /**
     * @return the card of these fields, or null when the number, the expiry date or the CVC isn't
     * valid or the name is empty
     */
    fun createCardObjectIfValid(cardNumber: String, month: Int, year: Int, cvc: String, name: String): GBCard? {
        val now = Calendar.getInstance()
        if (!isValidCardNumber(cardNumber) || month !in 1..12 || DateUtils.hasMonthPassed(year, month, now)
                || !isCvcMaximalLength(getPossibleCardType(cardNumber), cvc) || name.isBlank()) {
            return null
        }
        return GBCard(number = cardNumber.filter { it.isDigit() }, exp_month = month, exp_year = year, cvc = cvc, name = name.trim())
    }

    /**
     * @return the expiry date as typed in the card entry, e.g. "04/27"
     */
    fun createDateStringFromIntegerInput(month: Int, year: Int): String {
        return String.format("%02d/%02d", month, year % 100)
    }

    /**
     * Checks of expiry dates.
     */
    object DateUtils {
        /**
         * @param year four digits
         * @return true when the month of that year is over
         */
        fun hasMonthPassed(year: Int, month: Int, now: Calendar): Boolean {
            if (hasYearPassed(year, now)) return true
            return year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
        }

        fun hasYearPassed(year: Int, now: Calendar): Boolean {
            return year < now.get(Calendar.YEAR)
        }
    }
}
