package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.data.languages.Languages

/**
 * This validator checks if the input text has at least a certain amount of characters. An empty text will be validated successfully.
 *
 *
 */
open class GBMinimumLengthInputValidator
/**
 * Creates a new instance of [GBMinimumLengthInputValidator] with the given minimum number of characters.
 *
 * @param length The minimum number of characters of a text to be valid.
 */
(length: Int) : GBUIInputValidator() {
    private val mLength: Int

    override val errorMessage: String
        get() = Languages.getFieldLengthError(mLength)

    init {
        // A negative minimum is clamped to 0, which makes every text valid.
        mLength = if (length < 0) 0 else length
    }

    override fun isInputValid(text: String): Boolean {
        // With a minimum of 3, "" and "abc" pass but "ab" fails. Length counts UTF-16 chars.
        return text.length >= mLength || text.length == 0    // Empty strings are valid
    }
}
