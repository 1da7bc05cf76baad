/*
 * Stand-in for a class of the maker's UI library (com.obvizo.gbuikit, not served): a rule that a
 * field's whole text matches a regular expression; an empty text passes.
 */
package com.obvizo.gbuikit.components.edittext.validators.fieldtype

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/**
 * A text passes when it is empty or matches [regex] as a whole.
 */
abstract class GBUIRegexInputValidator(regex: String) : GBUIInputValidator() {

    private val mRegex = Regex(regex)

    override fun isInputValid(text: String): Boolean {
        return text.isEmpty() || mRegex.matches(text)
    }
}
